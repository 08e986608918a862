/*
 * Standalone decryption run: builds a Triple DES key from the hex constant, reads a fixed file
 * whole as Base64 text, decrypts it, treats the plaintext as hex text, and writes the decoded
 * bytes to a fixed output file.
 */
package emas.sign;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class FileTest {
    public static void main(String[] args) {
        try {
            String decryptedSymmetricKey = "YOUR_DESEDE_KEY_HEX";
            Cipher decryptCipherDES = Cipher.getInstance("DESede");
            // decodeHex needs an even count of hex digits and throws DecoderException otherwise;
            // any failure is only printed.
            SecretKey secKey1 = new SecretKeySpec(org.apache.commons.codec.binary.Hex.decodeHex(decryptedSymmetricKey.toCharArray()),
                    "DESede");
            decryptCipherDES.init(Cipher.DECRYPT_MODE, secKey1);

            FileInputStream fis = new FileInputStream("D:/One.java.dat");
            byte[] encryptedData = new byte[fis.available()];
            fis.read(encryptedData);
            fis.close();
            String encDataStr = new String(encryptedData);
           byte[] decryptedData = decryptCipherDES.doFinal(Base64.decodeBase64(encDataStr));
            System.out.println("Final decrypted data is : " + new String(decryptedData));

            String decryptedDataStr = new String(decryptedData);
            // The plaintext must itself be hex text; its decoded bytes become the output file's
            // contents.
            byte[] dd = org.apache.commons.codec.binary.Hex.decodeHex(decryptedDataStr.toCharArray());
            FileOutputStream fos = new FileOutputStream("D:\\Licences1.xls");
            fos.write(dd);
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
