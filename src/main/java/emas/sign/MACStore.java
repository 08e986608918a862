/*
 * Finds a PKCS#11 smart-card token by trying a fixed series of token library configurations, and
 * keeps the first keystore that opens with the user's pin. init builds each configuration as text
 * and hands it to the SunPKCS11 provider through reflection. It stops at the first successful
 * KeyStore.load, leaving loadedKeyStore, pkcs11Provider, pin and status set. getTableEntries
 * reuses that provider and pin to register the provider and load a fresh keystore, whose entries
 * become the table and the alias list. getPrivateKey, getKeyStoreEntry and getCertificate all read
 * loadedKeyStore, so init has to succeed before any of them is called.
 */
package emas.sign;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

public class MACStore {

    /**
     * Keystore type passed with the SunPKCS11 provider in every KeyStore.getInstance call here;
     * being static, it is shared by all instances.
     */
    private static String keyStoreType = "PKCS11";
    private List<String> aliasesList = null;
    private KeyStore loadedKeyStore = null;
    KeyStore keystore = null;
    /**
     * Pin given to init, which uses it to log in to each candidate token; getTableEntries reuses
     * it to load its own keystore, so it has to stay set between the two calls.
     */
    char[] pin = null;
    boolean tokenpresent = false;
    Provider initProvider = null;
    String pkcs11ConfigSettings;
        String pkcs11ConfigSettingsWs;
        byte[] pkcs11ConfigBytes;
        ByteArrayInputStream confStream;
        byte[] pkcs11ConfigBytesWs;
        ByteArrayInputStream confStreamWs;
        /**
         * Provider built by the most recent configuration attempt in init; once an attempt
         * succeeds the later ones are skipped, so after a successful init this is the provider of
         * the token that loaded.
         */
        Provider pkcs11Provider = null;
        /**
         * Result of init: "success" once a configuration loads, otherwise null, since each failed
         * attempt resets it to null.
         */
        String status = null;

    public Provider getInitProvider() {
		return initProvider;
	}

	/**
	 * Rebuilds the certificate table from the token chosen by init. It registers pkcs11Provider,
	 * opens a new PKCS11 keystore with the stored pin and passes it to Util.getTableEntries with
	 * the caller's expiry, issuer-regex and type filters. It then caches the aliases and replaces
	 * loadedKeyStore with this keystore. Any failure yields null and leaves loadedKeyStore and
	 * aliasesList as they were.
	 */
	public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certType) {

              try {
            
                 System.out.println("++++++++++++++ Added provider - " + pkcs11Provider + " ++++++++++++++");
                 // Security.addProvider returns -1 and changes nothing when a provider of the same
                 // name is already installed, so calling this method more than once does not add
                 // duplicate providers.
                 Security.addProvider(pkcs11Provider);
                 // instantiate a KeyStore  
                  keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                try {
                    // A PKCS11 keystore takes its contents from the token, so the stream is null
                    // and the pin is used to log in; a wrong pin or a removed token throws here.
                    keystore.load(null, pin);
               } catch (CertificateException ex) {
                    
                    // A certificate error returns null directly, without the stack trace printed
                    // for the other failures below.
                    return null;
                }
               TableEntriesBean tableEntries = Util.getTableEntries(keystore, enableExpiryCheck, regexFilterIssuerName, certType);
               // The alias list is kept so getAliasesList reflects the last table built.
               aliasesList = tableEntries.getAliases();
               loadedKeyStore = keystore;
               return tableEntries;
            
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
        }catch (Exception e){
                    e.printStackTrace();
                }
        return null;
    }

    /**
     * Returns the token's private key for alias, or null in three cases: the alias has no key, the
     * entry holds a key that is not a PrivateKey (the failed cast is caught), or no keystore has
     * been loaded yet (the null dereference is caught too).
     */
    public PrivateKey getPrivateKey(String alias) {
        try {
            // No key password is passed, because access to token keys rests on the login made with
            // the pin when the keystore was loaded.
            Key key = loadedKeyStore.getKey(alias, null);
            if (key == null) {
                return null;
            }
            return (PrivateKey) key;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the pin and tries token configurations in a fixed order: two library-only
     * configurations, then one with slot 1 and an attribute template, then one more library on
     * slots 0 to 3. It returns "success" as soon as one keystore loads with the pin, or null if
     * none does. Every attempt takes the same steps: write the configuration text, wrap it in a
     * stream, build a SunPKCS11 provider from it, get a PKCS11 keystore from that provider and
     * load it.
     */
    public String init(char[] password) {
        pin = password;
        tokenpresent = false;
        // This local keystore hides the field of the same name, so init publishes its result only
        // through loadedKeyStore.
        KeyStore keystore = null;
        System.out.println("Loading inside MAC Store....");
        
        //Check for watchdata
        if(!tokenpresent)
        {
               // tokenpresent is set before the attempt and put back to false in the catch, so the
               // next block runs only when this one failed.
               tokenpresent = true;
               System.out.println("Loading windows store inside MAC for watchdata...");
               // Configuration text with only a provider name and the native library path;
               // SunPKCS11 parses it from the byte stream built below.
               pkcs11ConfigSettings="name = SmartCard\n" +
                                "library =/usr/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.so";

                System.out.println ("Configuration settings. \n" + pkcs11ConfigSettings);
                pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
                confStream = new ByteArrayInputStream(pkcs11ConfigBytes); 
                pkcs11Provider = null;

            try {

               // The provider class is resolved and constructed by reflection through its
               // InputStream constructor. If the class or constructor is not available, the
               // exception is caught like any other failure and the next configuration is tried.
               Class  sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
               Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);
               pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);
                  // instantiate a KeyStore  
                  keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                  // An absent token or a wrong pin throws here, and a missing library already
                  // fails when the provider is built; either way, loadedKeyStore and status are
                  // set only after a successful login.
                  keystore.load(null, pin);
                  loadedKeyStore = keystore;
                  status = "success";
               }catch(Exception e){
               status = null;
               tokenpresent = false;
               System.out.println("Failed for Watchdata check in MAC - " + e);
               }
        }

        //Check for Trustkey
        if(!tokenpresent)
        {
               tokenpresent = true;
               System.out.println("Loading windows store inside MAC for trustkey...");

               pkcs11ConfigSettings="name = SmartCard\n" +
                       "library =/usr/lib/WatchData/TRUSTKEY/lib/libwdpkcs_TRUSTKEY.so";


                System.out.println ("Configuration settings. \n" + pkcs11ConfigSettings);
                pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
                confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                pkcs11Provider = null;

                try {

               Class  sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
               Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);

               pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);

                  // instantiate a KeyStore
                  keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                  keystore.load(null, pin);
                  loadedKeyStore = keystore;
                  status = "success";

               }catch(Exception e){
               status = null;
               tokenpresent = false;
               System.out.println("Failed for Trustkey check in MAC - " + e);
               }
        }

        //check for ePass2003
        if(!tokenpresent)
        {
             tokenpresent = true;
             System.out.println("Loading MAC store for epass2003...");

                String pkcs11LibName = "libcastle.1.0.0.dylib";
                String name = "ePass2003";
                String PKCS11Library = "/usr/local/lib/" + pkcs11LibName;
                // Attribute template whose three wildcards match every case, setting CKA_TOKEN and
                // CKA_LOCAL to true; it is appended after attributes = compatibility in this
                // configuration.
                String ext = "attributes(*,*,*)=\n" + "{\n"
                        + "CKA_TOKEN=true\n" + "CKA_LOCAL=true\n" + "}";

                // Spaces in the name become underscores before it is used as the provider name;
                // this configuration also fixes the slot to 1.
                pkcs11ConfigSettings =
                        "name = " + name.replace(' ', '_') + "\n"
                        + "library = " + PKCS11Library + "\n"
                        + " slot = 1 " + "\n"
                        + " attributes = compatibility \n"
                        + ext;

                System.out.println ("Configuration settings. \n" + pkcs11ConfigSettings);

                pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();

                confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                pkcs11Provider = null;

            try {

               System.out.println("Inside ePass2003");
               Class  sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
               Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);

               pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);

               keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                  keystore.load(null, pin);

                  loadedKeyStore = keystore;

                  status = "success";
                  System.out.println("Status ePass->" + status);

               } catch (Exception e) {

                   status = null;
                   tokenpresent = false;
                   System.out.println("Failed for epass2003 check in MAC - " + e);

               }
         }


        //check for Aladdin  (slot)
        if(!tokenpresent)
        {
             tokenpresent = true;
             // alpresent tracks the slot search for this library: slots 0 to 3 are tried in turn,
             // each only when the previous one failed. For example, if slot 0 throws and slot 1
             // loads, alpresent and tokenpresent end true, slots 2 and 3 are skipped and status is
             // "success".
             boolean alpresent = true;

             //Slot 0
             pkcs11ConfigSettings ="name = eToken\n" +
                    "library = /usr/local/lib/libeTPKCS11.dylib\n" +
                    "attributes = compatibility\n" +
                    "attributes(*, *, *) = {\n" +
	            "CKA_TOKEN = true\n" +
                    "}\n" +
                    "slot = 0";

                System.out.println ("Configuration settings. \n" + pkcs11ConfigSettings);
                System.out.println("Loading MAC store for Aladdin slot 0 ...");
                pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();

                confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                pkcs11Provider = null;

            try {

               System.out.println("Inside slot 1");
               Class  sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
               Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);

               pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);

               keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                  keystore.load(null, pin);

                  loadedKeyStore = keystore;

                  status = "success";
                  System.out.println("Aladdin slot0 status-->" + status);

               } catch (Exception e) {

                   System.out.println("Exception inside MAC store..." + e);

                   alpresent = false;
                   tokenpresent = false;
                   status = null;

               }


              //Slot 1
              if(!alpresent)
              {
                   // Same steps as slot 0, reached only when slot 0 failed; the slot number in the
                   // configuration is the only change.
                   alpresent = true;
                   pkcs11ConfigSettings ="name = eToken\n" +
                    "library = /usr/local/lib/libeTPKCS11.dylib\n" +
                    "attributes = compatibility\n" +
                    "attributes(*, *, *) = {\n" +
	            "CKA_TOKEN = true\n" +
                    "}\n" +
                    "slot = 1";

                  System.out.println ("Configuration settings. \n" + pkcs11ConfigSettings);
                  System.out.println("Loading MAC store for Aladdin slot 1 ...");
                  pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();

                  confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                  pkcs11Provider = null;

                try {

                   System.out.println("Inside slot 1");
                   Class  sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
                   Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);

                   pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);

                   keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                      keystore.load(null, pin);

                      loadedKeyStore = keystore;

                      status = "success";
                      System.out.println("Aladdin slot2 status-->" + status);

                   } catch (Exception e) {

                       System.out.println("Exception inside MAC store..." + e);

                       alpresent = false;
                       tokenpresent = false;
                       status = null;

                   }

              }

              //Slot 2
              if(!alpresent)
              {
                   alpresent = true;
                   pkcs11ConfigSettings ="name = eToken\n" +
                    "library = /usr/local/lib/libeTPKCS11.dylib\n" +
                    "attributes = compatibility\n" +
                    "attributes(*, *, *) = {\n" +
	            "CKA_TOKEN = true\n" +
                    "}\n" +
                    "slot = 2";

                  System.out.println ("Configuration settings. \n" + pkcs11ConfigSettings);
                  System.out.println("Loading MAC store for Aladdin slot 2 ...");
                  pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();

                  confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                  pkcs11Provider = null;

                try {

                   System.out.println("Inside slot 2");
                   Class  sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
                   Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);

                   pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);

                   keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                      keystore.load(null, pin);

                      loadedKeyStore = keystore;

                      status = "success";
                      System.out.println("Aladdin slot2 status-->" + status);

                   } catch (Exception e) {

                       System.out.println("Exception inside MAC store..." + e);

                       alpresent = false;
                       tokenpresent = false;
                       status = null;

                   }

              }

              //Slot 3
              if(!alpresent)
              {
                   alpresent = true;
                   pkcs11ConfigSettings ="name = eToken\n" +
                    "library = /usr/local/lib/libeTPKCS11.dylib\n" +
                    "attributes = compatibility\n" +
                    "attributes(*, *, *) = {\n" +
	            "CKA_TOKEN = true\n" +
                    "}\n" +
                    "slot = 3";

                  System.out.println ("Configuration settings. \n" + pkcs11ConfigSettings);
                  System.out.println("Loading MAC store for Aladdin slot 3 ...");
                  pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();

                  confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                  pkcs11Provider = null;

                try {

                   System.out.println("Inside slot 3");
                   Class  sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
                   Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);

                   pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);

                   keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

                      keystore.load(null, pin);

                      loadedKeyStore = keystore;

                      status = "success";
                      System.out.println("Aladdin slot3 status-->" + status);

                   } catch (Exception e) {

                       System.out.println("Exception inside MAC store..." + e);

                       alpresent = false;
                       tokenpresent = false;
                       status = null;

                   }

              }


        }

        // Outcome of the last attempt made: "success" if any configuration loaded, because later
        // attempts are skipped after one succeeds, otherwise null.
        return status;

    }

    public List<String> getAliasesList() {
        return aliasesList;
    }

    /**
     * Wraps alias and loadedKeyStore in a KeystoreEntry and attaches the key from getPrivateKey,
     * which may be null; token keys need no per-key password, so no prompt is shown.
     */
    public KeystoreEntry getKeyStoreEntry(String password, String alias, JDialog parentFrame) {

        KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);
        if (keystoreEntry != null) {
            keystoreEntry.setPrivateKey(getPrivateKey(alias));
            return keystoreEntry;
        }
        return null;
    }

    /**
     * Same steps as the overload above; both need init to have loaded a keystore.
     */
    public KeystoreEntry getKeyStoreEntry(String alias) {

        KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);
        if (keystoreEntry != null) {
            keystoreEntry.setPrivateKey(getPrivateKey(alias));
            return keystoreEntry;
        }
        return null;
    }

    /**
     * Returns the certificate stored under alias, or null when the alias is absent or the keystore
     * raises KeyStoreException, which is logged.
     */
    public Certificate getCertificate(String alias) {
        Certificate certificate = null;
        try {
            certificate = loadedKeyStore.getCertificate(alias);
        } catch (KeyStoreException ex) {
            Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return certificate;
    }
}
