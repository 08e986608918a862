/*
 * Encrypts a file into one byte array and decrypts such an array, all in memory. encryption
 * AES-encrypts the file with a new random key, wraps the key with RSA, and returns the ciphertext
 * followed by the wrapped key; decryption splits them apart again and reverses both steps.
 */
package emas.sign;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ByteArray_EncDec {

	public byte[] encryption(String ip,PublicKey pbkey)throws Exception{

		byte[] filedata = null;
		byte[] encdata = null;  
		byte[] keydata = null;   
		File fileip=new File(ip);
		FileInputStream fis=new FileInputStream(fileip);
		// Sizes the buffer with available() and reads once, so the whole file must fit in memory.
		filedata=new byte[fis.available()];
		fis.read(filedata);
		fis.close();
		System.out.println("File data length :"+filedata.length);
		Cipher cipher = null;
		SecretKey secKeyenc=null;
		secKeyenc = KeyGenerator.getInstance("AES").generateKey();
		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, secKeyenc);	
		encdata=cipher.doFinal(filedata);

		Cipher encryptCipherRSA = Cipher.getInstance("RSA");
		encryptCipherRSA.init(Cipher.ENCRYPT_MODE, pbkey);
		// The wrapped key is as long as the RSA modulus in bytes, which is what the fixed 256-byte
		// split in decryption relies on.
		keydata = encryptCipherRSA.doFinal(secKeyenc.getEncoded());
		
		System.out.println("Enc data length : "  +encdata.length);
            	System.out.println("Key data length : "  +keydata.length);
            	int totalength = encdata.length + keydata.length;
            	System.out.println("Total length : "  +totalength);
            	// layout: encrypted content followed by the RSA-wrapped AES key
            	byte[] combined = new byte[encdata.length + keydata.length];
		System.arraycopy(encdata,0,combined,0         ,encdata.length);
		System.arraycopy(keydata,0,combined,encdata.length,keydata.length);

             return combined;
	}

	/**
	 * Expects the layout encryption produces with a 2048-bit key; input shorter than 256 bytes
	 * makes copyOfRange throw IllegalArgumentException.
	 */
	public byte[] decryption(byte[] data,PrivateKey prkey)throws Exception{
		byte[] decdata = null;
		SecretKey secKeydec=null;
		System.out.println("Inside decryption...");
	          
		// the trailing 256 bytes are the RSA-wrapped AES key
		byte [] eedata = Arrays.copyOfRange(data,0,data.length-256);
		// Example: a 1264-byte input gives eedata as bytes 0 to 1007 and kdata as the last 256
		// bytes.
		byte [] kdata =  Arrays.copyOfRange(data,eedata.length,data.length); 
              
		System.out.println("Total length in dec :"+data.length);
		System.out.println("Enc data length in dec : "  +eedata.length);
            	System.out.println("Key data length in dec : "  +kdata.length);

		Cipher decryptCipherRSA = null;
		decryptCipherRSA = Cipher.getInstance("RSA");
		decryptCipherRSA.init(Cipher.DECRYPT_MODE, prkey);
		byte[] dec_kdata = decryptCipherRSA.doFinal(kdata);
           
		Cipher cipher = null;
		secKeydec = new SecretKeySpec(dec_kdata, "AES");
		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, secKeydec);
		// The AES key length follows from the unwrapped bytes, and the default AES transformation
		// must match the one used by encryption.
		decdata = cipher.doFinal(eedata); 

		return decdata;
	}

   
                /**
                 * Encrypts a fixed path and writes the combined bytes to a second fixed path;
                 * exceptions are only printed.
                 */
                public static void main(String[] args){
                  
                        try{
                             ByteArray_EncDec custom = new ByteArray_EncDec();
                             byte[] data=custom.encryption("C:/test/try.zip", null);
                             FileOutputStream fos=new FileOutputStream(new File("C:/test/try.enc"));
                             fos.write(data);
                             fos.close();
                         }
                         catch(Exception ex){
                            ex.printStackTrace();
                          }
                   }

}
