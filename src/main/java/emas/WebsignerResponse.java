/*
 * Holds the results of certificate lookup, signing, encryption and file handling for one request,
 * bound to the WebsignerApplet given to the constructor. Every field starts null and is filled by
 * a plain setter with no checks, so a getter returns null for any step that has not stored a
 * value. The applet has a getter but no setter. The fields are package-private, so code in the
 * emas package can also read or write them directly without the accessors.
 */
package emas;

public class WebsignerResponse {
    /**
     * Set only by the constructor here; getApplet returns this same reference.
     */
    WebsignerApplet applet;
    /**
     * Certificate details, crypto outputs and the data to sign, all kept as strings, each with its
     * own getter and setter pair below.
     */
    String signature, commonName, serialNumber, subjectDN, expiryDate,
            issuerCommonName, cipherOutput, decryptedData, publicKey, encryptedSymKey,
            encryptedFileStr,toBeSignedData;
    String decryptedSymKeys;
    String filePathAsString,hashFromFilePath,streamFromFilePath,sizeOfTheFile;
    /**
     * The only binary fields; their setters store the caller's array itself, so later changes to
     * that array show through the getters.
     */
    byte[] enc_fileData;
    byte[] dec_fileData;
    /**
     * Read and written through getgeneratedKey and setgeneratedKey, whose lowercase spelling
     * differs from the other accessors.
     */
    String generatedKey;
    
    /**
     * Accessed through getKeyusage/setKeyusage and getThumbPrint/setThumbPrint.
     */
    String keyUsage,thumbPrint;
    String signtype,certificatexml;
    

    public String getCertificatexml() {
        return certificatexml;
    }

    public void setCertificatexml(String certificatexml) {
        this.certificatexml = certificatexml;
    }

    
    public String getSigntype() {
        return signtype;
    }

    public void setSigntype(String signtype) {
        this.signtype = signtype;
    }

    
    
    public String getSizeOfTheFile() {
        return sizeOfTheFile;
    }

    public void setSizeOfTheFile(String sizeOfTheFile) {
        this.sizeOfTheFile = sizeOfTheFile;
    }

    public String getStreamFromFilePath() {
        return streamFromFilePath;
    }

    public void setStreamFromFilePath(String streamFromFilePath) {
        this.streamFromFilePath = streamFromFilePath;
    }

    public String getHashFromFilePath() {
        return hashFromFilePath;
    }

    public void setHashFromFilePath(String hashFromFilePath) {
        this.hashFromFilePath = hashFromFilePath;
    }

    public String getFilePathAsString() {
        return filePathAsString;
    }

    public void setFilePathAsString(String filePathAsString) {
        this.filePathAsString = filePathAsString;
    }

    public String getDecryptedSymKeys() {
        return decryptedSymKeys;
    }

    public void setDecryptedSymKeys(String decryptedSymKeys) {
        this.decryptedSymKeys = decryptedSymKeys;
    }

    public String getEncryptedFileStr() {
        return encryptedFileStr;
    }

    public void setEncryptedFileStr(String encryptedFileStr) {
        this.encryptedFileStr = encryptedFileStr;
    }

    public String getEncryptedSymKey() {
        return encryptedSymKey;
    }

    public void setEncryptedSymKey(String encryptedSymKey) {
        this.encryptedSymKey = encryptedSymKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getCipherOutput() {
        return cipherOutput;
    }

    public void setCipherOutput(String cipherOutput) {
        this.cipherOutput = cipherOutput;
    }

    public String getIssuerCommonName() {
        return issuerCommonName;
    }

    public void setIssuerCommonName(String issuerCommonName) {
        this.issuerCommonName = issuerCommonName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The only constructor, so every response is bound to an applet; a null applet is simply
     * stored, and getApplet then returns null.
     */
    public WebsignerResponse(WebsignerApplet applet) {
        this.applet = applet;
    }

    public WebsignerApplet getApplet() {
        return applet;
    }

    public String getDecryptedData() {
        return decryptedData;
    }

    public void setDecryptedData(String decryptedData) {
        this.decryptedData = decryptedData;
    }

    public String getToBeSignedData() {
        return toBeSignedData;
    }

    public void setToBeSignedData(String toBeSignedData) {
        this.toBeSignedData = toBeSignedData;
    }

    public void setEncrypted_fileData(byte[] content)
    {
        enc_fileData=content;
    }
    public byte[] getEncrypted_fileData()
    {
        return enc_fileData;
    }
    public void setDecrypted_fileData(byte[] content)
    {
        dec_fileData=content;
    }
    public byte[] getDecrypted_fileData()
    {
        return dec_fileData;
    }
    public String getgeneratedKey()
    {
        return generatedKey;
    }
    public void setgeneratedKey(String key)
    {
        generatedKey=key;
    }
    
    /**
     * The accessor spells it keyusage, so JavaBeans introspection sees a property named keyusage
     * rather than keyUsage.
     */
    public String getKeyusage() {
		return keyUsage;
	}

	public void setKeyusage(String keyusage) {
		keyUsage = keyusage;
	}

	public String getThumbPrint() {
		return thumbPrint;
	}

	public void setThumbPrint(String tprint) {
		thumbPrint = tprint;
	}
}
