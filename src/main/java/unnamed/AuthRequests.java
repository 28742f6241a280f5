/*
 * A blocking HTTP client for the licence server and for portal calls made outside a session. Every
 * public call goes through get, which builds the URL, reads the JSON answer and wraps it in an
 * ApiResult: either the server's error object or the data parsed as the requested type.
 * checkServer turns every failure into an error response, sendFeedback into false and login into
 * null, while checkLicence and activateLicence pass IOException on to the caller. One instance is
 * kept per application context.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The server calls outside a portal session: the portal's version check, the login with its
 * licence check, licence activation and feedback; get also carries User's portal calls. Every
 * call is a blocking HTTP GET with query parameters answered by JSON; callers run them off the
 * main thread. The licence and feedback
 * server's address is the "auth_server_url" preference, else the auth_server_url resource.
 */
public class AuthRequests {

    /**
     * Replaced by getInstance whenever it was built for a different application context.
     */
    private static AuthRequests instance;

    private final Context context;
    private final Gson gson = new Gson();

    private AuthRequests(Context context) {
        // Keeps the application context rather than the caller's, so no activity is held beyond
        // its life.
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthRequests getInstance(Context context) {
        // Compared by identity; a different application context gets a fresh instance.
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new AuthRequests(context);
        return instance;
    }

    private String authServer() {
        // Read on every call, so a changed preference takes effect on the next request without
        // recreating the instance.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("auth_server_url", context.getString(R.string.auth_server_url));
    }

    /**
     * GET baseUrl + path with the given key, value pairs as query (a pair with a null value is left
     * out). An error object answer gives an error result, anything else is read as type.
     */
    public <T> ApiResult<T> get(String baseUrl, String path, Type type, String... query) throws IOException {
        // Trailing slashes are stripped from the base so it joins a path that starts with a slash
        // without doubling it; for example, base "portal//" with path "/api/version" gives
        // "portal/api/version".
        Uri.Builder builder = Uri.parse(baseUrl.replaceAll("/+$", "") + path).buildUpon();
        // Reads the arguments two at a time as key and value; an odd trailing key with no value is
        // ignored, so a query of length 3 sends only its first pair.
        for (int i = 0; i + 1 < query.length; i += 2) {
            if (query[i + 1] != null)
                builder.appendQueryParameter(query[i], query[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        // Ten seconds each to connect and to read; a slower server ends the call with an
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // getInputStream throws an IOException for HTTP error statuses, so those answers never
        // reach the JSON parsing.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            JsonElement answer = JsonParser.parseReader(reader);
            // Any object with an error_code member counts as an error, whatever type was asked
            // for, and is read into ApiResult itself rather than into type.
            if (answer.isJsonObject() && answer.getAsJsonObject().has("error_code"))
                return gson.fromJson(answer, ApiResult.class);
            return new ApiResult<>(gson.<T>fromJson(answer, type));
        } catch (JsonParseException e) {
            // A parse failure is rethrown as an IOException, so callers handle a non-JSON answer
            // the same way as a network failure.
            throw new IOException("not a JSON answer from " + baseUrl, e);
        } finally {
            // Runs on every path, including after a parse failure.
            connection.disconnect();
        }
    }

    /**
     * Copies the server's error code, error type and message; it is only meaningful for an error
     * result.
     */
    private static AuthResponse toResponse(ApiResult result) {
        return new AuthResponse<>(result.getErrorCode(), result.getErrorType(), result.getMessage());
    }

    /**
     * Asks the user's portal for its version and name, which are stored on the user. An address
     * where nothing answers, or that answers something else, gives an error response.
     */
    public AuthResponse checkServer(User user) {
        try {
            ApiResult<JsonObject> result = get(user.getApiUrl(), "/api/version", JsonObject.class);
            if (result.isError()) return toResponse(result);
            JsonObject version = result.getData();
            // An answer without version_name gets the generic code -1, the same as an unreachable
            // server.
            if (!version.has("version_name")) return new AuthResponse<>(-1);
            String versionName = version.get("version_name").getAsString();
            // The user is updated before the version_code check, so both kinds of success response
            // leave the version stored.
            user.setVersion(versionName);
            if (version.has("portal_name")) user.setPortalName(version.get("portal_name").getAsString());
            // With version_code present, the response carries both the name and the code; without
            // it, only the name.
            if (version.has("version_code"))
                return new VersionCodeResponse(versionName, version.get("version_code").getAsInt());
            return new VersionNameResponse(versionName);
        } catch (IOException | RuntimeException e) {
            return new AuthResponse<>(-1);
        }
    }

    /**
     * Logs the user in at the portal, then checks the licence key; null when a server did not
     * answer.
     */
    public AuthResponse login(User user) {
        try {
            return user.openSession(true);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The licence server's verdict on the user's key for its login and portal.
     */
    public AuthResponse checkLicence(User user) throws IOException {
        // A missing licence key is sent as an empty value, while a null login or portal URL drops
        // that parameter altogether, because get leaves out null values.
        ApiResult<JsonObject> result = get(authServer(), "/licence/check", JsonObject.class,
                "key", user.getLicenceKey() == null ? "" : user.getLicenceKey(),
                "login", user.getLogin(),
                "server", user.getPortalUrl());
        // Any answer without an error object counts as success; the returned data is not
        // inspected.
        return result.isError() ? toResponse(result) : new AuthResponse<>(0);
    }

    /**
     * Sends a store purchase to the licence server, which answers with the licence key bought.
     */
    public ApiResult<ActivationData> activateLicence(String purchase, String product, String signature) throws IOException {
        // Null arguments are left out of the query. Server errors come back inside the ApiResult;
        // network failures arrive as IOException.
        return get(authServer(), "/licence/activate", ActivationData.class,
                "purchase", purchase, "product", product, "signature", signature);
    }

    /**
     * True when the feedback address took the message.
     */
    public boolean sendFeedback(String subject, String email, String text) {
        try {
            ApiResult<JsonObject> result = get(authServer(), "/feedback", JsonObject.class,
                    "subject", subject, "email", email, "text", text);
            // All three conditions must hold: no error object, an ok member, and ok true. Any
            // exception while reading the answer is caught below and becomes false.
            return !result.isError() && result.getData().has("ok") && result.getData().get("ok").getAsBoolean();
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
