/*
 * Exposes signing, encryption and decryption to a hosting page through a Swing applet whose public
 * methods can be called from outside. A caller first runs open or openfile, and then reads the
 * outcome through the getters. open bundles its arguments into a WebsignerRequest, pairs it with a
 * fresh WebsignerResponse bound to this applet, and runs both through WebsignerPrivilegedAction
 * under AccessController.doPrivileged. The getters read only from the WebsignerResponse made by
 * the most recent open call. A main method drives the same path from the command line with sample
 * inputs.
 */
package emas;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;

/**
 * The only state between calls is the request/response pair from the last open and the file fields
 * used by openfile.
 */
public class WebsignerApplet extends JApplet {

    private String jsSubmit = null;
    private String jsCancel = null;
    /**
     * Replaced on every open call and never read again in this class; it only carries the inputs
     * into the privileged action.
     */
    WebsignerRequest websignerRequest;
    /**
     * Null until open runs for the first time, so every result getter needs open to have been
     * called first or it throws NullPointerException.
     */
    WebsignerResponse websignerResponse;
    /**
     * Starts as an empty string rather than null, so getFiledata returns "" before anything sets
     * it.
     */
    String filedata = "";
    /**
     * Left at the int default of 0 until setFilestatus is called.
     */
    int filestatus;

    @Override
    public void init() {

        super.init();
        System.out.println("Initializing the Applet");

    }

    /**
     * Runs a single operation chosen by action, with no return value; results arrive only through
     * the getters below. Each call replaces both the request and the response, so values from an
     * earlier call can no longer be read afterwards.
     */
    public void open(String tbsEncDec, String action, String encryptedSymKeys, String certPbKey, String fileName, String certificatetype, String concatenator, boolean enableExpiryCheck, String regexFilterIssuerName, String signaturetype) {

        System.out.println("Process started");

        // The first five arguments go to the constructor, and the remaining options are applied
        // through setters before the action runs.
        websignerRequest = new WebsignerRequest(tbsEncDec, action, encryptedSymKeys, certPbKey, fileName);
        websignerRequest.setEnableExpiryCheck(enableExpiryCheck);
        websignerRequest.setCertificateType(certificatetype);
        websignerRequest.setConcatenator(concatenator);
        websignerRequest.setSignaturetype(signaturetype);

        // A null, empty or whitespace-only filter is never passed on, so the request keeps
        // whatever issuer filter it had by default. For example, "" and "   " are both skipped.
        if (regexFilterIssuerName != null && regexFilterIssuerName.trim().length() > 0) {
            websignerRequest.setRegexFilterIssuerName(regexFilterIssuerName);
        }

        // The response gets a reference to this applet, which links it back to the component that
        // serves the getters.
        websignerResponse = new WebsignerResponse(this);

        WebsignerPrivilegedAction websignerPrivilegedAction = new WebsignerPrivilegedAction(websignerRequest, websignerResponse);

        // doPrivileged runs the action with this code's own permissions even when the call comes
        // from a less-privileged caller such as page script. The return value is ignored because
        // the outcome is stored in websignerResponse.
        AccessController.doPrivileged(websignerPrivilegedAction);

    }

    public void setFiledata(String filedata) {
        this.filedata = filedata;
    }

    public void setFilestatus(int filestatus) {
        this.filestatus = filestatus;
    }

    public String getFiledata() {
        return filedata;
    }

    public int getFilestatus() {
        return filestatus;
    }

    /**
     * Unlike open, this builds the action from the applet itself plus a path and data, and it
     * hands back whatever the action returns instead of storing a response. It does not touch
     * websignerRequest or websignerResponse.
     */
    public Object openfile(String action, String filepath, String filedata) {
        System.out.println("File process started");
        WebsignerPrivilegedAction websignerPrivilegedAction = new WebsignerPrivilegedAction(this, action, filepath, filedata);
        Object status = AccessController.doPrivileged(websignerPrivilegedAction);

        return status;
    }

    /**
     * Each result getter below returns the value from the response unchanged, null included. The
     * null check does not alter the result; it matters only in getGeneratedPublicKey, which also
     * logs.
     */
    public String getGeneratedSignature() {
        if (websignerResponse.getSignature() != null) {
            return websignerResponse.getSignature();
        } else {
            return null;
        }

    }

    public String getEncryptedFile() {
        if (websignerResponse.getEncryptedFileStr() != null) {
            return websignerResponse.getEncryptedFileStr();
        } else {
            return null;
        }
    }

    public String getEncryptedSymKey() {
        if (websignerResponse.getEncryptedSymKey() != null) {
            return websignerResponse.getEncryptedSymKey();
        } else {
            return null;
        }
    }

    /**
     * This is the one getter that prints a console message when the value is missing, so a null
     * public key can be seen in the log.
     */
    public String getGeneratedPublicKey() {

        if (websignerResponse.getPublicKey() != null) {
            return websignerResponse.getPublicKey();
        } else {
            System.out.println("G Cipher.. Public key is null");
            return null;
        }

    }

    public String getCommonNameOfSigner() {
        if (websignerResponse.getCommonName() != null) {
            return websignerResponse.getCommonName();
        } else {
            return null;
        }
    }

    public String getSerialNumberOfSigner() {
        if (websignerResponse.getSerialNumber() != null) {
            return websignerResponse.getSerialNumber();
        } else {
            return null;
        }
    }

    public String getSubjectDNOfSigner() {
        if (websignerResponse.getSubjectDN() != null) {
            return websignerResponse.getSubjectDN();
        } else {
            return null;
        }
    }

    public String getExpiryDateOfSigner() {
        if (websignerResponse.getExpiryDate() != null) {
            return websignerResponse.getExpiryDate();
        } else {
            return null;
        }
    }

    public String getThumbPrint() {
        if (websignerResponse.getThumbPrint() != null) {
            return websignerResponse.getThumbPrint();
        } else {
            return null;
        }
    }

    public String getKeyUsage() {
        if (websignerResponse.getKeyusage() != null) {
            return websignerResponse.getKeyusage();
        } else {
            return null;
        }
    }

    public String getIssuerCommonNameOfSigner() {
        if (websignerResponse.getIssuerCommonName() != null) {
            return websignerResponse.getIssuerCommonName();
        } else {
            return null;
        }
    }

    public String getDecryptedSymKeys() {
        if (websignerResponse.getDecryptedSymKeys() != null) {
            return websignerResponse.getDecryptedSymKeys();
        } else {
            return null;
        }
    }

    public String getDecryptedData() {
        if (websignerResponse.getDecryptedData() != null) {
            return websignerResponse.getDecryptedData();
        } else {
            return null;
        }
    }

    public String getFilePathAsString() {
        if (websignerResponse.getFilePathAsString() != null) {
            return websignerResponse.getFilePathAsString();
        } else {
            return null;
        }
    }

    public String getGeneratedHashFromFile() {
        if (websignerResponse.getHashFromFilePath() != null) {
            return websignerResponse.getHashFromFilePath();
        } else {
            return null;
        }
    }

    public String getGeneratedAsymmetricKey() {
        if (websignerResponse.getgeneratedKey() != null) {
            return websignerResponse.getgeneratedKey();
        } else {
            return null;
        }
    }

    public String getGeneratedStreamFromFile() {
        if (websignerResponse.getStreamFromFilePath() != null) {
            return websignerResponse.getStreamFromFilePath();
        } else {
            return null;
        }
    }

    public String getSizeOfTheFile() {
        if (websignerResponse.getSizeOfTheFile() != null) {
            return websignerResponse.getSizeOfTheFile();
        } else {
            return null;
        }
    }

    /**
     * The two byte-array getters return the arrays the response holds as they are, without any
     * Base64 or string conversion.
     */
    public byte[] getEncryptedBytearray() {
        if (websignerResponse.getEncrypted_fileData() != null) {
            return websignerResponse.getEncrypted_fileData();
        } else {
            return null;
        }
    }

    public byte[] getDecryptedBytearray() {
        if (websignerResponse.getDecrypted_fileData() != null) {
            return websignerResponse.getDecrypted_fileData();
        } else {
            return null;
        }
    }

    /**
     * Reports whether the current moment falls before a fixed cut-off date. It returns false on or
     * after that date and whenever the date cannot be parsed.
     */
    public boolean SimpleDateCheck() {
        boolean isvalid = false;
        try {
            Date date = new Date();
            // The pattern is day/month/year, so "20/07/2016" parses to 20 July 2016 at midnight in
            // the default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String end = "20/07/2016";
            Date enddate = dateFormat.parse(end);
            // before is strict, so any time from midnight of the cut-off day onward yields false.
            // For example, 19/07/2016 23:59 gives true, while 20/07/2016 00:00 gives false.
            if (date.before(enddate)) {
                isvalid = true;
            } else {

                isvalid = false;
            }
        } catch (Exception ex) {
            // Any parsing or other failure is treated as expired, not as valid.
            isvalid = false;
            System.out.println("Error in Date validation");
        }

        return isvalid;
    }

    /* Testing the applet to works as command line */
    public static void main(String[] args) throws FileNotFoundException, IOException {

        // init is called by hand here because no browser is present to start the applet's life
        // cycle.
        WebsignerApplet websignerApplet = new WebsignerApplet();
        websignerApplet.init();
        // action is fixed to a literal, so only the matching documentsign branch below runs.
        // Editing this string selects one of the other sample flows.
        String action = "documentsign";
        String certType = "DS";
        boolean expirychk = true;
        String issuerchk = "";
        String signature_type = "detached";
        if (action.equalsIgnoreCase("encrypt")) {
            FileInputStream fin = new FileInputStream("C:\\Users\\user\\Desktop\\ZIPPED_enc_DATA.txt");
            byte[] findata = new byte[fin.available()];
            fin.read(findata);
            fin.close();
            String toBeSignedFile = new String(findata);
            String fileSize = toBeSignedFile.length() + "";

            // Every branch passes "~" as the concatenator, which matches the separator that joins
            // the parts inside the sample strings of the decrypt_data and asymmetric_decrypt
            // branches.
            websignerApplet.open(toBeSignedFile, action, null, "", "", certType, "~", expirychk, issuerchk, signature_type);
        } else if (action.equalsIgnoreCase("xmlsign")) {
            String xmldata = "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiPz4NCjxFbXBsb3llZXMgeG1sbnM9Imh0dHA6Ly93d3cuZmFjZWJvb2suY29tL211bmlzaGNvb2wiPg0KICA8RW1wbG95ZWUgaWQ9IjFNIj4NCiAgICA8YWdlPjI1PC9hZ2U+DQogICAgPG5hbWU+TVVOSVNIPC9uYW1lPg0KICAgIDxyb2xlPkphdmEgRGV2ZWxvcGVyPC9yb2xlPg0KICAgIDxzYWxhcnk+MTAwMDwvc2FsYXJ5Pg0KICA8L0VtcGxveWVlPg0KICA8RW1wbG95ZWUgaWQ9IjJGIj4NCiAgICA8YWdlPjM0PC9hZ2U+DQogICAgPG5hbWU+TU9OQTwvbmFtZT4NCiAgICA8cm9sZT5NYW5hZ2VyPC9yb2xlPg0KICAgIDxzYWxhcnk+MTAwMDwvc2FsYXJ5Pg0KICA8L0VtcGxveWVlPg0KICA8RW1wbG95ZWUgaWQ9IjNNIj4NCiAgICA8YWdlPjQ1PC9hZ2U+DQogICAgPG5hbWU+REFWRTwvbmFtZT4NCiAgICA8cm9sZT5TdXBwb3J0PC9yb2xlPg0KICAgIDxzYWxhcnk+MTAwMDwvc2FsYXJ5Pg0KICA8L0VtcGxveWVlPg0KPC9FbXBsb3llZXM+DQo=";
            websignerApplet.open(xmldata, action, "", "", "", certType, "~", expirychk, issuerchk, signature_type);
        } else if (action.equalsIgnoreCase("documentsign")) {

            // The whole file is read into memory and turned into a String with the platform's
            // default charset before it is signed.
            FileInputStream fis = new FileInputStream("D:\\files\\sample.txt");

            byte[] tempdata = new byte[fis.available()];

            fis.read(tempdata);

            fis.close();

            String Fdata = new String(tempdata);
            websignerApplet.open(Fdata, action, "", "", "", certType, "~", expirychk, issuerchk, signature_type);

        } else if (action.equalsIgnoreCase("decrypt")) {
            String encFileTotal = "PrY+CLgaIVMDuSJkYc1xeg==", encSKey = "cDd/5NwAb8M6t5VJJSuxQ1Fg5xQhWg237Z1klMeRslbsfF0FozcZeH82VQdvlZdGvfb2WcDEPuJlWGOzg8wuTEGsNE4pXFfkeaO4C/30+SWHFobO/cSqOHG+OSAL5yF716CmWIZtlrBrT8bg9YckGEt9U92BwAuqKigK1jwo7AtbmmThk7ohE0C2xxjseqJn/60c36vhdrHbW5R8rf0CuCtocuPcpxdOVLDTsxZjIBBBJFeaajWK2sKpb0cHgPtvoJpuIFpslP9g7aSM/J1c2SNCvdRsmRDB/jcvUOzKXOVQfxl/xg3PAZH2vdz5xTpevJ5BblsAH87p3XoIusLjMg==";
            websignerApplet.open("test", action, encSKey, "", "", certType, "~", expirychk, issuerchk, signature_type);
        } else if (action.equalsIgnoreCase("decrypt_data")) {
            // In this branch the key goes in the encryptedSymKeys slot and the certificate type is
            // left empty.
            String dec_key = "1b3b34012a1875fec92c892f7249dc0f", enc_data = "K5cSqF68CHp6cXiAU7U2Xg==~izwf0YrDvYcTzRDhIrFwPg==";
            websignerApplet.open(enc_data, action, dec_key, "", "", "", "~", expirychk, issuerchk, signature_type);
        } else if (action.equals("asymmetric_encrypt")) {
            // Here the certificate text is passed as certPbKey and fileName is null, whereas the
            // other branches pass an empty string for fileName.
            String toBeSignedFile = "testing~test~~tt", certPbKey = "MIIF2TCCA8GgAwIBAgIDCJKoMA0GCSqGSIb3DQEBCwUAMIGIMSkwJwYDVQQDEyBlTXVkaHJhIEdlbmVyYWwgQ2xhc3MgSXNzdWluZyBDQTEzMDEGA1UECxMqUmVjb2duaXplZCBGb3JlaWduIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MSYwJAYDVQQKEx1lTXVkaHJhIENvbnN1bWVyIFNlcnZpY2VzIEx0ZDAeFw0xMzAxMjIxMjE2MDdaFw0xNTAxMjIxMjE2MDdaMIGtMQswCQYDVQQGEwJNVTERMA8GA1UECgwIUGVyc29uYWwxETAPBgNVBBEMCDc0MkNVMDAxMRQwEgYDVQQIDAtCbGFjayBSaXZlcjFJMEcGA1UEBRNAMjQzRDBDQkFGRDczNUI4QUVFNzY0MzAwQ0YxNEREMUZGN0I1REIzNTZDQTRFRUI4Qjg2OTg0RDczRDE1NzEzOTEXMBUGA1UEAwwOVGVzdCBsYSBqYW5vbmUwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCyjvexvX7qLmzb++qtxc1T0WiRFguPP+4c8GhPuIRwQFTdcb2/QKiMUjQVom/luo6NJa/m1BElXG/hFnVQ1gpu7HsJG+3GwTwTWedYWiF0oL7pkarTChUkuYJRtLI7cqpcjtpRG8vBMRczSzaSonZ1FDkYXm5dbuuNAovVuXl+KV2gMTPYbvjkONcHqZByhKz9iHM5gBT7XqNuvpYRC8v0e/W1kFrSLNBV91Gtz3biNhJFrSTX4XXaIds7dM84vBjH0LnFkBrnDv6/g2EY3yabOz0UHvwBoGV0cucgyHOHf2zQ86Z1/kZDx2C/oEwDrWtGntM9ZJC3O88ZETKGOwzTAgMBAAGjggEjMIIBHzAdBgNVHSUEFjAUBggrBgEFBQcDBAYIKwYBBQUHAwIwEwYDVR0jBAwwCoAITQ0azmEZFM0wXAYIKwYBBQUHAQEEUDBOMEwGCCsGAQUFBzAChkBodHRwOi8vd3d3LmVtdWRocmEubXUvcmVwb3NpdG9yeS9jYWNlcnRzL2VNdWRocmFHZW5lcmFsQ2xhc3MuY3J0MD4GA1UdHwQ3MDUwM6AxoC+GLWh0dHA6Ly93d3cuZW11ZGhyYS5tdS9yZXBvc2l0b3J5L2NybHMvRUdDLmNybDAdBgNVHQ4EFgQUsgxVmzbs86crSFjAfcfdaLr3ksswDgYDVR0PAQH/BAQDAgXgMBwGA1UdEQQVMBOBEWluZGh1QGVtdWRocmEuY29tMA0GCSqGSIb3DQEBCwUAA4ICAQCI53zU6gDqF4jjM3Ou0Vhby8y882mbAmHW741e9l2WoHOEnPJF6lOiVs68E+nqSboKKf59cZuPoehemiv6iMFJexVbWQqcAw5krrwIu8sx5uznJEfrgI7tS8CI1NzNZJ+mWMHXmEsV4AfrjMi2db3mTvuAl7keiLbusCoC6EG+Qyr8HZxB6ePiZtizhzdZ/RVWWyVh+FrGvySDYY9NnO/LT18Oyvw0fgpo6BpN54hKCNum+ax92VxbbKIYKnGnXYl2+7d+ydUGvmnbnCYCYyangHcos0vJtMd1RTJdf1MHh5JIpOrCFDxHUOCpSy9QREilaFNDKxFoFXL9VIzhqpDbBYf3gsYqHM2AtQZXoASCjLCS26CP3cy624hsLtFxzRoA8Y0zNP4le/epfOE8amwbtp+/ppLIOda/j8nLhakgUNweNt4zZfbSVxyYk87ptzYOSdaf4g0yZIRcUDxpMouLYzKi7HsYkSs6rNwrHNwZlcSPlU1YlQ21pC8c/bDaWytDAB4Ukqdpy8FwDPJwmGoiFK8ZwLHrncf/xt0plYhYQ1g8N+rFAKbdbHo+UvvSV98SuxCRpOycT519hqWIixx4IYXkkXMNDK1zGJxFvYNitSEdO5CdQYalhGj4izFnZgtAgUpegSHZZL2ZhgUKcH7QpaBPaQQK8dPqyd4jvT8uMw==";
            websignerApplet.open(toBeSignedFile, action, "", certPbKey, null, certType, "~", expirychk, issuerchk, signature_type);
        } else if (action.equals("asymmetric_decrypt")) {
            String tbs = "test", encData = "PvnjWGtUFf37Gm6TpNMXW+1lqAwAIApC7aqTNypSaEFKhJR5eC8EMkUx33iw59TgXfBP7xi1h7qmf+89dbs7wDCngps073qiYNhoDxZuqwVottSQm1fGTYLdLSqJkrJLHbNT/dmfO42qkCdvOJCvi7CGegytMJXkuP4YBopRT3xDNXNvnAqEH+x4aozlWmD15YurWTrbR3N4YArhBjM0mAOxDrq78uSmeWq0LKm5h52lhGiqF8/3NrZlfKXJvyG/Q5FGYpTl/FjbpE21iimhv3PA9kQFbHEb5T1k4O21o/a8hOMbCwi80XBW/JKZO8zTcM95HKe15+NQ3znaRaRhcQ==~F6Jo4/xJMSXLcXeuH5fGH+ld321xjAbXkEdoq0uCoYZy6uMCBWD+CuCqv+cXOn/Qg0+CdXNIGVCWfP4JVMhfSzEQGjYg32H16JtTuLvyU0kFtrKTD2zdOgZeFP1Q6pxuXbR+eZUpFAIkPoLtIPalH3BDOConU1+m8Q84fSzFtcuy7QJys824ZYwyOQjQNzmJ9gmayv3R08BJXrGtcO8qbKUzKllswcTM4GJyHq+c1TkSBeG7hhK+sCIKM+H0zM6GEnTosRIUSLz+BktZ5jLUB4VG3iyrJoaBTXJqaA1P/onBAesRk7b8o49W7Q3TizVk+NMPA4YO/F43YLX2//4gSw==";
            websignerApplet.open(tbs, action, encData, "", "", certType, "~", expirychk, issuerchk, signature_type);
        } else if (action.equalsIgnoreCase("othercer")) {
            websignerApplet.open("test", action, null, null, null, "", certType, expirychk, issuerchk, signature_type);

        }

        try {
            // Waits five seconds before reading the result, giving any work set off by open time
            // to finish. If the interruption happens, it is only logged and the code carries on to
            // read the signature.
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            Logger.getLogger(WebsignerApplet.class
                    .getName()).log(Level.SEVERE, null, ex);
        }

        // Prints whatever signature the last open call left in the response, which is null if none
        // was produced.
        System.out.println("Signed data--->" + websignerApplet.getGeneratedSignature());
    }

}
