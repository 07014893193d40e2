// Stand-in for the app-updater library: where an update is looked up and where it is installed
// from.
package updater;

public enum UpdateSource {
    JSON, GOOGLE_PLAY
}
