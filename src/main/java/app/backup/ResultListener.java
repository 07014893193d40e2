/*
 * Callback through which BackupFragment hands a finished operation's BackupResult and request code
 * to its host activity.
 */
package app.backup;

public interface ResultListener {
	void onResult(BackupResult result, int requestCode);
}
