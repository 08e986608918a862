/*
 * Loads filters.p12 before each test and checks how Util.getTableEntries filters aliases by
 * expiry, issuer regex and certificate type, what the table rows hold, that P12Store and MACStore
 * return null when they cannot load, and that a raw PKCS7Generator signature verifies with the
 * JDK.
 */
package emas.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;

/** filters.p12: valid, expired, other (another issuer) and encryption (keyEncipherment only). */
public class KeyStoresTest {

    static final String FILTERS = "src/test/resources/filters.p12";

    KeyStore keyStore;

    @Before
    public void setUp() throws Exception {
        keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(FILTERS), "secret".toCharArray());
    }

    /**
     * Sorting makes the comparison independent of the order getAliases returns.
     */
    List<String> aliases(boolean enableExpiryCheck, String regexFilterIssuerName, String certType) throws Exception {
        List<String> aliases = new ArrayList<String>(
                Util.getTableEntries(keyStore, enableExpiryCheck, regexFilterIssuerName, certType).getAliases());
        Collections.sort(aliases);
        return aliases;
    }

    @Test
    public void expiryCheckLeavesOutExpiredCertificates() throws Exception {
        assertEquals(Arrays.asList("encryption", "expired", "other", "valid"), aliases(false, null, "ALL"));
        // A null type filters nothing by key usage, since "encryption" stays; only the expiry
        // check removes "expired".
        assertEquals(Arrays.asList("encryption", "other", "valid"), aliases(true, null, null));
    }

    @Test
    public void issuerRegexKeepsMatchingIssuersOnly() throws Exception {
        // The empty type string also leaves every usage in, so only the issuer regex narrows the
        // list to one alias.
        assertEquals(Arrays.asList("other"), aliases(false, "O=Other", ""));
        TableEntriesBean entries = Util.getTableEntries(keyStore, false, "CN=Valid", "");
        assertEquals("Valid Signer", entries.getRows()[0][0]);
        assertEquals("Valid Signer", entries.getRows()[0][1]);
        // Column 3 lists the key usages of the single matching row, comma-separated.
        assertEquals("Encryption,DigitalSignature", entries.getRows()[0][3]);
    }

    @Test
    public void digitalSignatureTypeLeavesOutEncryptionOnlyKeys() throws Exception {
        // "DS" keeps every alias that can sign, expired ones included when the expiry check is
        // off, and drops "encryption", which has keyEncipherment only.
        assertEquals(Arrays.asList("expired", "other", "valid"), aliases(false, null, "DS"));
    }

    @Test
    public void storesThatCannotLoadGiveNull() {
        // A wrong password for an existing file and a MAC store opened with "1234" both come back
        // as null.
        assertNull(new P12Store().init(FILTERS, "wrong".toCharArray()));
        assertNull(new MACStore().init("1234".toCharArray()));
    }

    @Test
    public void rawSignatureVerifiesAndKeepsTheJvmProviders() throws Exception {
        KeystoreEntry entry = new KeystoreEntry(keyStore, "valid");
        assertEquals("valid", entry.getAlias());
        entry.setPrivateKey((PrivateKey) keyStore.getKey("valid", "secret".toCharArray()));
        // The result is Base64 text of a SHA256withRSA signature over the bytes of "hello",
        // checked below against the certificate's public key.
        String signature = new PKCS7Generator("valid", "hello", entry).genRawSignature();
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(entry.getCertificate());
        verifier.update("hello".getBytes());
        assertTrue(verifier.verify(Base64.decode(signature)));
        // After signing, the entry's provider is still registered and the standard X.509 factory
        // still resolves.
        assertNotNull(Security.getProvider(entry.getProvider().getName()));
        assertNotNull(CertificateFactory.getInstance("X.509"));
    }
}
