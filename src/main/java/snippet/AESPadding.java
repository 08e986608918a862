/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, taking key material as hex text.
 * AESEncrypt splits the hex-decoded session key into a 16-byte key and a 16-byte IV, then prints
 * the ciphertext and that key in Base64. AESDecrypt takes that printed key back as keydata and
 * rebuilds the IV from the session key, so both calls need the same session key.
 */
package snippet;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AESPadding {

	public void AESEncrypt(String data, String sessKey) {

		byte[] key = asByte(sessKey);

		System.out.println("Key Size : "+key.length);

		// The check only prints; with under 16 bytes SecretKeySpec throws, and with under 32
		// IvParameterSpec throws, and the catch below prints either.
		if(key.length<32)
		{
			System.out.println("Key too short");
		}

		try {
			
			// Bytes 0-15 become a 128-bit key and bytes 16-31 the IV; bytes past 32 are ignored.
			SecretKey secret = new SecretKeySpec(key, 0, 16, "AES");
			IvParameterSpec iv = new IvParameterSpec(key, 16, 16);

			//Create AES/CBC/PKCS5Padding Cipher Object
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

			//Encrypt the input with the cipher we've created.
			c.init(Cipher.ENCRYPT_MODE, secret, iv);

			// PKCS5 padding rounds up to whole 16-byte blocks: 5 input bytes give 16, and 16 give
			// 32.
			byte[] encBytes = c.doFinal(data.getBytes());
			System.out.println("Encrypted data : " + Base64.encodeBase64String(encBytes));
			System.out.println("Encrypted key : "+ Base64.encodeBase64String(secret.getEncoded()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void AESDecrypt(String data, String sessKey, String keydata) {
		byte[] key = asByte(sessKey);
		if(key.length<32)
		{
			System.out.println("Key too short");
		}

		try {

				
			// The key comes whole from keydata, so sessKey supplies only the IV.
			SecretKey secKey = new SecretKeySpec(Base64.decodeBase64(keydata), "AES");
			IvParameterSpec iv = new IvParameterSpec(key, 16, 16);

			//Create AES/CBC/PKCS5Padding Cipher Object
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

			//Decrypt the Base64 input with the cipher we've created.
			c.init(Cipher.DECRYPT_MODE, secKey, iv);

			byte[] decBytes = c.doFinal(Base64.decodeBase64(data));
			System.out.println(new String(decBytes));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Parses a hex string into bytes; characters that are not hex digits count as 0.
	private static byte[] asByte(String s) {
		int len = s.length();
		byte[] b = new byte[len / 2];
		// Reads two characters per byte, high nibble first: "1F" gives 1<<4 | 15 = 31; an odd
		// length makes charAt(i+1) throw.
		for (int i = 0, j = 0; i < len; i += 2, j++) {
			char ch = s.charAt(i);
			int high = 0, low = 0;
			if (ch >= '0' && ch <= '9') high = ch - '0';
			else if (ch >= 'a' && ch <= 'f') high = ch - 'a' + 10;
			else if (ch >= 'A' && ch <= 'F') high = ch - 'A' + 10;
			ch = s.charAt(i + 1);
			if (ch >= '0' && ch <= '9') low = ch - '0';
			else if (ch >= 'a' && ch <= 'f') low = ch - 'a' + 10;
			else if (ch >= 'A' && ch <= 'F') low = ch - 'A' + 10;
			b[j] = (byte) ((high << 4) | low);
		}
		return b;
	}

	public static void main(String[] args) {
		AESPadding aes = new AESPadding();
		aes.AESDecrypt("n21ncg+8BzyZ99zE+diOng==", "SESSION_KEY_PLACEHOLDER", "KEY_DATA_PLACEHOLDER");
	}
}
