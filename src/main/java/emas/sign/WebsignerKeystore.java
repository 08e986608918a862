package emas.sign;

import java.util.List;

import javax.swing.JFrame;

/**
 * A store of certificates and keys that the user can pick from.
 */
public interface WebsignerKeystore {

    List<String> getAliasesList();

    TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certificateType);

    /**
     * Returns null when the store could not be loaded; any non-null value means it loaded.
     */
    String init(String absolutePath, char[] password);

    /**
     * Throws CancelException when the user cancels a prompt for the key.
     */
    KeystoreEntry getKeyStoreEntry(String alias, JFrame parentFrame) throws CancelException;
}
