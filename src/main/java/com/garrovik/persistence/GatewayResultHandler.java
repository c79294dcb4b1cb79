package com.garrovik.persistence;

import android.os.Bundle;

import com.garrovik.data.APIErrors;

/**
 * Turns a result receiver result into calls of the typed callbacks below.
 */
public class GatewayResultHandler<T> implements ResultListener {
    private boolean loading = false;

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case Gateway.STARTING_LOAD:
                loading = true;
                onStart();
                break;

            // NetworkCallRunnable never sends this code. Its bundle supplies only "gson", with no
            // cache flag.
            case Gateway.STALE:
                loading = false;
                onData((T)(resultData != null ? resultData.getSerializable(Gateway.DEFAULT_BUNDLE_KEY) : null));
                onFinish();
                break;

            case Gateway.SUCCESS:
                loading = false;
                onDataWithCacheFlag(((T) (resultData != null ? resultData.getSerializable(Gateway.DEFAULT_BUNDLE_KEY) : null)),
                        resultData != null && resultData.getBoolean(Gateway.SAME_AS_CACHE, false));
                onFinish();
                break;

            // Reads "errors" without a null check, so FIELD_ERRORS needs a non-null bundle.
            // NetworkCallRunnable always provides one.
            case Gateway.FIELD_ERRORS:
                loading = false;
                onApiErrors((APIErrors.APIError[])resultData.get(Gateway.ERRORS_BUNDLE_KEY));
                onFinish();
                break;

            case Gateway.FAILURE:
                loading = false;
                onError(resultData);
                onFinish();
                break;

            default:
                // do nothing
        }
    }

    /**
     * Called before the request starts
     */
    protected void onStart() {
    }

    /**
     * Called when the request succeeds with data
     */
    protected void onData(T data) {
    }

    /**
     * Called when the request succeeds, with a flag telling whether the cached version was up to date.
     */
    protected void onDataWithCacheFlag(T data, boolean cacheUpToDate) {
    }

    /**
     * Called when the server answers with API errors
     */
    protected void onApiErrors(APIErrors.APIError[] errors) {
    }

    /**
     * Called when the request fails
     */
    protected void onError(Bundle resultData) {
    }

    /**
     * Called after a result; resets the loading flag
     */
    protected void onFinish() {
        loading = false;
    }
}
