package emas.sign;

import org.apache.commons.codec.DecoderException;

/**
 * Lower-case hex text of bytes and back, as AsymEncDec stores the wrapped key.
 */
public class Hex {

    public static String toHex(byte[] bytes) {
        return org.apache.commons.codec.binary.Hex.encodeHexString(bytes);
    }

    /**
     * Prints the stack trace and returns null when hex has an odd length or a non-hex character.
     */
    public static byte[] toByteArr(String hex) {
        try {
            return org.apache.commons.codec.binary.Hex.decodeHex(hex.toCharArray());
        } catch (DecoderException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
