/*
 * Runs the certificate-picking dialog for one request. A button loads a Windows or token store, or
 * a PKCS#12 file, into store, and showStore fills the table and tableEntries. On OK, doAction maps
 * the selected row back to an alias, then uses either the certificate alone or the key entry to
 * perform the request's action. It writes the results and the signer's details to the response and
 * disposes the dialog. The constructor shows the modal dialog, so the caller goes on only after
 * OK, Cancel or closing the window.
 */
package emas.sign;

import emas.WebsignerPrivilegedAction;
import emas.WebsignerRequest;
import emas.WebsignerResponse;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;

import javax.crypto.Cipher;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.bouncycastle.util.encoders.Base64;

/**
 * The dialog in which the user loads a key store, picks a certificate and presses OK; the request's
 * action is then done with that certificate's key and the results are set on the response. The
 * constructor shows the dialog and returns when it closes.
 */
public class Websigner extends JDialog {

    /**
     * Shared by the model and by showStore's setDataVector, so the headers stay the same after
     * each reload.
     */
    private static final Object[] COLUMNS = {"Issued to", "Issued by", "Expiry date", "Key usage"};

    WebsignerRequest websignerRequest;
    WebsignerResponse websignerResponse;
    /**
     * Holds whichever store was loaded last, cast through instanceof checks at each use; it is
     * null after a failed load.
     */
    Object store = null;
    /**
     * Its aliases are in the same order as the table rows, which is how a selected row index
     * becomes an alias.
     */
    TableEntriesBean tableEntries = null;
    DefaultTableModel tableModel = new DefaultTableModel(COLUMNS, 0);
    JTable certificateTable = new JTable(tableModel);

    public Websigner(WebsignerRequest websignerRequest, WebsignerResponse websignerResponse) {
        // Modal with no owner frame, so the setVisible(true) at the end of the constructor blocks
        // until dispose.
        super((Frame) null, "Websigner", true);
        this.websignerRequest = websignerRequest;
        this.websignerResponse = websignerResponse;

        JButton smartCardButton = new JButton("Smart card");
        JButton p12Button = new JButton("PKCS#12 file");
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        smartCardButton.addActionListener(e -> loadSmartCard());
        p12Button.addActionListener(e -> loadP12File());
        okButton.addActionListener(e -> doAction());
        cancelButton.addActionListener(e -> dispose());

        JPanel stores = new JPanel(new FlowLayout());
        stores.add(smartCardButton);
        stores.add(p12Button);
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(okButton);
        buttons.add(cancelButton);
        certificateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A null default editor makes every cell read-only.
        certificateTable.setDefaultEditor(Object.class, null);
        getContentPane().add(stores, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(certificateTable), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing the window disposes it as Cancel does, leaving the response unset.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void loadSmartCard() {
        // On Windows the system store is opened with no PIN; a null result from init is passed on
        // as a failed load.
        if (System.getProperty("os.name").startsWith("Windows")) {
            WindowsStore windowsStore = new WindowsStore();
            showStore(windowsStore.init(null, null) == null ? null : windowsStore);
            return;
        }
        try {
            // A null PIN or a failed MACStore.init both lead to showStore(null), which shows the
            // error message.
            char[] pin = P12Store.askPassword(this, "Token PIN");
            MACStore macStore = new MACStore();
            showStore(pin == null || macStore.init(pin) == null ? null : macStore);
        } catch (CancelException ex) {
            System.out.println("Token PIN cancelled");
        }
    }

    private void loadP12File() {
        JFileChooser fileChooser = new JFileChooser();
        // Leaving the file chooser without a file keeps whatever store was loaded before.
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            char[] password = P12Store.askPassword(this, "Password of the PKCS#12 file");
            P12Store p12Store = new P12Store();
            // The store is passed on only when a password was given and init returned non-null.
            showStore(password == null || p12Store.init(fileChooser.getSelectedFile().getAbsolutePath(), password) == null ? null : p12Store);
        } catch (CancelException ex) {
            System.out.println("PKCS#12 password cancelled");
        }
    }

    /** Lists the loaded store's certificates, or says that the store could not be loaded. */
    private void showStore(Object loadedStore) {
        // The previous store is replaced even on failure, so after a failed load OK refuses to act
        // until another store loads.
        store = loadedStore;
        boolean expiryCheck = websignerRequest.isEnableExpiryCheck();
        String issuerName = websignerRequest.getRegexFilterIssuerName();
        String certType = websignerRequest.getCertificateType();
        // Any WebsignerKeystore, such as WindowsStore, lists its entries through its own
        // getTableEntries; a null result there also counts as failure.
        if (store instanceof WebsignerKeystore) {
            tableEntries = ((WebsignerKeystore) store).getTableEntries(expiryCheck, issuerName, certType);
        } else if (store instanceof MACStore) {
            tableEntries = ((MACStore) store).getTableEntries(expiryCheck, issuerName, certType);
        } else {
            tableEntries = null;
        }
        if (tableEntries == null) {
            tableModel.setRowCount(0);
            JOptionPane.showMessageDialog(this, "The key store could not be loaded", "Websigner", JOptionPane.ERROR_MESSAGE);
        } else {
            tableModel.setDataVector(tableEntries.getRows(), COLUMNS);
        }
    }

    /**
     * Fetches the key entry through the store's own method. A P12Store gets this dialog as its
     * parent, and a cancel there surfaces as CancelException for doAction to handle.
     */
    private KeystoreEntry getKeyStoreEntry(String alias) throws CancelException {
        if (store instanceof P12Store) {
            return ((P12Store) store).getKeyStoreEntry(alias, this);
        } else if (store instanceof MACStore) {
            return ((MACStore) store).getKeyStoreEntry(alias);
        }
        return ((WindowsStore) store).getKeyStoreEntry(alias, (JFrame) null);
    }

    private Certificate getCertificate(String alias) {
        if (store instanceof P12Store) {
            return ((P12Store) store).getCertificate(alias);
        } else if (store instanceof MACStore) {
            return ((MACStore) store).getCertificate(alias);
        }
        return ((WindowsStore) store).getCertificate(alias);
    }

    /**
     * Decrypts each part of encryptedSymKeys, split on the concatenator; empty parts stay empty.
     * symKeys: the parts are AES keys wrapped by encrypt, given back as hex; else each part goes
     * through Asymmetric.decrypt.
     */
    private String decryptParts(KeystoreEntry keystoreEntry, boolean symKeys) throws Exception {
        // For example, with the concatenator "~", "A~~B" splits into "A", "" and "B" and comes
        // back as "a~~b", where a and b are the decrypted parts; split reads the concatenator as a
        // regular expression.
        String concatenator = websignerRequest.getConcatenator();
        String[] parts = websignerRequest.getEncryptedSymKeys().split(concatenator);
        String decrypted = "";
        // Registers the entry's provider for this call. addProvider returns -1 when the provider
        // was already installed, and in that case it is left in place afterwards.
        int added = Security.addProvider(keystoreEntry.getProvider());
        try {
            // One RSA PKCS#1 cipher, initialised once with the private key, decrypts every part in
            // turn.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keystoreEntry.getPrivateKey());
            for (int i = 0; i < parts.length; i++) {
                String part = "";
                if (!parts[i].isEmpty()) {
                    // With symKeys, the part is Base64-decoded, RSA-decrypted and returned as hex;
                    // otherwise the Base64 text goes to Asymmetric.decrypt as it is.
                    part = symKeys ? Hex.toHex(cipher.doFinal(Base64.decode(parts[i]))) : new Asymmetric().decrypt(keystoreEntry, parts[i]);
                    if (part == null) {
                        // A part that cannot be decrypted ends the whole call, so doAction prints
                        // the error and sets no result.
                        throw new Exception("Part " + i + " could not be decrypted");
                    }
                }
                // The separator goes before every part but the first, so positions and empty parts
                // match the input.
                decrypted = decrypted + (i == 0 ? "" : concatenator) + part;
            }
        } finally {
            if (added != -1) {
                Security.removeProvider(keystoreEntry.getProvider().getName());
            }
        }
        return decrypted;
    }

    private void doAction() {
        int row = certificateTable.getSelectedRow();
        // With no store loaded or no row selected, the dialog stays open for another try.
        if (tableEntries == null || row < 0) {
            JOptionPane.showMessageDialog(this, "Please select a certificate", "Websigner", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        String alias = tableEntries.getAliases().get(row);
        String action = websignerRequest.getAction();
        System.out.println("Action : " + action + " with " + alias);
        try {
            X509Certificate certificate;
            if (action.equals("othercer") || action.equals("encryption")) {
                // the certificate alone is enough: no key and no key password
                certificate = (X509Certificate) getCertificate(alias);
                if (action.equals("othercer")) {
                    websignerResponse.setPublicKey(new String(Base64.encode(certificate.getEncoded())));
                } else {
                    // Encrypts the file named by the request for the certificate's public key.
                    websignerResponse.setEncrypted_fileData(new ByteArray_EncDec().encryption(websignerRequest.getFileName(), certificate.getPublicKey()));
                }
            } else {
                KeystoreEntry keystoreEntry = getKeyStoreEntry(alias);
                certificate = keystoreEntry.getCertificate();
                if (action.equals("decrypt")) {
                    websignerResponse.setDecryptedSymKeys(decryptParts(keystoreEntry, true));
                } else if (action.equals("asymmetric_decrypt")) {
                    websignerResponse.setDecryptedData(decryptParts(keystoreEntry, false));
                } else if (action.equals("decryption")) {
                    // Reads the whole encrypted file named by the request into memory before
                    // decrypting it with the private key.
                    byte[] data = Files.readAllBytes(Paths.get(websignerRequest.getFileName()));
                    websignerResponse.setDecrypted_fileData(new ByteArray_EncDec().decryption(data, keystoreEntry.getPrivateKey()));
                } else {
                    // Any other action, documentsign among them, produces a signature; the
                    // generator gets the request through its field as well as the tbs and the key
                    // entry.
                    PKCS7Generator pkcs7Generator = new PKCS7Generator(alias, websignerRequest.getTbs(), keystoreEntry);
                    pkcs7Generator.websignerRequest = websignerRequest;
                    websignerResponse.setSignature(pkcs7Generator.generator());
                }
            }
            // Reached only when the action completed, so the signer's details are never set after
            // a failure or a cancel.
            setCertificateDetails(certificate);
        } catch (CancelException ex) {
            System.out.println("Cancelled by the user");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The dialog is disposed in every outcome, which releases the constructor's blocking
        // setVisible.
        dispose();
    }

    private void setCertificateDetails(X509Certificate certificate) {
        websignerResponse.setCommonName(Util.getCommonName(certificate.getSubjectDN().getName()));
        websignerResponse.setIssuerCommonName(Util.getCommonName(certificate.getIssuerDN().getName()));
        // The serial's two's-complement bytes as hex, e.g. serial 255 gives bytes 00 ff and
        // "00ff".
        websignerResponse.setSerialNumber(Hex.toHex(certificate.getSerialNumber().toByteArray()));
        websignerResponse.setSubjectDN(certificate.getSubjectDN().getName());
        websignerResponse.setExpiryDate(DateFormat.getDateTimeInstance().format(certificate.getNotAfter()));
        websignerResponse.setKeyusage(WebsignerPrivilegedAction.getKeyusage(certificate.getKeyUsage()));
        websignerResponse.setThumbPrint(WebsignerPrivilegedAction.getThumbPrint(certificate));
    }
}
