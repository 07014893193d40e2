/*
 * Tests a whole string against Android's email address pattern; null is invalid.
 */
package app.period;

import android.util.Patterns;

public abstract class EmailValidator {

    public static boolean isValidEmail(String s) {
        if (s == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(s).matches();
        }
    }
}
