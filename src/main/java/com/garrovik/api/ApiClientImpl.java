/*
 * Sends HTTP requests with the Apache HttpClient, blocking the calling thread, and wraps every
 * outcome in an ApiResponse instead of throwing. Each public overload ends in execute, directly
 * when a result class is given and through doRequest otherwise. execute checks connectivity and
 * gets a request from buildRequest carrying the user agent, gzip, authorization and body. It runs
 * the request with fixed timeouts, then either deserializes a successful body with Gson or stores
 * the body as text. Multipart bodies come from a Pair of DbGson and Bitmap, whose primitive fields
 * addGsonFields turns into text parts.
 */
package com.garrovik.api;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.garrovik.BaseStravaApplication;
import com.garrovik.Constants;
import com.garrovik.AccessTokenHolder;
import com.garrovik.data.DbGson;
import com.garrovik.persistence.GsonUtil;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClientImpl implements ApiClient {
	private final ConnectivityManager connectivityManager;
	private final String userAgent;
	/**
	 * Fixed when the class loads: true when Constants.UNSET_VALUE is non-null, in which case that
	 * value is sent as an extra authorization header on API requests.
	 */
	private static final boolean hasAuthToken = (Constants.UNSET_VALUE != null);

    /**
     * Source of the client_id and client_secret that are added to requests when no access token is
     * held.
     */
    private final BaseStravaApplication credentials;
		
	/**
	 * userAgent may be null, and then no User-Agent header is set.
	 */
	public ApiClientImpl(String userAgent, ConnectivityManager connectivityManager, BaseStravaApplication credentials) {
		this.connectivityManager = connectivityManager;
		this.userAgent = userAgent;
		this.credentials = credentials;
	}
	
	/**
	 * With a result class, a 2xx body is deserialized into getData and the body text is not kept.
	 */
	public <T extends Serializable> ApiResponse<T> get(Uri uri, Class<T> dataClass) {
		return execute(uri, true, HttpMethod.GET, null, null, dataClass);
	}
	
	/**
	 * Without a result class the body is kept as text, and ApiResponse may parse API errors from
	 * it.
	 */
	public <T extends Serializable> ApiResponse<T> get(Uri uri) {
		return doRequest(uri, HttpMethod.GET, null, null);
	}
	
	public <T extends Serializable> ApiResponse<T> delete(Uri uri) {
		return doRequest(uri, HttpMethod.DELETE, null, null);
	}
	
	public <T extends Serializable> ApiResponse<T> delete(Uri uri, Class<T> dataClass) {
		return execute(uri, true, HttpMethod.DELETE, null, null, dataClass);
	}
	
	public <T extends Serializable> ApiResponse<T> put(Uri uri, JSONObject data) {
		// data must be non-null, since its JSON text is taken here; the same holds for the other
		// JSONObject overloads.
		return doRequest(uri, HttpMethod.PUT, data.toString(), "application/json; charset=utf-8");
	}
	
	public <T extends Serializable> ApiResponse<T> put(Uri uri, String jsonString) {
		return doRequest(uri, HttpMethod.PUT, jsonString, "application/json; charset=utf-8");
	}
	
	public <T extends Serializable> ApiResponse<T> put(Uri uri, JSONObject data, Class<T> dataClass) {
		return execute(uri, true, HttpMethod.PUT, data.toString(), "application/json; charset=utf-8", dataClass);
	}
	
	public <T extends Serializable> ApiResponse<T> put(Uri uri, String jsonString, Class<T> dataClass) {
		return execute(uri, true, HttpMethod.PUT, jsonString, "application/json; charset=utf-8", dataClass);
	}
	
	public <T extends Serializable> ApiResponse<T> put(Uri uri, Object pairDbGsonBitmap) {
		// buildRequest sends a Pair of DbGson and Bitmap as multipart, and the JSON content type
		// passed here is then not applied.
		return doRequest(uri, HttpMethod.PUT, pairDbGsonBitmap, "application/json; charset=utf-8");
	}
	
	public <T extends Serializable> ApiResponse<T> post(Uri uri, JSONObject data) {
		return doRequest(uri, HttpMethod.POST, data.toString(), "application/json; charset=utf-8");
	}
	
	public <T extends Serializable> ApiResponse<T> post(Uri uri, String jsonString) {
		return doRequest(uri, HttpMethod.POST, jsonString, "application/json; charset=utf-8");
	}
	
	public <T extends Serializable> ApiResponse<T> post(Uri uri, String jsonString, Class<T> dataClass) {
		return execute(uri, true, HttpMethod.POST, jsonString,"application/json; charset=utf-8", dataClass);
	}
	
	public <T extends Serializable> ApiResponse<T> post(Uri uri, JSONObject data, Class<T> dataClass) {
		return execute(uri, true, HttpMethod.POST, data.toString(), "application/json; charset=utf-8", dataClass);
	}
	
	public <T extends Serializable> ApiResponse<T> post(Uri uri, File multipartData) {
		// The file is streamed as the raw body with its length. It is not multipart, so the JSON
		// content type header is still set on it.
		return doRequest(uri, HttpMethod.POST, multipartData, "application/json; charset=utf-8");
	}
	
	public <T extends Serializable> ApiResponse<T> post(Uri uri) {
		return doRequest(uri, HttpMethod.POST, null, null);
	}
	
	public <T extends Serializable> ApiResponse<T> post(Uri uri, Class<T> dataClass) {
		return execute(uri, true, HttpMethod.POST, null, null, dataClass);
	}
	
	private <T extends Serializable> ApiResponse<T> doRequest(Uri uri, HttpMethod httpMethod, Object data, String contentType) {
		// Every public overload ends with isApiRequest set to true, so the access token is used
		// whenever one is held.
		return doRequest(uri, true, httpMethod, data, contentType);
	}
	
	private <T extends Serializable> ApiResponse<T> doRequest(Uri uri, boolean isApiRequest, HttpMethod httpMethod, Object data, String contentType) {
		return execute(uri, isApiRequest, httpMethod, data, contentType, null);
	}
	
	/*
	 * Executes an HTTP request and returns the status, the deserialized data
	 * or the response body, and any exception in an ApiResponse.
	 */
	private <T extends Serializable> ApiResponse<T> execute(Uri uri, boolean isApiRequest, HttpMethod httpMethod, Object data, String contentType, Class<T> dataClass) {
		String url = uri.toString();
		ApiResponse<T> response = new ApiResponse<T>();
		
		// Without a network no request is made and status -1 is returned, which
		// isConnectionFailure reports.
		if (! ActivityUtils.isNetworkAvailable(connectivityManager)) {
			response.setStatusCode(-1);
		} else {
			
			InputStream is = null;
			try {
				// buildRequest runs inside the try, so a missing file or an unsupported body type
				// ends up stored as the response exception.
				HttpUriRequest request = buildRequest(url, httpMethod, data, contentType, isApiRequest);
				// A new client is created for each call, so the timeouts below apply only to this
				// request.
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams;
				
				if (isApiRequest && hasAuthToken) {
					request.addHeader("Strava-Authorization", Constants.UNSET_VALUE);
				}
				
				// Set connection timeout for HTTP request
				httpParams = httpClient.getParams();
				// The call fails with an exception, caught below, after 10 seconds without a
				// connection or 30 seconds of silence while reading.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				
				HttpResponse httpResponse = httpClient.execute(request);
				
				if (httpResponse != null) {
					// The status is set before the body is read because isSuccessful, checked
					// below, depends on it.
					response.setStatusCode(httpResponse.getStatusLine().getStatusCode());
					
					if (httpResponse.getEntity() == null) {
						AppLog.verbose("APIClientImpl", String.format("Got no response content, response code: %d\n", response.getStatusCode()));
					} else {
						HttpEntity entity = httpResponse.getEntity();
						String responseString = null;
						
						// check if response is gzipped
						boolean gzipped = false;
						Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
						// buildRequest asks for gzip, so the stream is unpacked by hand below
						// whenever the server marks the body as gzipped.
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
							gzipped = true;
						}
                        // An empty string stands in for a missing content type, since
                        // setResponseBody calls startsWith on it.
                        String responseContentType = entity.getContentType() != null ? entity.getContentType().getValue() : "";

						// if data class was specified and response was success, do deserialization
                        if (dataClass != null && response.isSuccessful()) {
                            InputStream inputStream = entity.getContent();
                            if(gzipped) {
                                inputStream = new GZIPInputStream(inputStream);
                            }
                            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "utf-8"));
                            // Uses the Gson from GsonUtil, while addGsonFields uses a plain Gson.
                            response.setData(GsonUtil.createGson().fromJson(reader, dataClass));
                        } else { // read response as String
                            if(gzipped) {
                                responseString = readStream(new GZIPInputStream(entity.getContent())); // readStream for gunzip
                            } else {
                                responseString = EntityUtils.toString(entity); // charset will be parsed from response headers automagically
                            }

                            // An empty body leaves getBody null rather than an empty string.
                            if (responseString.length() != 0) {
                                response.setResponseBody(responseString, responseContentType);
                            }
                        }
					}
				}

			} catch (HttpResponseException e) {
				response.setException(e); // Hang on to exception for logging.
				// Takes the status from the exception itself, replacing any status set earlier.
				response.setStatusCode(e.getStatusCode());
				
				AppLog.info("APIClientImpl", "HTTP request failed: " +  httpMethod + " " + url +
						", code = " + e.getStatusCode(), e);
			} catch (UnknownHostException e) {
				// The status stays 0, but isConnectionFailure still reports this case through the
				// exception type.
				response.setException(e);
				AppLog.info("APIClientImpl", "HTTP request failed: " + httpMethod + " " + url, e);
			} catch (Exception e) {
				// Every other failure, such as a JSON parse error during deserialization or a
				// socket timeout, is kept along with whatever status was already set.
				response.setException(e);
				AppLog.error("APIClientImpl", "HTTP request failed: " + httpMethod + " " + url, e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						AppLog.error("APIClientImpl","Error closing stream", e);
					}
				}
			}
		}
		
		return response;
	}
	
	/*
	 * Builds the HTTP request with its headers, authentication and body.
	 */

	private HttpUriRequest buildRequest(String url, HttpMethod httpMethod, Object multipartData, String jsonContentType, boolean isApiRequest) throws URISyntaxException, UnsupportedEncodingException {
		HttpRequestBase request = null;
		// Every HttpMethod constant has a case, so request is never null after the switch.
		switch (httpMethod) {
		case GET:
			request = new HttpGet();
			break;
		case POST:
			request = new HttpPost();
			break;
		case PUT:
			request = new HttpPut();
			break;
		case DELETE:
			request = new HttpDelete();
			break;
		}
	
		// A local copy, because the reset password branch may replace the body with an enriched
		// JSON string.
		Object data = multipartData;
		
		if (userAgent != null) {
			AppLog.verbose("APIClientImpl", "setting User-agent: " + userAgent);
			request.setHeader(HTTP.USER_AGENT, userAgent);
		} else {
			AppLog.verbose("APIClientImpl", "User-agent is not initialized, not setting it");
		}
		
		// Sent on every request; execute unpacks gzipped responses itself.
		request.setHeader("Accept-Encoding", "gzip");
		
		// The access token takes precedence, sent for example as "access_token abc". The query and
		// body credentials below are used only when no token is held.
		if (isApiRequest && AccessTokenHolder.getInstance().getValue() != null) {	
			String authorizationHeader = String.format("access_token %s", AccessTokenHolder.getInstance().getValue()); 
			AppLog.verbose("APIClientImpl", "setting authorization header");
			request.setHeader("Authorization", authorizationHeader);
		} else if (url.indexOf("/segments/") != -1 || url.indexOf("/activities/") != -1 || url.indexOf("/challenges/relevant") != -1) {
			// These paths are authorized with the client credentials as query parameters
			if (url.contains("?")) {
				// A URL from ApiUrls.baseUri already carries the hl parameter, so for example
				// .../segments/5?hl=en gets &client_id=... appended.
				url += "&";
			} else {
				url += "?";
			}
			url += "client_id=" + credentials.getTargetApiLevel() +
			       "&client_secret=" + credentials.getDecodedString()
                   ;
		} else if (url.indexOf("/reset_password") != -1 && data instanceof String) {
            // For a reset password request with a string body, the client id and secret are merged
            // into the JSON. If the body does not parse, it is sent unchanged.
            try {
                JSONObject jsonFullData = new JSONObject((String) data);
                jsonFullData.put("client_secret", credentials.getDecodedString());
                jsonFullData.put("client_id", credentials.getTargetApiLevel());
                data = jsonFullData.toString();
            } catch (JSONException e) {
                AppLog.warn("APIClientImpl", "Reset Password error", e);
            }
        }

		// Set only after the credentials may have been appended, so the appended query reaches the
		// request.
		request.setURI(new URI(url));
		// Only POST and PUT callers pass data, and the cast to an entity-enclosing request below
		// relies on that.
		if (data != null) {
			HttpEntity entity = null;
			if (data instanceof String) {
				entity = new StringEntity((String) data, "utf-8");
			} else if (data instanceof File) {
				File file = (File) data;
				// The length is passed so the body is sent with a known size.
				long fileSize = file.length();
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
				} catch(FileNotFoundException fnfe) {
					// Wrapped as unchecked; execute catches it and stores it in the response.
					throw new RuntimeException("File not found: " + file, fnfe);
				}
				entity = new InputStreamEntity(fis, fileSize);
			} else if (data instanceof Pair) {
				// A Pair becomes a multipart form: one text part for each primitive field of the
				// DbGson, plus an optional PNG image part.
				MultipartEntity multipartEntity = new MultipartEntity();
				// Retrieve data
				Pair<DbGson, Bitmap> pairDbGsonBitmap = (Pair<DbGson, Bitmap>) data;
				// Add GSON fields
				addGsonFields(pairDbGsonBitmap.first, multipartEntity);
				if (pairDbGsonBitmap.second != null) {
					// Add image
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Quality 100 PNG; the bytes go into a part named image with the file name
					// profile.png.
					pairDbGsonBitmap.second.compress(Bitmap.CompressFormat.PNG, 100, bos);
					byte[] data2 = bos.toByteArray();
					multipartEntity.addPart("image", new ByteArrayBody(data2, "image/png", "profile.png"));
				}
				entity = multipartEntity;
			} else {
				// Any other body type is rejected here, and execute records the exception.
				throw new RuntimeException("data must be a String, File or Pair<DbGson, Bitmap>");
			}
			((HttpEntityEnclosingRequestBase) request).setEntity(entity);
			// Multipart entities carry their own boundary content type, so the JSON type is not
			// applied to them.
			if (jsonContentType != null && !(entity instanceof MultipartEntity)) {
				request.setHeader(HTTP.CONTENT_TYPE, jsonContentType);
			}
		}
		return request;
	}

    /**
     * Serializes the object to a JSON tree and adds each primitive value as a UTF-8 text part
     * under its field name; nested objects, arrays and nulls are skipped. For example,
     * {"name":"A","age":3,"tags":[]} yields the parts name=A and age=3. The object must serialize
     * to a JSON object, or getAsJsonObject throws.
     */
    protected void addGsonFields(DbGson object, MultipartEntity multipartEntity) throws UnsupportedEncodingException {
        Gson gson = new Gson();

        JsonElement json = gson.toJsonTree(object);
        JsonObject jsonObject = json.getAsJsonObject();

        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            JsonElement value = entry.getValue();
            if (!value.isJsonNull() && value.isJsonPrimitive()) {
                StringBody data = new StringBody(value.getAsJsonPrimitive().getAsString(), Charset.forName("utf-8"));
                multipartEntity.addPart(entry.getKey(), data);
            }
        }
    }

    /**
     * Reads the stream line by line with the default charset and adds a newline after each line,
     * so non-empty text always ends in a newline. The stream is closed in every case, and read
     * errors are logged and rethrown.
     */
    private String readStream(InputStream inputStream) throws IOException {
	
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream) );
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		 
		try {
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line + "\n"); 
		    }
		} catch (IOException e) {
			AppLog.error("APIClientImpl", "Exception trying to create a string from inputstream", e);
			throw e;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				AppLog.error("APIClientImpl", "Exception trying to close inputstream", e);
			}
		}
		return stringBuilder.toString();
	}
}
