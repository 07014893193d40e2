/*
 * Returns the SHA-1 digest of a string's UTF-8 bytes as uppercase hex, two characters per byte and
 * 40 characters in all. If either caught exception occurs, it logs the error and returns null.
 */
package app.backup;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Helper {
	public static String sha1(String original) {
		String mdString = null;

		try {
			byte[] originalData = original.getBytes("UTF-8");

			MessageDigest md = MessageDigest.getInstance("SHA-1");

			md.update(originalData, 0, originalData.length);

			byte[] mdbytes = md.digest();

			StringBuilder hashString = new StringBuilder();
			for (byte mdbyte : mdbytes) {
				// %02X keeps leading zeros, so the byte 0x0A gives "0A", not "A".
				hashString.append(String.format("%02X", mdbyte));
			}
			mdString = hashString.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e("Sha1Helper", "SHA1", e);
		} catch (UnsupportedEncodingException e) {
			Log.e("Sha1Helper", "SHA1", e);
		}

		return mdString;
	}
}
