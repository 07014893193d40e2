// Stand-in for the app-updater library: why a version check failed.
package updater;

public enum UpdateError {
    /** The version server could not be reached or answered with an error. */
    NETWORK_ERROR,
    /** The server's answer holds no readable version. */
    JSON_ERROR
}
