/*
 * Carries the portal's version name as a final value, passing 0 to the AuthResponse constructor.
 */
package unnamed;

/**
 * A portal's answer to the server check, with the portal's version name ("5.6.0").
 */
public class VersionNameResponse extends AuthResponse<String> {

    private final String versionName;

    public VersionNameResponse(String versionName) {
        super(0);
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }
}
