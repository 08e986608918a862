/*
 * Runs the page's applet calls end to end against the signer.p12 fixture. Dialog actions go
 * through open, with a DialogUser answering the dialogs, while calls that need no dialog go
 * through inline. Results are checked through the applet's getters against the certificate loaded
 * from the same file. Several tests chain actions, feeding one call's output into the next.
 */
package emas;

import static emas.DialogUser.click;
import static emas.DialogUser.errorOutput;
import static emas.DialogUser.pickFromP12;
import static emas.DialogUser.typePassword;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import emas.sign.Websigner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.DateFormat;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The page's calls of the applet, with the user working the dialogs on signer.p12. */
public class WebsignerAppletTest {

    static final File SIGNER = new File("src/test/resources/signer.p12");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    WebsignerApplet applet = new WebsignerApplet();
    X509Certificate certificate;

    @Before
    public void setUp() throws Exception {
        // Loads the fixture directly with its password, so the tests can compare the applet's
        // output with the certificate under alias signer.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(SIGNER), "secret".toCharArray());
        certificate = (X509Certificate) keyStore.getCertificate("signer");
        applet.init();
    }

    void open(String tbs, String action, String encryptedSymKeys, String certPbKey, String fileName,
            String signaturetype, DialogUser.Steps steps) throws Throwable {
        // The helper thread must start before open, because open does not return until the modal
        // dialog closes.
        DialogUser user = new DialogUser(steps);
        // Uses fixed request values: certificate type ALL, "~" as concatenator, no expiry check
        // and an empty issuer regex.
        applet.open(tbs, action, encryptedSymKeys, certPbKey, fileName, "ALL", "~", false, "", signaturetype);
        user.finish();
    }

    static DialogUser.Steps withKey() {
        return () -> {
            // pickFromP12 answers the file's password; the second password dialog comes only with
            // actions that need the private key.
            pickFromP12(SIGNER, "secret");
            typePassword("secret");
        };
    }

    boolean verifies(CMSSignedData signed) throws Exception {
        // Verifies the first signer's signature with the fixture's certificate.
        return signed.getSignerInfos().getSigners().iterator().next()
                .verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate));
    }

    @Test
    public void documentsignAttachedCarriesTbsAndSignerDetails() throws Throwable {
        open("hello", "documentsign", "", "", "", "attached", withKey());
        CMSSignedData signed = new CMSSignedData(Base64.decode(applet.getGeneratedSignature()));
        // With an attached signature, the tbs bytes are carried inside the SignedData, which is
        // decoded from Base64 DER.
        assertArrayEquals("hello".getBytes(), (byte[]) signed.getSignedContent().getContent());
        assertTrue(verifies(signed));
        assertEquals("Test Signer", applet.getCommonNameOfSigner());
        // The fixture's certificate is self-issued, so the issuer and subject common names agree.
        assertEquals("Test Signer", applet.getIssuerCommonNameOfSigner());
        assertEquals(Hex.encodeHexString(certificate.getSerialNumber().toByteArray()), applet.getSerialNumberOfSigner());
        assertEquals(certificate.getSubjectDN().getName(), applet.getSubjectDNOfSigner());
        assertEquals(DateFormat.getDateTimeInstance().format(certificate.getNotAfter()), applet.getExpiryDateOfSigner());
        assertEquals("Encryption,DigitalSignature", applet.getKeyUsage());
        // The thumbprint is the SHA-1 hex of the DER-encoded certificate.
        assertEquals(DigestUtils.sha1Hex(certificate.getEncoded()), applet.getThumbPrint());
    }

    @Test
    public void documentsignDetachedVerifiesAgainstTbs() throws Throwable {
        open("hello", "documentsign", "", "", "", "detached", withKey());
        byte[] der = Base64.decode(applet.getGeneratedSignature());
        // A detached signature carries no content, and it verifies once the tbs is supplied again.
        assertNull(new CMSSignedData(der).getSignedContent());
        assertTrue(verifies(new CMSSignedData(new CMSProcessableByteArray("hello".getBytes()), der)));
    }

    void inline(String tbs, String action, String encryptedSymKeys, String certPbKey, String fileName) {
        // Serves calls for which no dialog steps are run; signaturetype is empty.
        applet.open(tbs, action, encryptedSymKeys, certPbKey, fileName, "ALL", "~", false, "", "");
    }

    static String base64(byte[] bytes) {
        return new String(Base64.encode(bytes));
    }

    @Test
    public void encryptedKeyDecryptsToTheKeyThatDecryptsTheData() throws Throwable {
        // Base64 parts joined by the concatenator with an empty part between them, here
        // "aGVsbG8=~~d29ybGQ=".
        String tbs = base64("hello".getBytes()) + "~~" + base64("world".getBytes());
        inline(tbs, "encrypt", "", base64(certificate.getEncoded()), "");
        String key = applet.getGeneratedAsymmetricKey();
        String encryptedData = applet.getEncryptedFile();

        // Decrypting the wrapped key through the dialog must give back the key that encrypt
        // generated.
        open("test", "decrypt", applet.getEncryptedSymKey(), "", "", "", withKey());
        assertEquals(key, applet.getDecryptedSymKeys());
        inline(encryptedData, "decrypt_data", key, "", "");
        // The empty middle part survives the round trip.
        assertEquals("hello~~world", applet.getDecryptedData());

        // Passing the earlier key in fileName makes encrypt reuse it, and the test expects the
        // same encrypted data.
        inline(tbs, "encrypt", "", base64(certificate.getEncoded()), key);
        assertEquals(key, applet.getGeneratedAsymmetricKey());
        assertEquals(encryptedData, applet.getEncryptedFile());
    }

    @Test
    public void othercerCertificateEncryptsForAsymmetricDecrypt() throws Throwable {
        open("test", "othercer", "", "", "", "", () -> pickFromP12(SIGNER, "secret"));
        String certPbKey = applet.getGeneratedPublicKey();
        // othercer returns the certificate in Base64, usable directly as certPbKey.
        assertEquals(base64(certificate.getEncoded()), certPbKey);

        inline("one~~two", "asymmetric_encrypt", "", certPbKey, "");
        open("test", "asymmetric_decrypt", applet.getEncryptedFile(), "", "", "", withKey());
        assertEquals("one~~two", applet.getDecryptedData());
        // The key entry's provider is added and removed around decryptParts; the SUN provider must
        // still be registered afterwards.
        assertNotNull(Security.getProvider("SUN"));

        inline(base64("again".getBytes()), "encrypt", "", certPbKey, "");
        assertNotNull(applet.getEncryptedSymKey());
    }

    @Test
    public void inlineEncryptWithABadCertificateGivesNoResult() {
        inline(base64("hello".getBytes()), "encrypt", "", "notacert", "");
        // A certificate that cannot be parsed leaves the encrypted result null for both actions.
        assertNull(applet.getEncryptedFile());
        inline("one", "asymmetric_encrypt", "", "notacert", "");
        assertNull(applet.getEncryptedFile());
    }

    @Test
    public void dialogActionFailureIsPrinted() throws Exception {
        // A null tbs for documentsign leads to a NullPointerException trace on System.err.
        assertTrue(errorOutput(() -> inline(null, "documentsign", "", "", "")).contains("NullPointerException"));
    }

    @Test
    public void encryptionThenDecryptionGivesTheFileBack() throws Throwable {
        byte[] content = "file content\n".getBytes();
        File plain = folder.newFile("plain.txt");
        Files.write(plain.toPath(), content);
        // encryption needs only the certificate, so no second password is typed.
        open("test", "encryption", "", "", plain.getPath(), "", () -> pickFromP12(SIGNER, "secret"));

        File encrypted = folder.newFile("plain.enc");
        // The encrypted bytes are saved to a file because decryption reads its input from
        // fileName.
        Files.write(encrypted.toPath(), applet.getEncryptedBytearray());
        open("test", "decryption", "", "", encrypted.getPath(), "", withKey());
        assertArrayEquals(content, applet.getDecryptedBytearray());
    }

    @Test
    public void openfileStaysInsideTheHomeFolder() throws Exception {
        String home = System.getProperty("user.home");
        File root = folder.newFolder("home");
        // user.home is pointed at a temporary folder and restored in finally.
        System.setProperty("user.home", root.getPath());
        try {
            // Paths are taken under the home folder; 1 means success, and -1 means failure or that
            // the file is absent.
            assertEquals(1, applet.openfile("writefile", "/notes/a.txt", "hello"));
            assertEquals(1, applet.openfile("fileexists", "/notes/a.txt", ""));
            assertEquals(-1, applet.openfile("fileexists", "/notes/b.txt", ""));
            assertEquals("hello", applet.openfile("readfile", "/notes/a.txt", ""));
            // A path that climbs out of the home folder is refused with -1 and writes nothing
            // outside it.
            assertEquals(-1, applet.openfile("writefile", "/../outside.txt", "hello"));
            assertFalse(new File(folder.getRoot(), "outside.txt").exists());
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void simpleDateCheckHasExpired() {
        assertFalse(applet.SimpleDateCheck());
    }

    @Test
    public void cancelLeavesSignatureNull() throws Throwable {
        // Cancel disposes the dialog without running an action, so no signature is set.
        open("hello", "documentsign", "", "", "", "attached", () -> click(Websigner.class, "Cancel"));
        assertNull(applet.getGeneratedSignature());
    }
}
