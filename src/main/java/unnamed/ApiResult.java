package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The result of one server call: the answer's data, or the error the server answered with
 * ({"error_code", "error_type", "message"}).
 */
public class ApiResult<T> {

    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_type")
    private int errorType = -1;
    @SerializedName("message")
    private String message;
    private transient T data;

    private ApiResult() {
    }

    public ApiResult(T data) {
        this.data = data;
    }

    public boolean isError() {
        return errorCode != 0;
    }

    public T getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }
}
