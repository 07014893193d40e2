/*
 * Returns false for null; otherwise reports whether the whole string matches Android's built-in
 * email address pattern.
 */
package period;

import android.util.Patterns;

public class EmailValidator
{
    public static boolean isValidEmail(String email)
    {
        if (email == null)
        {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
