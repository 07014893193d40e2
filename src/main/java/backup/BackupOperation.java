package backup;

/** What the account screens are opened for, with the request code of its BackupFragment task. */
public enum BackupOperation {
    BACKUP(10002);

    private final int code;

    BackupOperation(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
