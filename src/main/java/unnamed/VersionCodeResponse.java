/*
 * Adds an integer version code to the version name carried by the parent response; both are set
 * once in the constructor and read through getters.
 */
package unnamed;

/**
 * A portal's answer to the server check that also gives its version code (the major version the
 * app compares with its own).
 */
public class VersionCodeResponse extends VersionNameResponse {

    private final int versionCode;

    public VersionCodeResponse(String versionName, int versionCode) {
        super(versionName);
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
