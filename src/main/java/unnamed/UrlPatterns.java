/*
 * WEB_URL and PROXY_ADDRESS are built from the shared HOST and PORT fragments, so a change to
 * either fragment changes both patterns. Both compile once, when the class loads.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Address patterns for whole-string matching. A host is a domain name with a top-level domain,
 * an IPv4 address or localhost.
 */
public final class UrlPatterns {

    private static final String HOST = "(?:localhost"
            + "|(?:(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)"
            + "|(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z](?:[a-z0-9-]{0,61}[a-z0-9])?)";

    /**
     * Allows ports 1 to 65535 and rejects 0 and leading zeros. Example: 65536 fails, since 6553
     * must be followed by 0 to 5. PROXY_ADDRESS requires this fragment, so a bare host is not a
     * proxy address.
     */
    private static final String PORT = "(?::(?:6553[0-5]|655[0-2]\\d|65[0-4]\\d\\d|6[0-4]\\d{3}|[1-5]\\d{4}|[1-9]\\d{0,3}))";

    /**
     * An http or https address: scheme, host, optional port, then an optional path, query or
     * fragment without spaces. "http://example.com:8080/portal/c/" matches, "example.com" (no
     * scheme) and "http://exa mple.com" do not.
     */
    public static final Pattern WEB_URL = Pattern.compile(
            "https?://" + HOST + PORT + "?(?:[/?#]\\S*)?", Pattern.CASE_INSENSITIVE);

    /**
     * A proxy address, host:port, such as "192.168.1.1:4022".
     */
    public static final Pattern PROXY_ADDRESS = Pattern.compile(HOST + PORT, Pattern.CASE_INSENSITIVE);

    private UrlPatterns() {
    }
}
