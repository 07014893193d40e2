package backup;

/** The backup account as AccountPrefs stores it; the password is kept as its SHA-1. */
public class AccountState {
    public String userName;
    public String password;
    public boolean loggedIn;
    public long lastBackupTime;
    public boolean enabled;
    public boolean dataChanged;

    /** An account exists only once the privacy screen was confirmed and the user signed in. */
    public boolean isPrivacyAccepted() {
        return loggedIn;
    }
}
