// Stand-in for the app-updater library: the latest version the version server names.
package updater;

public class UpdateInfo {
    private final String latestVersion;
    private final String url;

    public UpdateInfo(String latestVersion, String url) {
        this.latestVersion = latestVersion;
        this.url = url;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getUrl() {
        return url;
    }
}
