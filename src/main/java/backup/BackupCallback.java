/*
 * Receives the outcome of a backup or account operation, with the request code that identifies
 * which operation it was.
 */
package backup;

public interface BackupCallback {
    void onBackupResult(BackupResult backupResult, int requestCode);
}
