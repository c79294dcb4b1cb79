/*
 * Holds the outcome of one HTTP call: the status code, the raw body, deserialized data, any
 * exception, and API errors parsed from a JSON error body. ApiClientImpl first calls
 * setStatusCode, then setData or setResponseBody, or setException on failure. The is* checks read
 * those fields afterwards. A status of -1 marks that no network was available, and 299 marks a
 * placeholder that counts as successful.
 */
package com.garrovik.api;

import com.google.gson.Gson;
import com.garrovik.data.APIErrors;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse<T extends Serializable> implements Serializable {

	/**
	 * Set only by setResponseBody, when the body looks like a JSON error with a message key.
	 */
	private APIErrors errors = null;
	private Exception exception;
	private int statusCode;
	private String responseBody;
	/**
	 * The whole body, on one line, must start with a "message" key and end with a closing brace
	 * (white space around it allowed: a gunzipped body ends in a newline). Only then is it parsed
	 * as APIErrors.
	 */
	private static Pattern messagePattern = Pattern.compile("\\A\\s*\\{\\s*\\\"message\\\"(.*)\\}\\s*");
	private T data = null;
	
	public static <S extends Serializable> ApiResponse<S> placeholder() {
		ApiResponse<S> response = new ApiResponse<S>();
		// 299 is a 2xx code that isSuccessful accepts even when errors or an exception are
		// present.
		response.statusCode = 299;
		return response;
	}
	
	public boolean isSuccessful() {
		if (statusCode == 299) {
			return true;
		}
		// A 2xx status alone is not enough: a parsed error list or a caught exception also makes
		// the call unsuccessful.
		return isHttpSuccess() && !hasErrors() && exception == null;
	}
	
	/**
	 * @return The status code, the message, error messages, length of response, and the exception.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		StringBuilder errors = null;
		if (hasErrors()) {
			errors = new StringBuilder();
			for (APIErrors.APIError err : this.errors.getErrors()) {
				errors.append(err.toString()).append(";");
			}
		}
		// Errors are joined with a semicolon after each one.
		sb.append("statusCode: ").append(statusCode)
		  .append(", Message: ").append(hasErrors()? this.errors.getMessage() : "N/A")
		  .append(", Errors: ").append(hasErrors()? errors.toString() : "N/A")
		  .append(", ResponseLength: ").append(responseBody != null ? responseBody.length() : 0)
		  .append(", Exception: ").append(exception == null ? "N/A" : exception.toString());
		return sb.toString();
	}
	
	public boolean isHttpSuccess() {
		// Integer division groups codes by hundreds: 204/100 is 2, while -1/100 is 0, so the no
		// network status never counts as a success.
		return statusCode/100 == 2;
	}
	
	public boolean isServerError() {
		return statusCode/100 == 5;
	}
	
	public boolean isClientError() {
		return statusCode/100 == 4;
	}
	
	public boolean isServiceUnavailable() {
		return statusCode == 503;
	}
	
	public boolean isConnectionFailure() {
		// Covers both the no network status set before sending and host failures caught while
		// connecting.
		return (statusCode == -1 || exception instanceof HttpHostConnectException || 
				 exception instanceof UnknownHostException);
	}
	
	public void setData(T data) {
		this.data = data;
	}
	
	public T getData() {
		return data;
	}
	
	public void setResponseBody(String s, String contentType) {
		responseBody = s;
        // contentType must be non-null; execute passes an empty string when the response has none,
        // which skips the parsing.
        if (contentType.startsWith("application/json")) {
            Matcher m = messagePattern.matcher(s);
            if (m.matches()) {
                Gson gson = new Gson();
                errors = gson.fromJson(responseBody, APIErrors.class);
            }
        }
    }
	
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	@Deprecated
	public JSONObject getJsonBody() throws JSONException {
		return new JSONObject(responseBody);
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public String getBody() {
		return responseBody;
	}
	
	public boolean hasErrors() {
		// True only when an error list was parsed and holds at least one entry.
		return ! (errors == null || errors.getErrors() == null || errors.getErrors().length <= 0);
	}
	
	public APIErrors.APIError[] getErrors() {
		return hasErrors() ? errors.getErrors() : null;
	}
}
