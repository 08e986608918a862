/*
 * RSA-encrypts strings to Base64 with a public key and decrypts them with the private key of a
 * KeystoreEntry, registering that entry's provider for the length of the call. Both methods print
 * any exception and return null on failure.
 */
package emas.sign;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class Asymmetric{
    /**
     * Encrypts the passed tbs using public key and returns base64
     * representation of it.
     * @param pubkey public key
     * @param tbs to-be-encrypted data
     * @return base64 representation of encrypted data
     */
    public String encrypt(PublicKey pubkey, String tbs) {
        String encryptedDataStr = null;
        try {
            // addProvider returns -1 and adds nothing when BouncyCastle is already installed, so
            // repeated calls do not stack up copies.
            Security.addProvider(new BouncyCastleProvider());
            Cipher encryptCipherRSA = Cipher.getInstance("RSA");
            encryptCipherRSA.init(Cipher.ENCRYPT_MODE, pubkey);
            // getBytes here and new String in decrypt both use the platform default charset, so a
            // round trip needs the same default on both sides.
            byte[] encryptedData = encryptCipherRSA.doFinal(tbs.getBytes());
            encryptedDataStr = new String(Base64.encode(encryptedData));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encryptedDataStr;
    }

    public String decrypt(KeystoreEntry keystoreentry, String tbs) {
        
        String decryptedDataStr = null;
        PrivateKey privkey = keystoreentry.getPrivateKey();
        Provider pkcs11Provider = keystoreentry.getProvider();

        // removed afterwards only when this call added it: a PKCS#12 key's provider is SUN
        int added = -1;
        try {
            
           try
            {
                added = Security.addProvider(pkcs11Provider);
            }
            catch(Exception ex)
            {
                System.out.println("Error in adding provider - "+ex.getLocalizedMessage());
            }
            
            // The entry's provider is registered first so that init can find a provider that
            // accepts this private key.
            Cipher decryptCipherRSA = Cipher.getInstance("RSA");
            decryptCipherRSA.init(Cipher.DECRYPT_MODE, privkey);
            byte[] decData = Base64.decode(tbs);
            byte[] decryptedData = decryptCipherRSA.doFinal(decData);
            decryptedDataStr = new String(decryptedData);
            
            // Removal sits in its own try, so a failure here still returns the decrypted text.
            try
            {
                if (added != -1) Security.removeProvider(pkcs11Provider.getName());
            }
            catch(Exception ex)
            {
                System.out.println("Error in removing the provider - "+ex.getLocalizedMessage());
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            // Unregisters on the error path too, so a failed decryption does not leave the
            // provider installed.
            if (added != -1) Security.removeProvider(pkcs11Provider.getName());
        }
        
        return decryptedDataStr;
    }
}
