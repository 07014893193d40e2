/*
 * Collects the names of the device's accounts whose type is com.google through AccountManager, and
 * picks the first of them as the primary one, or null when there are none.
 */
package app.period;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;

/**
 * Helper class for dealing with account related operations.
 */
public abstract class AccountUtils {
    public static ArrayList getGoogleAccounts(Context context) {
        ArrayList<String> accountList = new ArrayList<String>(1);
        try {
            AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            Account[] list = manager.getAccounts();

            for (Account account : list) {
                // The type check ignores case; each matching account adds only its name.
                if (account.type.equalsIgnoreCase("com.google")) {
                    accountList.add(account.name);
                }
            }
        } catch(SecurityException e) {
        }
        // If the account query throws SecurityException, the returned list is empty.
        return accountList;
    }

    public static String getPrimaryGoogleAccount(Context context) {
        ArrayList<String> list = getGoogleAccounts(context);
        String accountName = null;
        // The first name in AccountManager's order counts as primary.
        if(list.size() > 0) {
            accountName = list.get(0);
        }
        return accountName;
    }
}
