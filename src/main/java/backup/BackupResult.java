package backup;

/** Outcome of a call to the sync server. */
public enum BackupResult {
    SUCCESS,
    NETWORK_ERROR,
    AUTH_FAILED,
    ACCOUNT_USED,
    NO_ACCOUNT,
    NO_BACKUP_DATA,
    DATABASE_ERROR
}
