package emas;

import static emas.DialogUser.click;
import static emas.DialogUser.pickFromP12;
import static emas.DialogUser.typePassword;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import emas.sign.Websigner;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.DateFormat;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;

/** The page's calls of the applet, with the user working the dialogs on signer.p12. */
public class WebsignerAppletTest {

    static final File SIGNER = new File("src/test/resources/signer.p12");

    WebsignerApplet applet = new WebsignerApplet();
    X509Certificate certificate;

    @Before
    public void setUp() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(SIGNER), "secret".toCharArray());
        certificate = (X509Certificate) keyStore.getCertificate("signer");
        applet.init();
    }

    void open(String tbs, String action, String encryptedSymKeys, String certPbKey, String fileName,
            String signaturetype, DialogUser.Steps steps) throws Throwable {
        DialogUser user = new DialogUser(steps);
        applet.open(tbs, action, encryptedSymKeys, certPbKey, fileName, "ALL", "~", false, "", signaturetype);
        user.finish();
    }

    static DialogUser.Steps withKey() {
        return () -> {
            pickFromP12(SIGNER, "secret");
            typePassword("secret");
        };
    }

    boolean verifies(CMSSignedData signed) throws Exception {
        return signed.getSignerInfos().getSigners().iterator().next()
                .verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate));
    }

    @Test
    public void documentsignAttachedCarriesTbsAndSignerDetails() throws Throwable {
        open("hello", "documentsign", "", "", "", "attached", withKey());
        CMSSignedData signed = new CMSSignedData(Base64.decode(applet.getGeneratedSignature()));
        assertArrayEquals("hello".getBytes(), (byte[]) signed.getSignedContent().getContent());
        assertTrue(verifies(signed));
        assertEquals("Test Signer", applet.getCommonNameOfSigner());
        assertEquals("Test Signer", applet.getIssuerCommonNameOfSigner());
        assertEquals(Hex.encodeHexString(certificate.getSerialNumber().toByteArray()), applet.getSerialNumberOfSigner());
        assertEquals(certificate.getSubjectDN().getName(), applet.getSubjectDNOfSigner());
        assertEquals(DateFormat.getDateTimeInstance().format(certificate.getNotAfter()), applet.getExpiryDateOfSigner());
        assertEquals("Encryption,DigitalSignature", applet.getKeyUsage());
        assertEquals(DigestUtils.sha1Hex(certificate.getEncoded()), applet.getThumbPrint());
    }

    @Test
    public void documentsignDetachedVerifiesAgainstTbs() throws Throwable {
        open("hello", "documentsign", "", "", "", "detached", withKey());
        byte[] der = Base64.decode(applet.getGeneratedSignature());
        assertNull(new CMSSignedData(der).getSignedContent());
        assertTrue(verifies(new CMSSignedData(new CMSProcessableByteArray("hello".getBytes()), der)));
    }

    @Test
    public void cancelLeavesSignatureNull() throws Throwable {
        open("hello", "documentsign", "", "", "", "attached", () -> click(Websigner.class, "Cancel"));
        assertNull(applet.getGeneratedSignature());
    }
}
