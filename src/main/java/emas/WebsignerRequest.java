/*
 * Carries one signing request's inputs as plain mutable fields with getters and setters;
 * WebsignerPrivilegedAction reads the action, data, concatenator, key and certificate fields, and
 * may rebuild a fresh instance through the five-argument constructor.
 */
package emas;

public class WebsignerRequest {

		/**
		 * Data parts joined by the concatenator; Base64 for the encrypt action.
		 */
		String tbs;
		String action;
		/**
		 * For decrypt_data this holds the hex AES key, not an RSA-wrapped one.
		 */
		String encryptedSymKeys;
		/**
		 * For the encrypt action this holds a hex AES key to reuse, or null or empty for a new
		 * one.
		 */
		String fileName;
		/**
		 * Base64 of an encoded X.509 certificate whose RSA key is used for encryption.
		 */
		String certPbKey;
		boolean enableExpiryCheck;
		String regexFilterIssuerName;
		boolean enableEncipherCheck;
		String certificateType;
		String fileSize;
		
		byte[] encdata;
	
		/**
		 * Passed to String.split, so it is read as a regular expression.
		 */
		String concatenator;
		String signatureType;
	String certificatexml;
		public String getCertificatexml() {
			return certificatexml;
		}

		public void setCertificatexml(String certificatexml) {
			this.certificatexml = certificatexml;
		}
	
	public WebsignerRequest(){}
	
	public byte[] getenc_Filedata(){
		return this.encdata;
	}
	
	public String getFileSize()
	{
		return fileSize;
	}
	
	public void setFileSize(String fileSize)
	{
		this.fileSize = fileSize;
	}	
	
	public String getCertificateType()
	{
		return certificateType;
	}
	
	public void setCertificateType(String certificateType)
	{
		this.certificateType = certificateType;
	}	

	/**
	 * Both checks stay false and the remaining fields stay null until the caller sets them, as the
	 * rebuild in WebsignerPrivilegedAction does.
	 */
	public WebsignerRequest(String tbs,String action,String encryptedSymKeys,String certPbKey,String fileName)
	{
		this.tbs = tbs;
		this.action=action;
		this.encryptedSymKeys = encryptedSymKeys;
		this.certPbKey = certPbKey;
		this.fileName = fileName;
	}
	
	public String getTbs() 
	{
		return tbs;
	}
	
	public String getRegexFilterIssuerName()
	{
		return regexFilterIssuerName;
	}
	
	public boolean isEnableExpiryCheck() {
		return enableExpiryCheck;
	}

	public void setEnableExpiryCheck(boolean enableExpiryCheck) {
		this.enableExpiryCheck = enableExpiryCheck;
	}
	
	public void setRegexFilterIssuerName(String regexFilterIssuerName)
	{
		this.regexFilterIssuerName = regexFilterIssuerName;
	}
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getCertPbKey() {
		return certPbKey;
	}
	public void setCertPbKey(String certPbKey)

	{
		this.certPbKey = certPbKey;
	}
	public boolean isEnableEncipherCheck()
	{
		return enableEncipherCheck;
	}
	public void setEnableEncipherCheck(boolean enableEncipherCheck)
	{
		this.enableEncipherCheck = enableEncipherCheck;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getEncryptedSymKeys() {
		return encryptedSymKeys;
	}
	public void setEncryptedSymKeys(String encryptedSymKeys) {
		this.encryptedSymKeys = encryptedSymKeys;
	}
	public void setConcatenator(String symbol) {
		this.concatenator=symbol;
	}
	public String getConcatenator() {
		return concatenator;
	}
	public void setSignaturetype(String type) {
		this.signatureType=type;
	}
	public String getSignaturetype() {
		return signatureType;
	}
}
