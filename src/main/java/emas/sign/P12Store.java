/*
 * Loads a password-protected PKCS#12 file into memory and serves its certificates and keys to the
 * signing flow. init opens the file and loads it into loadedKeyStore, and getTableEntries filters
 * its entries into a table and remembers the aliases. getKeyStoreEntry pairs an alias with a
 * private key recovered through a password prompt that repeats until it works. init must load the
 * keystore before the other methods are used.
 */
package emas.sign;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class P12Store implements WebsignerKeystore {

    /**
     * Aliases from the last table built by getTableEntries; null until that call succeeds.
     */
    private List<String> aliasesList = null;
    private KeyStore loadedKeyStore = null;

    @Override
    public List<String> getAliasesList() {
        return aliasesList;
    }

    /**
     * Builds the table from loadedKeyStore with the given expiry, issuer-regex and type filters
     * and caches its aliases; any exception gives null and leaves aliasesList unchanged.
     */
    @Override
    public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName,
            String certificateType) {
        try {
            TableEntriesBean tableEntries = Util.getTableEntries(loadedKeyStore, enableExpiryCheck,
                    regexFilterIssuerName, certificateType);
            aliasesList = tableEntries.getAliases();
            return tableEntries;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the password dialog and reads its choice once setVisible returns. OK gives the typed
     * password, and CANCEL disposes the dialog and throws CancelException. Any other choice
     * returns null.
     */
    public static char[] askPassword(JDialog parentFrame, String message) throws CancelException {
        PasswordDialog passwordDialog = new PasswordDialog(parentFrame, message);
        passwordDialog.setVisible(true);
        char[] pass = null;
        if (passwordDialog.getSelectedOption().equalsIgnoreCase("OK")) {
            pass = passwordDialog.getPassword();
            passwordDialog.dispose();
        } else if (passwordDialog.getSelectedOption().equalsIgnoreCase("CANCEL")) {
            passwordDialog.dispose();
            throw new CancelException();
        }
        return pass;
    }

    /**
     * Returns "success" after the file loads with password, or null when the file cannot be opened
     * or loading fails, for example on a wrong password. The stream is closed on both load paths,
     * and a previous loadedKeyStore is kept on failure.
     */
    @Override
    public String init(String absolutePath, char[] password) {
        KeystoreEntry keystoreEntry = null;
        FileInputStream fis;
        try {
            fis = new FileInputStream(absolutePath);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
        try {
            
            KeyStore keystore = KeyStore.getInstance("PKCS12");
            keystore.load(fis, password);
            loadedKeyStore = keystore;
            try {
                fis.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            return "success";
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                fis.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
                fis = null;
            }
            return null;
        }
    }

    /**
     * Builds the entry from loadedKeyStore and attaches a key obtained through the password
     * prompt; CancelException from the prompt passes through to the caller.
     */
    public KeystoreEntry getKeyStoreEntry(String alias, JDialog parentFrame) throws CancelException {
        KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);
        if (keystoreEntry != null) {
            keystoreEntry.setPrivateKey(getPrivateKey(alias, parentFrame));
            return keystoreEntry;
        }
        return null;
    }

    /**
     * Asks for a key password and tries it until getKey returns a key. A wrong password
     * (UnrecoverableKeyException) or an unknown alias (getKey returns null) leads to another
     * prompt. A null password ends with null, and CancelException from the dialog leaves the
     * method.
     */
    private PrivateKey getPrivateKey(String alias, JDialog parentFrame) throws CancelException {
        PrivateKey privateKey = null;
        char[] password = null;
        while (privateKey == null) {
            password = askPassword(parentFrame, "Password Required");
            if (password == null) {
                System.out.println("Retry..");
                break;
            } else {
                try {
                    privateKey = (PrivateKey) loadedKeyStore.getKey(alias, password);
                } catch (KeyStoreException ex) {
                    Logger.getLogger(P12Store.class.getName()).log(Level.SEVERE, null, ex);
                } catch (NoSuchAlgorithmException ex) {
                    Logger.getLogger(P12Store.class.getName()).log(Level.SEVERE, null, ex);
                } catch (UnrecoverableKeyException ex) {
                    Logger.getLogger(P12Store.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (privateKey != null) {
                return privateKey;
            }
            System.out.println("Retrying to get password...");
        }
        return null;
    }

    public Certificate getCertificate(String alias) {
        Certificate certificate = null;
        try {
            certificate = loadedKeyStore.getCertificate(alias);
        } catch (KeyStoreException ex) {
            Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return certificate;
    }

    /**
     * The JFrame variant of the interface is not implemented and always throws, so callers have to
     * use the JDialog overload.
     */
    @Override
    public KeystoreEntry getKeyStoreEntry(String alias, JFrame parentFrame) throws CancelException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
