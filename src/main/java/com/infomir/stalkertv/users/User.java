/*
 * Holds the saved account fields, which Gson serialises, and transient session fields, which it
 * skips; every account setter writes through changed. login and authorize wrap the blocking signIn
 * in an Observable on the io scheduler. signIn checks the server version, then openSession logs
 * in, may check the licence, and keeps the token only if no cancelLogin came in between. Portal
 * calls go through request, which appends the token to the query. The section objects are made
 * lazily until reset drops them.
 */
package com.infomir.stalkertv.users;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.infomir.stalkertv.app.App;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import rx.Observable;
import rx.schedulers.Schedulers;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.AuthRequests;
import unnamed.AuthResponse;
import unnamed.Category;
import unnamed.Channel;
import unnamed.ChannelDatabase;
import unnamed.FilterViewModel;
import unnamed.Genre;
import unnamed.LogoData;
import unnamed.MediaDetails;
import unnamed.MovieSettings;
import unnamed.Programme;
import unnamed.RadioState;
import unnamed.SessionManager;
import unnamed.Station;
import unnamed.TrackPreferences;
import unnamed.UserStore;
import unnamed.VersionCodeResponse;
import unnamed.VersionNameResponse;

/**
 * A portal account and its session. The account (credentials, addresses, licence key, portal name
 * and version) is saved by UserStore; a change to a saved account is written at once. The session
 * (portal token, loaded look, the sections' state) lives only in memory.
 *
 * Addresses: a plain account has one server. An "easy input" account has the address the user
 * typed (the auth server), an API server that the app talks to, and an images server.
 *
 * The server calls return Observables that run on Schedulers.io(). Every portal call after login
 * carries the token; a portal error answer ends the call with an IllegalStateException holding
 * the portal's message, a server that does not answer with an IOException.
 */
public class User {

    /**
     * Saved fields: Gson writes and reads these, and equals and hashCode use login together with
     * the portal address.
     */
    private String login;
    private String password;
    private String licenceKey;
    private boolean easyInput;
    private String server;
    private String easyServer;
    private String apiServer;
    private String imagesServer;
    private String portalName;
    private String version;

    /**
     * transient keeps the session out of the saved JSON; a User read by Gson starts with no
     * context and with the initializers below.
     */
    private transient Context context;
    /**
     * volatile because token, active, loginAttempt and logoData are written on io threads and read
     * on others.
     */
    private transient volatile String token;
    private transient volatile boolean active = true;
    // Raised by cancelLogin, so a login still running does not store its token.
    private transient volatile int loginAttempt;
    private transient volatile LogoData logoData;
    /**
     * Created on first use by the synchronized getters at the end and dropped by reset.
     */
    private transient FilterViewModel filterViewModel;
    private transient MovieSettings movieSettings;
    private transient RadioState radioState;
    private transient TrackPreferences trackPreferences;

    // For Gson, so that the session fields get their initial values.
    private User() {
    }

    /**
     * A null context means the application's.
     */
    public User(Context context) {
        // Only the application context is kept, so a User that lives on in UserStore holds no
        // activity.
        this.context = context == null ? null : context.getApplicationContext();
    }

    private Context context() {
        // Used for a User built without a context, such as one read by Gson.
        return context != null ? context : App.getInstance();
    }

    private AuthRequests requests() {
        return AuthRequests.getInstance(context());
    }

    private void changed() {
        // Called after every account setter, never for session fields, which are transient and not
        // saved.
        UserStore.saveIfStored(this);
    }

    // ---------------------------------------------------------------------------------------------
    // Account
    // ---------------------------------------------------------------------------------------------

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
        changed();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        changed();
    }

    /**
     * The licence key, also called activation code.
     */
    public String getLicenceKey() {
        return licenceKey;
    }

    public void setLicenceKey(String licenceKey) {
        this.licenceKey = licenceKey;
        changed();
    }

    public boolean isEasyInput() {
        return easyInput;
    }

    public void setEasyInput(boolean easyInput) {
        this.easyInput = easyInput;
        changed();
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
        changed();
    }

    /**
     * The address an easy-input account was entered with.
     */
    public String getAuthServer() {
        return easyServer;
    }

    public void setEasyServer(String easyServer) {
        this.easyServer = easyServer;
        changed();
    }

    public String getApiServer() {
        return apiServer;
    }

    public void setApiServer(String apiServer) {
        this.apiServer = apiServer;
        changed();
    }

    public String getImagesServer() {
        return imagesServer;
    }

    public void setImagesServer(String imagesServer) {
        this.imagesServer = imagesServer;
        changed();
    }

    /**
     * The address the account is known by: its server, or for easy input the address typed.
     */
    public String getPortalUrl() {
        // Example: an easy-input account answers here with the address typed, sends requests to
        // getApiUrl and loads images from getImagesUrl; a plain account gives server for all
        // three.
        return easyInput ? easyServer : server;
    }

    /**
     * The base of the portal's image paths (posters).
     */
    public String getImagesUrl() {
        return easyInput ? imagesServer : server;
    }

    /**
     * The base URL of the portal's requests.
     */
    public String getApiUrl() {
        return easyInput ? apiServer : server;
    }

    public boolean hasPortalName() {
        // isEmpty counts both null and an empty name as having none.
        return !TextUtils.isEmpty(portalName);
    }

    public String getPortalName() {
        return portalName;
    }

    public void setPortalName(String portalName) {
        this.portalName = portalName;
        changed();
    }

    /**
     * The portal's version name, as its server check gave it.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
        changed();
    }

    // ---------------------------------------------------------------------------------------------
    // Session
    // ---------------------------------------------------------------------------------------------

    public boolean isLoggedIn() {
        // Only the token decides: cancelLogin and reset clear it, and an openSession that passed
        // every check sets it.
        return token != null;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Set from outside; account() only ever lowers it, and openSession and reset raise it.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public Observable<AuthResponse> login() {
        return login(null);
    }

    /**
     * Checks the portal's version (unless serverCheck is the answer of an earlier check), logs in
     * at the portal, then checks the licence key.
     */
    public Observable<AuthResponse> login(AuthResponse serverCheck) {
        // fromCallable defers the work, so nothing is sent until subscription, and each
        // subscription signs in again.
        return Observable.fromCallable(() -> signIn(serverCheck, true)).subscribeOn(Schedulers.io());
    }

    /**
     * Like login(), with the licence check only when withLicence is set.
     */
    public Observable<AuthResponse> authorize(boolean withLicence) {
        return Observable.fromCallable(() -> signIn(null, withLicence)).subscribeOn(Schedulers.io());
    }

    private AuthResponse signIn(AuthResponse serverCheck, boolean withLicence) throws IOException {
        // A given serverCheck skips the network check, so an answer from an earlier check can be
        // reused.
        AuthResponse check = serverCheck != null ? serverCheck : requests().checkServer(this);
        // An error answer from the check is returned as it is, before any login request.
        if (check.isError()) return check;
        // An outdated portal ends here with its own response code and no login request.
        if (isOutdated(check)) return new AuthResponse<>(1005);
        return openSession(withLicence);
    }

    private static boolean isOutdated(AuthResponse check) {
        // && binds tighter than ||, so this is true when a version-code answer is below the app's
        // major version, or when a version-name answer compares lower than the app's version name.
        return check instanceof VersionCodeResponse
                && ((VersionCodeResponse) check).getVersionCode() < AppUtils.getMajorVersion()
                || check instanceof VersionNameResponse
                && AppUtils.compareVersions(((VersionNameResponse) check).getVersionName(), AppUtils.getVersionName()) < 0;
    }

    /**
     * Blocking: logs in at the portal and, when withLicence is set, has the licence server check
     * the key. The portal's token is kept only when every check passed.
     */
    public AuthResponse openSession(boolean withLicence) throws IOException {
        // The counter is read before the network calls; if cancelLogin raises it meanwhile, the
        // comparison below fails and the new token is dropped.
        int attempt = loginAttempt;
        ApiResult<JsonObject> answer = requests().get(getApiUrl(), "/api/auth", JsonObject.class,
                "login", login, "password", password);
        if (answer.isError())
            return new AuthResponse<>(answer.getErrorCode(), answer.getErrorType(), answer.getMessage());
        // The token stays local until the licence check passes, so a failed licence leaves the
        // user logged out.
        String newToken = answer.getData().get("token").getAsString();
        if (withLicence) {
            AuthResponse licence = requests().checkLicence(this);
            // A licence error is returned as it is and no token is stored.
            if (licence.isError()) return licence;
        }
        if (attempt == loginAttempt) {
            token = newToken;
            // A new login lifts an inactive flag that account() set.
            active = true;
            // A full login (licence included) makes this the session's current user.
            if (withLicence) SessionManager.getInstance().setCurrent(this);
        }
        return new AuthResponse<>(0);
    }

    /**
     * A login still running keeps no token.
     */
    public void cancelLogin() {
        loginAttempt++;
        // Cleared at once as well, so isLoggedIn turns false even when a login has already
        // finished.
        token = null;
    }

    /**
     * Ends the session: the token, the loaded look and the sections' state are dropped.
     */
    public void reset() {
        // The account fields stay; only a new login brings back a token, and the section objects
        // are made fresh on their next use.
        token = null;
        active = true;
        logoData = null;
        filterViewModel = null;
        movieSettings = null;
        radioState = null;
        trackPreferences = null;
    }

    /**
     * Removes the account from the saved ones, with its channel cache.
     */
    public void delete() {
        UserStore.getInstance().remove(this);
        // The channel cache is keyed by hashCode, that is by login and portal address, so it is
        // found only while those fields are unchanged.
        ChannelDatabase.getInstance(context()).deleteChannelsForUser(hashCode());
    }

    // ---------------------------------------------------------------------------------------------
    // Portal calls
    // ---------------------------------------------------------------------------------------------

    private <T> Observable<T> request(String path, Type type, String... query) {
        return Observable.fromCallable(() -> {
            // Example: the query {"channel", "7"} becomes {"channel", "7", "token", the current
            // token}; entries go in key and value pairs.
            String[] params = Arrays.copyOf(query, query.length + 2);
            params[query.length] = "token";
            // The token is read when the call runs, not when the Observable is made, so a
            // subscription after a later login carries the newer token.
            params[query.length + 1] = token;
            ApiResult<T> result = requests().get(getApiUrl(), path, type, params);
            // The thrown exception ends the Observable with onError, carrying the portal's
            // message.
            if (result.isError()) throw new IllegalStateException(result.getMessage());
            return result.getData();
        }).subscribeOn(Schedulers.io());
    }

    private static boolean isOk(JsonObject answer) {
        // A missing ok key counts as false.
        return answer.has("ok") && answer.get("ok").getAsBoolean();
    }

    public Observable<Boolean> checkAccess() {
        return this.<JsonObject>request("/api/access", JsonObject.class)
                .map(answer -> answer.has("access") && answer.get("access").getAsBoolean());
    }

    /**
     * The account's state at the portal: active flag, sections and look. An inactive account
     * makes the session inactive; only a new login or reset makes it active again, so a late
     * answer does not undo SessionManager.setActive(false).
     */
    private Observable<JsonObject> account() {
        return this.<JsonObject>request("/api/account", JsonObject.class)
                .doOnNext(account -> {
                    // Only false is written here; true comes back only through openSession or
                    // reset.
                    if (account.has("active") && !account.get("active").getAsBoolean()) active = false;
                });
    }

    /**
     * Loads the portal's look; getLogoData gives it from then on.
     */
    public Observable<LogoData> observeLogo() {
        // Goes through account(), so loading the look also updates the active flag.
        return account()
                .map(account -> {
                    JsonElement logo = account.get("logo");
                    // A missing or non-object logo passes null, the same as the default look in
                    // getLogoData.
                    return new LogoData(context(), logo != null && logo.isJsonObject() ? logo.getAsJsonObject() : null);
                })
                .doOnNext(logo -> logoData = logo);
    }

    /**
     * The last look loaded, or the default one.
     */
    public LogoData getLogoData() {
        // Read once into a local, because the field is volatile and another thread may set it
        // meanwhile.
        LogoData logo = logoData;
        if (logo == null) {
            logo = new LogoData(context(), null);
            logoData = logo;
        }
        return logo;
    }

    /**
     * Whether the portal enables a section: "tv", "vclub" or "radio".
     */
    public Observable<Boolean> isSectionEnabled(String section) {
        // Also goes through account(), with the same effect on the active flag; each call makes a
        // new request.
        return account()
                .map(account -> {
                    JsonElement sections = account.get("sections");
                    // A missing or non-object sections entry means every section is off.
                    if (sections == null || !sections.isJsonObject()) return false;
                    JsonElement enabled = sections.getAsJsonObject().get(section);
                    return enabled != null && enabled.getAsBoolean();
                });
    }

    /**
     * The parent password, null when the portal has none.
     */
    public Observable<String> getParentPassword() {
        return this.<JsonObject>request("/api/parent_password", JsonObject.class)
                .map(answer -> {
                    JsonElement password = answer.get("password");
                    // Both an absent key and a JSON null give null.
                    return password == null || password.isJsonNull() ? null : password.getAsString();
                });
    }

    public Observable<Boolean> changeParentPassword(String password) {
        return this.<JsonObject>request("/api/parent_password/set", JsonObject.class, "password", password)
                .map(User::isOk);
    }

    /**
     * The portal's messages for the account, text by id, in the portal's order.
     */
    public Observable<Map<Integer, String>> getEvents() {
        return this.<JsonObject>request("/api/events", JsonObject.class)
                .map(answer -> {
                    // LinkedHashMap keeps the portal's order; a repeated id keeps its first place
                    // and takes the last text.
                    Map<Integer, String> messages = new LinkedHashMap<>();
                    JsonElement list = answer.get("messages");
                    if (list != null && list.isJsonArray()) {
                        for (JsonElement message : list.getAsJsonArray()) {
                            JsonObject item = message.getAsJsonObject();
                            messages.put(item.get("id").getAsInt(), item.get("text").getAsString());
                        }
                    }
                    return messages;
                });
    }

    public Observable<ArrayList<Category>> getTvCategories() {
        // The TypeToken keeps the list's element type, which a plain class literal would lose, so
        // Gson builds Category items.
        return request("/api/tv/categories", new TypeToken<ArrayList<Category>>() {}.getType());
    }

    public Observable<ArrayList<Channel>> getChannels() {
        return request("/api/tv/channels", new TypeToken<ArrayList<Channel>>() {}.getType());
    }

    public Observable<ArrayList<Programme>> getEpg(int channelId) {
        return request("/api/tv/epg", new TypeToken<ArrayList<Programme>>() {}.getType(),
                "channel", String.valueOf(channelId));
    }

    public Observable<ArrayList<Category>> getVodCategories() {
        return request("/api/vod/categories", new TypeToken<ArrayList<Category>>() {}.getType());
    }

    public Observable<ArrayList<Genre>> getVodGenres() {
        return request("/api/vod/genres", new TypeToken<ArrayList<Genre>>() {}.getType());
    }

    /**
     * The movies of a category and genre matching a search; a negative id or an empty search is
     * left out of the query (all).
     */
    public Observable<ArrayList<MediaDetails>> getMovies(int categoryId, int genreId, String search) {
        // Example: getMovies(-1, 4, "") passes category null, genre "4" and search null.
        return request("/api/vod/movies", new TypeToken<ArrayList<MediaDetails>>() {}.getType(),
                "category", categoryId < 0 ? null : String.valueOf(categoryId),
                "genre", genreId < 0 ? null : String.valueOf(genreId),
                "search", TextUtils.isEmpty(search) ? null : search);
    }

    public Observable<ArrayList<Station>> getRadioStations() {
        return request("/api/radio/stations", new TypeToken<ArrayList<Station>>() {}.getType());
    }

    /**
     * Marks an item of a section ("tv", "vod" or "radio") as favourite or not at the portal.
     */
    public Observable<Boolean> setFavorite(String section, int id, boolean on) {
        // The section goes into the path, so it must be one of the portal's section names.
        return this.<JsonObject>request("/api/" + section + "/favorite", JsonObject.class,
                "id", String.valueOf(id), "on", String.valueOf(on))
                .map(User::isOk);
    }

    // ---------------------------------------------------------------------------------------------
    // Sections' state
    // ---------------------------------------------------------------------------------------------

    public synchronized FilterViewModel getFilterViewModel() {
        if (filterViewModel == null) filterViewModel = new FilterViewModel();
        return filterViewModel;
    }

    public synchronized MovieSettings getMovieSettings() {
        if (movieSettings == null) movieSettings = new MovieSettings(this);
        return movieSettings;
    }

    public synchronized RadioState getRadioState() {
        if (radioState == null) radioState = new RadioState(this);
        return radioState;
    }

    public synchronized TrackPreferences getTrackPreferences() {
        if (trackPreferences == null) trackPreferences = new TrackPreferences();
        return trackPreferences;
    }

    // ---------------------------------------------------------------------------------------------
    // Identity
    // ---------------------------------------------------------------------------------------------

    /**
     * One account per login and portal address.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User other = (User) o;
        // Uses getPortalUrl, so an easy-input account compares by the address typed, not by its
        // API server.
        return Objects.equals(login, other.login) && Objects.equals(getPortalUrl(), other.getPortalUrl());
    }

    /**
     * The user hash: the same for the same login and portal address, across restarts.
     */
    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal accounts hash alike; changing the login
        // or the address gives a new hash.
        return Objects.hash(login, getPortalUrl());
    }
}
