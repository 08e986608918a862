/*
 * Turns a KeyStore into the rows of the certificate table and reads common names out of
 * distinguished names. Key entries are filtered by validity, issuer and key usage, and each row's
 * order follows the Websigner table's columns.
 */
package emas.sign;

import emas.WebsignerPrivilegedAction;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Collections;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.x509.X509Name;

public class Util {

    /**
     * The key entries of the store. With enableExpiryCheck, certificates not valid today are left
     * out; with a regex, only those whose issuer DN contains a match stay; certType DS keeps only
     * certificates whose key usage allows signing (or that have no key usage extension).
     */
    public static TableEntriesBean getTableEntries(KeyStore keyStore, boolean enableExpiryCheck,
            String regexFilterIssuerName, String certType) throws KeyStoreException {
        TableEntriesBean tableEntries = new TableEntriesBean();
        for (String alias : Collections.list(keyStore.aliases())) {
            // Entries that are not key entries, such as trusted certificates on their own, are
            // never listed.
            if (!keyStore.isKeyEntry(alias)) {
                continue;
            }
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
            if (enableExpiryCheck) {
                try {
                    // Checks the validity period against the current time; an expired or
                    // not-yet-valid certificate is printed and left out.
                    certificate.checkValidity();
                } catch (CertificateException ex) {
                    System.out.println("Certificate not valid today - " + alias);
                    continue;
                }
            }
            String issuerDN = certificate.getIssuerDN().getName();
            // find() keeps the entry when the pattern matches anywhere in the issuer DN, e.g.
            // "Test" matches "CN=Test Signer"; a null regex keeps every issuer.
            if (regexFilterIssuerName != null && !Pattern.compile(regexFilterIssuerName).matcher(issuerDN).find()) {
                continue;
            }
            boolean[] keyUsage = certificate.getKeyUsage();
            // Bits 0 and 1 are digitalSignature and nonRepudiation; for DS an entry is dropped
            // only when the extension exists and both bits are false.
            if ("DS".equals(certType) && keyUsage != null && !keyUsage[0] && !keyUsage[1]) {
                continue;
            }
            tableEntries.addEntry(alias, new String[] {
                getCommonName(certificate.getSubjectDN().getName()), getCommonName(issuerDN),
                DateFormat.getDateTimeInstance().format(certificate.getNotAfter()),
                WebsignerPrivilegedAction.getKeyusage(keyUsage) });
        }
        return tableEntries;
    }

    public static String getCommonName(String dn) {
        X509Name name = new X509Name(dn);
        // Gives the first CN value, or a fixed text when the DN has none.
        return name.getValues(X509Name.CN).size() > 0 ? name.getValues(X509Name.CN).get(0).toString() : "Could not be retrieved";
    }
}
