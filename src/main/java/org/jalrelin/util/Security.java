/*
 * Hashes a string with SHA-1 and returns the digest as lowercase hex, two characters per byte,
 * high nibble first.
 */
package org.jalrelin.util;

import java.security.MessageDigest;

public class Security {

    // Returns the SHA-1 digest of the string as lowercase hex.
    public static String SHA1(String str) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        byte[] digest = md.digest(str.getBytes());
        int length = digest.length;
        byte[] out = new byte[2 * length];
        int i = 0;
        for(int loop = 0; loop < length; loop++) {
            // Masking after the shift drops sign-extension bits from the byte-to-int promotion, so
            // byte 0xAB yields 10.
            int v = (digest[loop] >>> 4) & 0xf;
            if (v < 10) {
                out[i++] = (byte) (v + '0');
            } else {
                // Nibbles 10 to 15 map to 'a' through 'f'; 11 becomes 'b'.
                out[i++] = (byte) (v + 'a' - 10);
            }
            v = digest[loop] & 0xf;
            if (v < 10) {
                out[i++] = (byte) (v + '0');
            } else {
                out[i++] = (byte) (v + 'a' - 10);
            }
        }

        return new String(out);
    }
}
