/*
 * Collects the names of accounts of type "com.google" from the system AccountManager.
 * getPrimaryGoogleAccount takes the first of that list, or null when the list is empty.
 */
package period;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;

public class GoogleAccounts {

    public static ArrayList<String> getGoogleAccounts(Context context) {
        final AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] accounts;
        ArrayList<String> emailList = new ArrayList<String>(1);
        // A SecurityException from getAccounts is swallowed, so callers get an empty list instead
        // of an exception.
        try {
            accounts = manager.getAccounts();
            for (Account account : accounts) {
                if (account.type.equalsIgnoreCase("com.google")) {
                    emailList.add(account.name);
                }
            }
        } catch (SecurityException ignored) {

        }


        return emailList;
    }

    public static String getPrimaryGoogleAccount(Context context) {
        String result = null;
        ArrayList<String> accounts = getGoogleAccounts(context);
        int size = accounts.size();
        if (size > 0) {
            // Index 0 is whichever matching account the AccountManager listed first.
            result = accounts.get(0);
        }
        return result;
    }

}
