/*
 * Adapts the Windows-MY key store of the SunMSCAPI provider to WebsignerKeystore. init opens the
 * store, getTableEntries lists and remembers the aliases, and key entries and certificates are
 * read by alias with no password. init must succeed first, since the other methods use
 * loadedKeyStore.
 */
package emas.sign;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * The Windows certificate store (Windows-MY, from SunMSCAPI). There is no file and no password:
 * Windows guards the keys, which are read with a null password. Elsewhere init returns null.
 */
public class WindowsStore implements WebsignerKeystore {

    /**
     * Stays null until getTableEntries has run successfully.
     */
    private List<String> aliasesList = null;
    private KeyStore loadedKeyStore = null;

    @Override
    public List<String> getAliasesList() {
        return aliasesList;
    }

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
            // A failed listing returns null, which Websigner reports as a store that could not be
            // loaded.
            return null;
        }
    }

    @Override
    public String init(String absolutePath, char[] password) {
        try {
            KeyStore keystore = KeyStore.getInstance("Windows-MY");
            // This store needs no stream or password; where the Windows-MY type is unavailable,
            // getInstance throws and init returns null.
            keystore.load(null, null);
            loadedKeyStore = keystore;
            return "success";
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public KeystoreEntry getKeyStoreEntry(String alias, JFrame parentFrame) throws CancelException {
        // The entry is returned even when reading the key fails, and its private key is then left
        // unset.
        KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);
        try {
            // Windows-MY takes a null password and leaves access to the key to Windows.
            keystoreEntry.setPrivateKey((PrivateKey) loadedKeyStore.getKey(alias, null));
        } catch (Exception ex) {
            Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return keystoreEntry;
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
}
