/*
 * Runs one signing-applet request inside a privileged block, and which constructor built the
 * object decides the work. With a request/response pair, the "encrypt" action AES-encrypts each
 * concatenator-separated Base64 part under one key, which is either new or supplied as hex, and
 * then wraps that key with the RSA key of a Base64 X.509 certificate. The "asymmetric_encrypt"
 * action RSA-encrypts each part directly, "decrypt_data" undoes the AES step with a hex key, and
 * any other action disposes the shared Websigner and builds a new one. With an applet, a file
 * action reads, writes or tests a path under the user's home folder. Results go into the response
 * or come back as run()'s value: a String, 1 or -1, a Websigner, or null.
 */
package emas;

import emas.sign.Asymmetric;
import emas.sign.Websigner;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.PrivilegedAction;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.util.encoders.Base64;


/**
 * Fields below are working state filled in during one run() call; the static websigner is shared
 * by every instance, so each signing call disposes the one left by the call before it.
 */
public class WebsignerPrivilegedAction implements PrivilegedAction{

	private static Websigner websigner = null;
	WebsignerRequest websignerRequest = null;
	WebsignerResponse websignerResponse = null;
        private Cipher encryptCipherAES;
        private byte[] encryptedData;
        /**
         * Starts empty and is only appended to, so an instance should run the encrypt action once;
         * a second run() on the same object would append to the first result.
         */
        private String finalEncdata = "";
	private byte[] encryptedSecKey;
	private String toBeSignedData;
	private String encryptedFileStr;
	private String encryptedSymKey;
	X509Certificate usedcertificate;
        SecretKey secKey = null;
        String newFilepath, newFiledata, newFileaction;
        /**
         * True only for objects built with the request/response constructor; run() uses it to
         * choose between crypto/signing work and the file actions.
         */
        boolean appletAction = true;
        WebsignerApplet parentFrame;
        FileInputStream fis = null;
        String filePath,certificatexml;
	
         private final static Logger logger = Logger.getLogger(WebsignerPrivilegedAction.class.getName());
         
	/**
	 * Leaves appletAction true, so run() takes the request-driven branch and the file-action
	 * fields stay null.
	 */
	public WebsignerPrivilegedAction(WebsignerRequest websignerRequest, WebsignerResponse websignerResponse)
	{
		this.websignerRequest = websignerRequest;
		this.websignerResponse = websignerResponse;
	}
        
        /**
         * Clears appletAction so run() dispatches on action alone; websignerRequest and
         * websignerResponse stay null, so this object must never reach the request branch.
         */
        public WebsignerPrivilegedAction(WebsignerApplet parentFrame, String action, String filepath, String fileData) {
            this.parentFrame = parentFrame;
            this.appletAction = false;
            this.newFilepath = filepath;
            this.newFiledata = fileData;
            this.newFileaction = action;
	}
        
	@Override
	public Object run()
	{
            if(appletAction) {
		// Actions match case-insensitively; a null action throws NullPointerException out of run()
		// before any branch is chosen.
		if(websignerRequest.getAction().equalsIgnoreCase("encrypt") || websignerRequest.getAction().equalsIgnoreCase("asymmetric_encrypt") ||  websignerRequest.getAction().equalsIgnoreCase("decrypt_data")) 
		{
			if(websignerRequest.getAction().equalsIgnoreCase("encrypt"))
			{
                                String concatenator = null;
				String encryptedSecretKeyStr = null;
                                String encryptedDataStr = null;
				try
				{ 
                                    // In this branch the request's file name carries a hex AES key
                                    // to reuse; null or empty means a fresh key is generated.
                                    String generatedKey= websignerRequest.getFileName();
                                    // The IV is taken from bytes 16 to 31 of this array, and
                                    // decrypt_data builds it the same way, so both places must
                                    // change together or decryption fails.
                                    byte [] key=asByte("examplesigningplaceholderkeys.examplesigningplaceholderkeys.examplesigningplaceholderkeys.");
                                    if( key.length < 32 ){
                                        System.out.println("Key too short");
                                    }
                                    try {
                                        if( (generatedKey == null) || (generatedKey != null  && generatedKey.isEmpty() == true)){
                                            System.out.println("Key generation - New instance of keys are generated.");
                                            KeyGenerator kgen = KeyGenerator.getInstance("AES");
                                            // A new key is 128 bits, so the hex sent back through
                                            // setgeneratedKey is 32 characters.
                                            kgen.init(128);
                                            secKey = kgen.generateKey();
                                        }else{
                                            System.out.println("Key generation - Keys are already generated for this instance.");
                                            byte[] temp_key;
                                            // Two hex characters per byte, so 32 characters give a
                                            // 16-byte AES-128 key; a length that is not a valid
                                            // AES key size makes init throw, and the catch returns
                                            // null.
                                            temp_key = Hex.decodeHex( generatedKey.toCharArray());
                                            secKey = new SecretKeySpec(temp_key, "AES");
                                        }

                                        // Needs key to hold at least 32 bytes; a shorter array
                                        // throws here and run() returns null with no response
                                        // fields set.
                                        IvParameterSpec ivParamSpec = new IvParameterSpec(key, 16, 16);
                                        encryptCipherAES = Cipher.getInstance("AES/CBC/PKCS5Padding");
                                        encryptCipherAES.init(Cipher.ENCRYPT_MODE, secKey, ivParamSpec);

                                        concatenator=websignerRequest.getConcatenator();
                                        // String.split treats the concatenator as a regular
                                        // expression and drops trailing empty parts; for "a~~b"
                                        // with "~" the parts are "a", "" and "b", and the output
                                        // keeps the empty slot as "encA~~encB".
                                        String [] tbs= websignerRequest.getTbs().split(concatenator);
                                        String encoded="";
                                        byte [] decodedTBS=null;
                                        for(int i=0;i<tbs.length;i++){
                                            if(!tbs[i].isEmpty()){
                                                    decodedTBS = Base64.decode(tbs[i]);
                                                    // doFinal returns the cipher to its initialised
                                                    // state, so every part is encrypted independently
                                                    // and decrypt_data can decrypt each part on its own.
                                                    encryptedData = encryptCipherAES.doFinal(decodedTBS);
                                                    encoded = new String(Base64.encode(encryptedData));

                                            } else {
                                                    encoded="";
                                            }
                                            // A separator goes after every part but the last, so
                                            // the output has as many parts as the split input.
                                            if(i!=(tbs.length-1)){
                                                     finalEncdata=finalEncdata+encoded+concatenator;
                                            }else{
                                                     finalEncdata=finalEncdata+encoded;
                                            }
                                        }	    	     	
                                    }catch(Exception e){
                                        e.printStackTrace();
                                        return null;
                                    }

                                    encryptedDataStr = finalEncdata;
                                    // The key is returned as hex, which is the same form the
                                    // file-name input accepts and decrypt_data expects.
                                    websignerResponse.setgeneratedKey(Hex.encodeHexString(secKey.getEncoded()));
                                    
                                    // ~~~~~~~ RSA Cipher ~~~~~~~ RSA encryption - programmatically ~~~~~~~~~~~~~~~
					
                                    Cipher encryptCipherRSA = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                                    RSAPublicKey rsaPbKey = null;                     
                                    PublicKey publicKey = null;
                                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");  
                                    InputStream in = null;
                                    // The certificate arrives Base64-encoded; CertificateFactory
                                    // parses the decoded bytes, and a non-RSA key fails the cast
                                    // at the next step, which the outer catch turns into null.
                                    byte [] bytevalue=Base64.decode(websignerRequest.getCertPbKey());
                                    in = new ByteArrayInputStream(bytevalue); 
                                    Certificate certificate = certificateFactory.generateCertificate(in);
                                    usedcertificate = (X509Certificate)certificate;
                                    publicKey = certificate.getPublicKey();
                                    rsaPbKey = (RSAPublicKey) publicKey;
                                    encryptCipherRSA.init(Cipher.ENCRYPT_MODE, rsaPbKey);
                                    // Only the raw AES key bytes are RSA-wrapped with PKCS#1
                                    // padding; the data itself never goes through RSA here.
                                    encryptedSecKey = encryptCipherRSA.doFinal(secKey.getEncoded());
                                   
                                    encryptedSecretKeyStr = new String(Base64.encode(encryptedSecKey));
			
                                    // Base64 output never contains '~', so the last '~' always
                                    // separates the encrypted data from the wrapped key, even when
                                    // the concatenator is also '~'.
                                    toBeSignedData=encryptedDataStr+"~"+encryptedSecretKeyStr;
                                    // ~~~~~~~ THE END ~~~~~~~ RSA encryption - programmatically ~~~~~~~~~~~~~~~
                                }
                            catch(Exception e) 
                                { 
                                    logger.log(Level.SEVERE,"ENCSYM", e);
                                    e.printStackTrace();
                                    return null;
                                }	
                                encryptedFileStr   = encryptedDataStr; 
                                encryptedSymKey = encryptedSecretKeyStr; 
	            
				// BigInteger.toByteArray is two's complement, so a serial whose top bit is set
				// gains a leading zero byte; for example serial 128 becomes "0080".
				String serialNumber=Hex.encodeHexString(usedcertificate.getSerialNumber().toByteArray());
				String subDN=usedcertificate.getSubjectDN().getName();
				X509Name subjectName= new X509Name(usedcertificate.getSubjectDN().getName());
				// Takes the first CN value of the subject, or a fixed message when the subject has
				// none.
				String commonName = subjectName.getValues(X509Name.CN).size()>0 ? subjectName.getValues(X509Name.CN).get(0).toString() : "Could not be retrieved";
				// Formatted in the JVM's default locale and time zone, so the text differs between
				// machines.
				String expdate = java.text.DateFormat.getDateTimeInstance().format(usedcertificate.getNotAfter()); 	
				String keyUsage = getKeyusage(usedcertificate.getKeyUsage()); 
				String thumprint = getThumbPrint(usedcertificate);
	            
				websignerResponse.setCommonName(commonName);
				websignerResponse.setSerialNumber(serialNumber);
				websignerResponse.setSubjectDN(subDN);
				websignerResponse.setExpiryDate(expdate);
				websignerResponse.setKeyusage(keyUsage);
				websignerResponse.setThumbPrint(thumprint);
	            
	            
				websignerResponse.setEncryptedSymKey(encryptedSymKey);
				websignerResponse.setEncryptedFileStr(encryptedFileStr);
				websignerResponse.setToBeSignedData(toBeSignedData);	
	            
				// For Debug Purpose
				System.out.println("~~~~~~~~~ End of sign&encrypt ~~~~~~~~~~");		
                        
			} 
			else if(websignerRequest.getAction().equalsIgnoreCase("asymmetric_encrypt"))
			{
                            
                                String concatenator = null;
				String encryptedDataStr ="";
				try
				{ 
                                    Cipher encryptCipherRSA = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                                    RSAPublicKey rsaPbKey = null;                     
                                    PublicKey publicKey = null;
                                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");  
                                    InputStream in = null;
                                    byte [] bytevalue=Base64.decode(websignerRequest.getCertPbKey());
                                    in = new ByteArrayInputStream(bytevalue); 
                                    Certificate certificate = certificateFactory.generateCertificate(in);
                                    usedcertificate = (X509Certificate)certificate;
                                    publicKey = certificate.getPublicKey();
                                    rsaPbKey = (RSAPublicKey) publicKey;
                                    concatenator=websignerRequest.getConcatenator();
                                    String [] tbs= websignerRequest.getTbs().split(concatenator);

                                    for(int i=0;i<tbs.length;i++){
                                        String encryptedDatatemp;
                                    	if(!tbs[i].isEmpty()){	
                                            // Unlike the encrypt branch, parts are passed to
                                            // Asymmetric as they are, with no Base64 decoding; one
                                            // failed part aborts the whole action, and the message
                                            // names its index.
                                            encryptedDatatemp=new Asymmetric().encrypt(rsaPbKey,tbs[i]);
                                            if(encryptedDatatemp == null){
                                                throw new Exception("Part "+i+" could not be encrypted");
                                            }
                                        } else {
                                            encryptedDatatemp="";
                                        }

                                        if(i!=(tbs.length-1)){
                                            encryptedDataStr=encryptedDataStr+encryptedDatatemp+concatenator;
                                        }else{
                                            encryptedDataStr=encryptedDataStr+encryptedDatatemp;
                                        }
                                    }	    	
                                }
                                catch(Exception e) 
                                { 
                                    logger.log(Level.SEVERE,"ASYENC", e);
                                    e.printStackTrace();
                                    return null;
                                }	
                                // This branch sets no generated key, wrapped key or to-be-signed
                                // data, only the encrypted string and certificate details.
                                encryptedFileStr   = encryptedDataStr; 
	            
				String serialNumber=Hex.encodeHexString(usedcertificate.getSerialNumber().toByteArray());
				String subDN=usedcertificate.getSubjectDN().getName();
				X509Name subjectName= new X509Name(usedcertificate.getSubjectDN().getName());
				String commonName = subjectName.getValues(X509Name.CN).size()>0 ? subjectName.getValues(X509Name.CN).get(0).toString() : "Could not be retrieved";
				String expdate = java.text.DateFormat.getDateTimeInstance().format(usedcertificate.getNotAfter()); 	
				String keyUsage = getKeyusage(usedcertificate.getKeyUsage()); 
				String thumprint = getThumbPrint(usedcertificate);

				websignerResponse.setCommonName(commonName);
				websignerResponse.setSerialNumber(serialNumber);
				websignerResponse.setSubjectDN(subDN);
				websignerResponse.setExpiryDate(expdate);
				websignerResponse.setKeyusage(keyUsage);
				websignerResponse.setThumbPrint(thumprint);
	        		
				websignerResponse.setEncryptedFileStr(encryptedFileStr);
                   	
				// For Debug Purpose
				System.out.println("~~~~~~~~~ End of sign & asymmetric encrypt ~~~~~~~~~~");		
	            
			}
			else if(websignerRequest.getAction().equalsIgnoreCase("decrypt_data"))
			{
                            
                            String enc_data= websignerRequest.getTbs();
                            // Holds the hex AES key that the encrypt branch returned through
                            // setgeneratedKey, not an RSA-wrapped key.
                            String dec_key= websignerRequest.getEncryptedSymKeys();
                            String concatenator = websignerRequest.getConcatenator();
                            String data = "";
                            byte [] decBytes = null;
                            SecretKey secKey;
                            try{
                                secKey = new SecretKeySpec(Hex.decodeHex(dec_key.toCharArray()), "AES");
                                byte [] key=asByte("examplesigningplaceholderkeys.examplesigningplaceholderkeys.examplesigningplaceholderkeys.");
                                IvParameterSpec ivParamSpec = new IvParameterSpec(key, 16, 16);
                                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                                cipher.init(Cipher.DECRYPT_MODE, secKey, ivParamSpec);
                                String [] tbs= enc_data.split(concatenator);
                                // The logger is static and shared, so this raises its level for
                                // the rest of the JVM; the FINE record still appears only if a
                                // handler accepts FINE.
                                logger.setLevel(Level.ALL);
                                logger.log(Level.FINE,"decrypting");
                                String tempdata="";
                                for(int i=0;i<tbs.length;i++){
                                    if(!tbs[i].isEmpty()){
                                        decBytes = cipher.doFinal(Base64.decode(tbs[i]));
                                        // Bytes become text in the platform default charset, so
                                        // non-ASCII plaintext decodes correctly only where the
                                        // charset matches the one the data was written in.
                                        tempdata=new String(decBytes);
                                    } else {
                                        tempdata="";
                                    }
                                    if(i!=(tbs.length-1)){
                                             data=data+tempdata+concatenator;
                                    }else{
                                             data=data+tempdata;
                                    }
                                }
                            }
                            catch(Exception e) { 
                                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, e);
                                e.printStackTrace();
                                return null;
                            }

                            websignerResponse.setDecryptedData(data);
			} 
			// All three crypto actions return null; callers read their results from the response
			// object only.
			return null;			
		}
		else 
		{
			// Disposes the previous call's Websigner before replacing it, so at most one is open
			// through this static field.
			if(websigner!=null)
			{
                                System.out.println("websigner is not null.. disposing");
				websigner.dispose();
			}
	        
			try{
				String tbs = websignerRequest.getTbs();
				String action = websignerRequest.getAction();
				String encryptedSymKeys = websignerRequest.getEncryptedSymKeys();
				String certPbKey = websignerRequest.getCertPbKey();
				String fileName = websignerRequest.getFileName();
				String certType = websignerRequest.getCertificateType();
		        String issuerName = websignerRequest.getRegexFilterIssuerName();
                                
				System.out.println("Action : "+action);
				// A null tbs throws here; the catch only prints it, and the method then returns
				// whatever websigner holds, which is the earlier instance or null.
				System.out.println("TBS length : "+tbs.length());
				
				String toBeSignedFile = null;
		        
				boolean tempExpCheck = websignerRequest.isEnableExpiryCheck();
				boolean tempEncCheck = websignerRequest.isEnableEncipherCheck();
				String concatenator = websignerRequest.getConcatenator();
				String signatureType = websignerRequest.getSignaturetype();
		        
		
		            byte[] pkcs7bytes=null;
		        	
		            // For "encryption", a tbs that looks like a path, such as one containing "/"
		            // or "\\", leaves toBeSignedFile null, so the new request carries no data to
		            // sign.
		            if(action!=null && action.equals("encryption"))
		            {
		            	// file paths are not taken over as data to be signed
		            	if(!(tbs.contains(":/") || tbs.contains(":\\") || tbs.contains("/") || tbs.contains("\\")))
		            	{
		            		toBeSignedFile = tbs;
		            	}
		            }
		            else
		            {
		            	toBeSignedFile = tbs;
		            }
		        	
		            
		        	// Only the values copied here reach the new Websigner; other fields of the old
		        	// request, such as fileSize or certificatexml, are not carried over.
		        	websignerRequest = new WebsignerRequest(toBeSignedFile,action,encryptedSymKeys,certPbKey,fileName);
		        	websignerRequest.setEnableExpiryCheck(tempExpCheck);
		        	websignerRequest.setEnableEncipherCheck(tempEncCheck);
		        	websignerRequest.setConcatenator(concatenator);
		        	websignerRequest.setSignaturetype(signatureType);
	        
	                websignerRequest.setCertificateType(certType);
	                websignerRequest.setRegexFilterIssuerName(issuerName);
	                // Stored in the static field so the next call can dispose it.
	                websigner=new Websigner(websignerRequest,websignerResponse);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			return websigner;
			}
            }else {
                // File actions match case-insensitively; a null action throws NullPointerException
                // out of run().
                if(newFileaction.equalsIgnoreCase("readfile")){
                    String path = System.getProperty("user.home");
                    System.out.println("User home path - "+ path);
                    try{
                        File custompath = resolveInFolder(path, newFilepath);
                        System.out.println(custompath);
                        FileInputStream fis = new FileInputStream(custompath);
                        //Extraction of bytes
                        byte[] data;
                        try {
                            data = new byte[fis.available()];
                            fis.read(data);
                        } finally {
                            fis.close();
                        }
                        //Pass back to the Applet
                        parentFrame.setFilestatus(1);
                        // Success returns a String but failure returns Integer -1, so callers must
                        // check the type of the result.
                        return new String(data);
                   }catch(Exception ex){
                        System.out.println("Error - "+ ex.getLocalizedMessage());
                        return -1;
                   }
                }else if(newFileaction.equalsIgnoreCase("writefile")){
                    String path = System.getProperty("user.home");
                    System.out.println("User home path - "+ path);
                    try{
                        File custompath = resolveInFolder(path, newFilepath);
                        String finalpath = custompath.getAbsoluteFile().getParent();
                        System.out.println(finalpath);
                        // mkdirs returns false when the folders already exist, which is not
                        // treated as an error; the write goes ahead either way.
                        boolean mkdir = new File(finalpath).mkdirs();
                        System.out.println("Folder creation status - "+mkdir);
                        //Writing the String data to the file
                        FileOutputStream fos = new FileOutputStream(custompath);
                        try {
                            // Overwrites any existing file, and the text is encoded in the
                            // platform default charset.
                            fos.write(newFiledata.getBytes());
                        } finally {
                            fos.close();
                        }
                        return 1;
                    }catch(Exception ex){
                        System.out.println("Error - "+ ex.getLocalizedMessage());
                        return -1;
                    }
                }else if(newFileaction.equalsIgnoreCase("fileexists")){
                    String path = System.getProperty("user.home");
                    System.out.println("User home path - "+ path);
                    try{
                        File custompath = resolveInFolder(path, newFilepath);
                        System.out.println(custompath);
                        // A path rejected by resolveInFolder also yields -1, so -1 does not tell a
                        // missing file apart from a refused path.
                        if(custompath.exists()){
                            return 1;
                        }else{
                            return -1;
                        }
                    }catch(Exception ex){
                        System.out.println("Error - "+ ex.getLocalizedMessage());
                        return -1;
                    }
                } else if(certificatexml !=null && (certificatexml.equalsIgnoreCase("fsign") || certificatexml.equalsIgnoreCase("xmlsign")))
                {
                    if(filePath.startsWith("http:/")){
                        System.out.println("Reading file from http url");
                        ObjectInputStream inputFromApplet = null;
                        URL url = null;
                        URLConnection uc = null;
                        byte[] data = null;

                     try {
                        url = new URL(filePath);
                        uc = url.openConnection();
                        String contentType = uc.getContentType();
                        int contentLength = uc.getContentLength();
                        // Rejects text content types and an unknown length (-1), because the
                        // buffer below is sized from the declared length.
                        if (contentType.startsWith("text/") || contentLength == -1 ) {
                          throw new IOException("This is not a binary file.");
                        }
                        InputStream raw = uc.getInputStream();
                        InputStream in = new BufferedInputStream(raw);
                        data = new byte[contentLength];
                        int bytesRead = 0;
                        int offset = 0;
                        // read may return fewer bytes than asked, so offset advances by each
                        // count; end of stream stops early, and the check after the loop reports
                        // the shortfall.
                        while (offset < contentLength) {
                          bytesRead = in.read(data, offset, data.length - offset);
                          if (bytesRead == -1){
                            break;
                          }
                          offset += bytesRead;
                        }
                        in.close();
                        if (offset != contentLength) {
                          throw new IOException("Only read " + offset
                           + " bytes; Expected " + contentLength + " bytes");
                        }
                      }
                      catch (Exception e) {
                            e.printStackTrace();
                            // Failures are shown in a dialog, and the current shared websigner is
                            // returned instead of data.
                            JOptionPane.showMessageDialog(null, "Error in reading http file", "CICPSigner",JOptionPane.ERROR_MESSAGE);
                            return websigner;
                        }finally{
                            try {
                                inputFromApplet.close();
                                inputFromApplet = null;
                                data = null;
                                uc = null;
                            } catch (Exception e) { }

                        }
                        }else{
                            JOptionPane.showMessageDialog(null, "File url is not valid", "CICPSigner",JOptionPane.ERROR_MESSAGE);
                            return websigner;

                        }
                }
        }
	// Reached by the request branch's fall-through and by file actions that match no name.
	return null;
	}

    /**
     * Joins base and relative with no separator, so relative should start with one: "/notes/a.txt"
     * under "/home/u" gives "/home/u/notes/a.txt", while "notes" gives "/home/unotes", which is
     * rejected. Canonical paths resolve ".." and links, and the trailing separator in the prefix
     * stops "/home/u2" from matching "/home/u". The file is returned as built, not canonicalised.
     */
    private static File resolveInFolder(String base, String relative) throws IOException {
        File file = new File(base + relative);
        String basePath = new File(base).getCanonicalPath();
        String resolvedPath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!resolvedPath.equals(basePath) && !resolvedPath.startsWith(prefix)) {
            throw new IOException("Path is outside the user home folder");
        }
        return file;
    }

    /**
     * Reads two characters per byte, high nibble first, and a character outside 0-9, a-f or A-F
     * counts as 0; for example "1f" gives 31. An odd length throws at charAt(i+1) on the last
     * pair.
     */
    private static byte[] asByte(String s) {
        int len = s.length();
        byte[] b = new byte[len / 2];
        for (int i=0, j=0; i<len; i+=2, j++){
            char ch = s.charAt(i);
            int h = 0;
            if(ch >='0' && ch<='9') {
                h = ch - '0';
            } else if(ch>='a' && ch<='f') {
                h = ch - 'a' + 10;
            } else if(ch>='A' && ch<='F') {
                h = ch - 'A' + 10;
            }
            ch = s.charAt(i+1);
            int l = 0;
            if(ch >='0' && ch<='9') {
                l = ch - '0';
            } else if(ch>='a' && ch<='f') {
                l = ch - 'a' + 10;
            } else if(ch>='A' && ch<='F') {
                l = ch - 'A' + 10;
            }
            b[j] = (byte)((h << 4) | l);
        }
        return b;
    }

	/**
	 * SHA-1 over the DER encoding, giving 40 lowercase hex characters; any failure is printed and
	 * null is returned.
	 */
	public static String getThumbPrint(X509Certificate cert) { 
	        try { 
	            MessageDigest md = MessageDigest.getInstance("SHA-1"); 
	            byte[] der = cert.getEncoded(); 
	            md.update(der); 
	            byte[] digest = md.digest(); 
	            return hexify(digest); 
	        }
	        catch (Exception ex) { 
	        	ex.printStackTrace();
	            return null; 
	        } 
	    } 

	    public static String hexify (byte bytes[]) { 
	        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'}; 
	        StringBuffer buf = new StringBuffer(bytes.length * 2); 
	        for (int i = 0; i < bytes.length; ++i) { 
	            // Masking before the shift avoids sign extension, so byte -1 (0xFF) becomes "ff";
	            // an empty array gives "".
	            buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]); 
	            buf.append(hexDigits[bytes[i] & 0x0f]); 
	        } 
	        return buf.toString(); 
	    }

	/**
	 * Indices follow X509Certificate.getKeyUsage: 0 digitalSignature, 1 nonRepudiation, 2
	 * keyEncipherment, 3 dataEncipherment. Later checks overwrite earlier ones, so
	 * [true,false,true,false] yields "Encryption,DigitalSignature".
	 */
	public static String getKeyusage(boolean [] keyUsage)
	{
		String keyusage="";
	
		// certificates without a key usage extension have none
		if(keyUsage == null)
			return keyusage;
	
		if(keyUsage[2] || keyUsage[3])			
			keyusage = "Encryption";
		
		if(keyUsage[0] || keyUsage[1])
			keyusage = "DigitalSignature";   
		
		if(((keyUsage[2] || keyUsage[3]) && (keyUsage[0] || keyUsage[1])) )
			keyusage = "Encryption,DigitalSignature";
		
		
		return keyusage;			
	}
}
