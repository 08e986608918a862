/*
 * Signs a to-be-signed string with a key taken from a KeystoreEntry, producing either a Base64
 * PKCS#7 structure built by PKCS7Sign1 or a Base64 raw SHA256withRSA signature. The constructor
 * copies the key, certificate, chain and provider out of the entry, and both signing methods work
 * from those copies.
 */
package emas.sign;

import emas.WebsignerRequest;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.util.encoders.Base64;

public class PKCS7Generator {

    private PrivateKey privateKey;
    private String alias;
    private String tbs;
    private X509Certificate certificate;
    private Certificate[] certificateChain;
    private Provider provider;
    /**
     * A new request object is created for each generator, and generator reads the signature type
     * from it.
     */
    WebsignerRequest websignerRequest = new WebsignerRequest();
    boolean signType;
    String signature;
    PrivateKey key;


    /**
     * keystoreEntry must be non-null; a null private key in it is only noticed when a signing
     * method runs.
     */
    public PKCS7Generator(String alias, String tbs, KeystoreEntry keystoreEntry){
        this.alias = alias;
        this.privateKey = keystoreEntry.getPrivateKey();
        this.tbs = tbs;
        this.certificate = keystoreEntry.getCertificate();
        this.certificateChain = keystoreEntry.getCertificateChain();
        this.provider = keystoreEntry.getProvider();
    }

    /**
     * signType is true only when the request's signature type is exactly "attached".
     */
    public String generator() {
        if (websignerRequest.getSignaturetype().equals("attached")) {
            signType = true;
        } else {
            signType = false;
        }
        PKCS7Sign1 pkcs7Sign = new PKCS7Sign1();
        try {
            // PKCS7Sign1 receives the alias, key, certificate, chain, provider and attached flag,
            // and its bytes are Base64-encoded; any exception is logged and gives null.
            return new String(
                    Base64.encode(pkcs7Sign.generatePKCS7(alias, privateKey, tbs, certificate, certificateChain, provider, signType)));
        } catch (Exception ex) {
            Logger.getLogger(PKCS7Generator.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /* for generating signature */
    public String genRawSignature(){
        // the provider is removed afterwards only when this call added it: a PKCS#12 key's is SUN
        int added = -1;
        try {
            added = Security.addProvider(provider);
        } catch (Exception ex) {
            System.out.println("Error in adding provider - "+ex.getLocalizedMessage());
        }
        try {
            // No provider is named here; the JCA settles on one that accepts the key at initSign,
            // which is why the entry's provider was registered first.
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            System.out.println("tbs "+tbs);
            
            
            // getBytes uses the platform default charset, so the same non-ASCII text can produce
            // different signed bytes on different systems.
            signature.update(tbs.getBytes());
            
            byte[] signed_bytes = signature.sign();
            
            String signatureData = new String(Base64.encode(signed_bytes));
            
            
            try {
                if (added != -1) Security.removeProvider(provider.getName());
            } catch (Exception ex) {
                System.out.println("Error in removing the provider - "+ex.getLocalizedMessage());
            }
            return signatureData;
            
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (added != -1) Security.removeProvider(provider.getName());
            } catch (Exception ex) {
                System.out.println("Error in removing the provider - "+ex.getLocalizedMessage());
            }
            
            
            // Failures return the string "failure" rather than null, so callers must test for that
            // value; the provider is still removed first if this call added it.
            return "failure";
        }
    }
}
