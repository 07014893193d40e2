/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 uppercase hex
 * digits. Each byte is formatted unsigned, so -1 becomes "FF" and 10 becomes "0A". If the
 * algorithm or encoding is unavailable, it logs the error and returns null.
 */
package backup;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Sha1Helper {
    public static String sha1(String input) {
        String result = null;
        String tag = "Sha1Helper";
        try {
            byte[] bytes = input.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(bytes, 0, bytes.length);
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", new Object[]{Byte.valueOf(b)}));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(tag, "SHA1", e);
        } catch (UnsupportedEncodingException e2) {
            Log.e(tag, "SHA1", e2);
        }
        return result;
    }
}
