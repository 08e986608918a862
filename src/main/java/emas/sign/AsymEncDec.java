/*
 * Encrypts and decrypts files with a hybrid scheme: a fresh AES key encrypts the content, and that
 * key is wrapped with RSA. encryptFile streams the ciphertext into inputFile + ".tmp", appends the
 * wrapped key as hex, and returns the whole temp file as a string. decryptFile takes the last 512
 * characters as that hex key, unwraps it with the private key, copies the rest into inputFile +
 * "org", and streams it through AES into the recovered file name. Both run their bulk data through
 * doCrypto, which closes both streams.
 */
package emas.sign;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AsymEncDec {

    /**
     * Returns null if a step throws before the temp file is read back; the .tmp file is left on
     * disk in either case.
     */
    public String encryptFile(PublicKey pubkey, String inputFile) {

        String encSymData = null;

        File fileName = null;

        try {
            fileName = new File(inputFile);
            FileInputStream fis = new FileInputStream(fileName);
            Cipher encryptCipherAES = null;
            SecretKey secKeyEnc = null;
            try {
                secKeyEnc = KeyGenerator.getInstance("AES").generateKey();
                // Uses the provider's default AES mode and padding, so decryptFile must resolve
                // the same defaults to read the file back.
                encryptCipherAES = Cipher.getInstance("AES");
                encryptCipherAES.init(Cipher.ENCRYPT_MODE, secKeyEnc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            FileOutputStream fos = new FileOutputStream(new File(inputFile + ".tmp"));
            // doCrypto closes fos, which writes the final cipher block; the key can only be
            // appended after that, or it would land before the last block.
            doCrypto(fis, fos, encryptCipherAES);

            byte[] encSymKey = null;
            try {
                Cipher encryptCipherRSA = Cipher.getInstance("RSA");
                encryptCipherRSA.init(Cipher.ENCRYPT_MODE, pubkey);
                encSymKey = encryptCipherRSA.doFinal(secKeyEnc.getEncoded());
            } catch (Exception e) {
                System.out.println("e^1006:Error while encrypting the SymKey.");
            }
            encSymData = Hex.toHex(encSymKey);

            // append the hex-encoded RSA-wrapped key after the encrypted content
            FileOutputStream fos1 = new FileOutputStream(inputFile + ".tmp", true);
            fos1.write(encSymData.getBytes());
            fos1.close();
            FileInputStream fis1 = new FileInputStream(inputFile + ".tmp");
            // Sizes the buffer with available() and reads once, then decodes the binary ciphertext
            // with the platform default charset.
            byte[] dd = new byte[fis1.available()];
            fis1.read(dd);
            fis1.close();
            encSymData = new String(dd);

            System.out.println("Encrypted successfully..");
            
        } catch (Exception e) {
            e.printStackTrace();
        } 

        return encSymData;
    }

    /**
     * Copies in through the cipher to out in 1024-byte chunks; the first pass writes zero bytes,
     * and the loop stops when read returns -1. Closing cos in finally runs the cipher's final
     * step, so the last padded block is written only on close.
     */
    public static void doCrypto(InputStream in, OutputStream out, Cipher cipher) throws IOException {

        CipherOutputStream cos = new CipherOutputStream(out, cipher);
        int nRead = 0;
        byte[] baChunck = new byte[1024];
        try {
            while (nRead >= 0) {
                cos.write(baChunck, 0, nRead);
                nRead = in.read(baChunck);
            }
        } finally {
            in.close();
            cos.close();
        }
    }

    public void decryptFile(String inputFile, PrivateKey privkey) {
        try {
            String duplicate = null;
            boolean decrypted = true;

            byte[] ef = null;
            Cipher decryptCipherRSA = null;
            decryptCipherRSA = Cipher.getInstance("RSA");
            decryptCipherRSA.init(Cipher.DECRYPT_MODE, privkey);

            // the last 512 characters hold the hex-encoded wrapped key
            InputStream f = new FileInputStream(new File(inputFile));
            // 512 hex characters decode to 256 bytes, the RSA output length for a 2048-bit
            // modulus, so the file must have been wrapped with a 2048-bit key.
            f.skip(new File(inputFile).length() - 512);

            int n = 512;
            StringBuffer sbf = new StringBuffer();
            for (int i = 0; i < n; i++) {
                sbf = sbf.append((char) f.read());
            }
            f.close();
            byte[] ds = Hex.toByteArr(sbf.toString());
            ds = decryptCipherRSA.doFinal(ds);

            Cipher decryptCipherAES = null;
            SecretKey secKeyDec = new SecretKeySpec(ds, "AES");
            decryptCipherAES = Cipher.getInstance("AES");
            decryptCipherAES.init(Cipher.DECRYPT_MODE, secKeyDec);

            FileChannel in = new RandomAccessFile(inputFile, "r").getChannel();
            FileChannel out = new RandomAccessFile(inputFile + "org", "rw").getChannel();

            // Copies every byte before the hex key, that is, only the AES ciphertext.
            long ffl = new File(inputFile).length() - 512;
            out.transferFrom(in, 0, ffl);

            in.close();
            out.close();

            String fileNamewithEncExtn = "";
            String fileName = inputFile + "org";

            // Splits only on '/', keeping the last path component.
            StringTokenizer st = new StringTokenizer(fileName, "/");
            while (st.hasMoreElements()) {
                fileNamewithEncExtn = st.nextToken();
            }

            String orgFileName = "";
            // Removes seven characters, expecting the name to have ended in .enc before "org" was
            // added: "dir/report.pdf.enc" becomes "report.pdf.encorg" and then "report.pdf",
            // written beside the input file.
            orgFileName = fileNamewithEncExtn.substring(0, fileNamewithEncExtn.length()
                    - ".encorg".length());
            FileInputStream fis = new FileInputStream(new File(inputFile + "org"));
            FileOutputStream fos = new FileOutputStream(new File(new File(inputFile).getParentFile(), orgFileName));
            doCrypto(fis, fos, decryptCipherAES);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
