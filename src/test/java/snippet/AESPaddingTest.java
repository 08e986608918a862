/*
 * Checks that text encrypted by AESPadding decrypts back, taking the ciphertext and wrapped key
 * from what AESEncrypt prints to System.out.
 */
package snippet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class AESPaddingTest {

    @Test
    public void decryptWithThePrintedKeyGivesTheTextBack() {
        // 64 hex digits, that is a 32-byte key.
        String sessKey = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Auto-flush ensures each println reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            new AESPadding().AESEncrypt("plain text", sessKey);
            Matcher matcher = Pattern.compile("Encrypted data : (\\S+)\\s+Encrypted key : (\\S+)").matcher(printed.toString());
            matcher.find();
            // Clearing the buffer leaves only what AESDecrypt prints, which must be the plaintext.
            printed.reset();
            new AESPadding().AESDecrypt(matcher.group(1), sessKey, matcher.group(2));
        } finally {
            // Restored even when parsing or decryption throws, so later tests print to the console
            // again.
            System.setOut(console);
        }
        assertEquals("plain text", printed.toString().trim());
    }
}
