package emas.sign;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The SHA-1 of a text, as lower-case hex.
 */
public class EncryptionHash {

    /**
     * Hashes the text's UTF-8 bytes, as sha1Hex(String) does.
     */
    public String Encrypt(String text) {
        return DigestUtils.sha1Hex(text);
    }
}
