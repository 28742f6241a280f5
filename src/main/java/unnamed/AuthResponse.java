/*
 * A result value shared by server checks and logins. It holds an error code, an optional error
 * type and an optional message, and getMessage falls back to a resource text for codes the app
 * produced itself. Subclasses such as VersionCodeResponse add their own data.
 */
package unnamed;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.app.App;

/**
 * The outcome of a server check or a login. Error code 0 is success; 1003 login refused (by the
 * portal, error type 0, or by the licence server, error type 1), 1005 portal too old, 406 no
 * access. Error type -1 means the error came from no server.
 */
public class AuthResponse<T> {

    private int errorCode;
    /**
     * Stays -1 when the response is built from a code alone, so hasErrorType(0) and
     * hasErrorType(1) are false for errors the app made.
     */
    private int errorType = -1;
    private String message;

    public AuthResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    public AuthResponse(int errorCode, int errorType, String message) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.message = message;
    }

    public boolean isError() {
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * False on success even if a type was set; for example, code 0 with type 1 gives false.
     */
    public boolean hasErrorType(int type) {
        return isError() && errorType == type;
    }

    /**
     * The server's message; for an error made in the app, the text for its code.
     */
    public String getMessage() {
        // A server message always wins; a success with no message returns null.
        if (message != null || !isError()) return message;
        switch (errorCode) {
            case 1005:
                return App.getInstance().getString(R.string.fragment_launcher_dialog_old_version);
            case 406:
                return App.getInstance().getString(R.string.server_api_not_acceptable);
            // Every other code, including -1 from a failed request, gets the generic unknown-error
            // text.
            default:
                return App.getInstance().getString(R.string.unknown_error);
        }
    }
}
