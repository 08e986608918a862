/*
 * Round-trips a 3000-byte file through AsymEncDec, encrypting with the certificate's public key
 * and decrypting with the matching private key from signer.p12, and checks that encrypting a file
 * that does not exist returns null.
 */
package emas.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AsymEncDecTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decryptFileWritesTheOriginalBackBesideIt() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("src/test/resources/signer.p12"), "secret".toCharArray());
        byte[] content = new byte[3000];
        Arrays.fill(content, (byte) 'x');
        File file = folder.newFile("report.txt");
        Files.write(file.toPath(), content);

        new AsymEncDec().encryptFile(keyStore.getCertificate("signer").getPublicKey(), file.getPath());
        // The original is deleted first, so the bytes found at its path afterwards can only have
        // come from decrypting "report.txt.tmp", the name the encrypted file is expected to have.
        file.delete();
        new AsymEncDec().decryptFile(file.getPath() + ".tmp", (PrivateKey) keyStore.getKey("signer", "secret".toCharArray()));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void encryptFileOfAMissingFileGivesNull() {
        // The key is null here, so the null result must come from the missing file.
        assertNull(new AsymEncDec().encryptFile(null, new File(folder.getRoot(), "missing.txt").getPath()));
    }
}
