/*
 * Runs executeOperation on a background thread and turns its ApiResponse into a call to onSuccess
 * or onError on the UI thread. onPreExecute optionally shows a progress dialog, onPostExecute
 * dismisses it and picks the callback, and cancelTask dismisses the dialog itself because a
 * cancelled AsyncTask skips onPostExecute. The static getErrorMessage maps status codes, API
 * errors and exceptions to user-facing text, and onError uses that text in its alert.
 */
package com.garrovik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garrovik.api.ApiResponse;
import com.garrovik.data.APIErrors.APIError;
import com.garrovik.run.R;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;

import org.apache.http.HttpStatus;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Base class for an async task that shows a progress dialog while it executes.
 * Optionally, the task can display a default error dialog when it fails.
 */
public abstract class StravaAsyncTask extends AsyncTask<Void, Void, ApiResponse>{
	protected Activity activity;
	protected boolean showProgress;
	protected boolean showErrors;
    protected boolean hideNotFoundError;
	
	private ProgressDialog progressDialog;
	
	public StravaAsyncTask(Activity activity, boolean showProgress, boolean showErrors) {
        // The three-argument form hides 404 errors by default.
        this(activity, showProgress, showErrors, true);
	}

    public StravaAsyncTask(Activity activity, boolean showProgress, boolean showErrors, boolean hideNotFoundError) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.showErrors = showErrors;
        this.hideNotFoundError = hideNotFoundError;
    }
	
	/**
	 * Execute the desired operation.
	 * @return result of the call as an ApiResponse
	 */
	protected abstract ApiResponse executeOperation();
	
	/**
	 * Override this to handle success with a dialog or some other non-trivial action. 
	 * The default behavior is to do nothing.
	 */
	protected void onSuccess(ApiResponse result) {
		// Do nothing by default
	}
	
	/**
	 * Override this to handle error with a dialog or some other non-trivial action. 
	 * The default behavior is to display a simple alert dialog.
	 */
	protected void onError(ApiResponse result) {
		if(this.showErrors && !activity.isFinishing()) {
			Resources resources = activity.getResources();
			// A 401 logs the user out instead of showing an error dialog.
			if(result != null && result.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				ActivityUtils.logout(activity, resources.getString(R.string.not_logged_in));
			} else {
				String errorMessage = getErrorMessage(result, resources);
				// getErrorMessage returns null for a null result, or for one with no negative
				// code, errors, positive status or exception; those fall back to internal_error.
				if(errorMessage == null) {
					errorMessage = resources.getString(R.string.internal_error);
				}
				// Don't print 404 errors by default
                 if (result != null && (result.getStatusCode() != HttpStatus.SC_NOT_FOUND || !hideNotFoundError)) {
                    showErrorDialog(resources.getString(getErrorMessageId()), errorMessage);
                }
			}
		} // else do nothing
	}
	
	public static String getErrorMessage(ApiResponse result, Resources resources) {
		String errorMessage = null;
		if(result != null) {
			// Negative codes are checked first and map to fixed messages: -1 no connection, -2 no
			// external storage, -3 write failure, -4 internal error, -5 upload failure.
			if(result.getStatusCode() == -1) {
				errorMessage = resources.getString(R.string.connection_unavailable);
			} else if(result.getStatusCode() == -2) {
				errorMessage = resources.getString(R.string.io_no_external_storage_found);
			} else if(result.getStatusCode() == -3) {
				errorMessage = resources.getString(R.string.io_write_failed);
			} else if(result.getStatusCode() == -4) {
				errorMessage = resources.getString(R.string.internal_error);
			} else if(result.getStatusCode() == -5) {
				errorMessage = resources.getString(R.string.upload_failed);
			} else if(result.hasErrors()) {
				APIError[] errors = result.getErrors();
				// The existing-email case is recognised by comparing the error code with a string
				// resource; otherwise the field name, or the code when the field is empty, becomes
				// the message.
				if (resources.getString(R.string.strava_async_task_existing_email_address_api_code)
                        .equals(errors[0].getCode())) {
                    errorMessage = resources.getString(R.string.strava_async_task_existing_email_address_message);
                } else {
                    // TODO: Should loop through all of the errors received and localize them
                    if(!TextUtils.isEmpty(errors[0].getField())) {
                        errorMessage = errors[0].getField();
                    } else {
                        errorMessage = errors[0].getCode();
                    }
                }
			} else if(result.getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {
				errorMessage = String.format(resources.getString(R.string.maintenance_mode));
			} else if(result.getStatusCode() > 0) {
				// Any other positive status becomes the format argument; for example, a 500 passes
				// 500.
				errorMessage = String.format(resources.getString(R.string.internal_server_error), result.getStatusCode());
			} else if(result.getException() != null) {
				Exception exception = result.getException();
				// SocketTimeoutException is a subclass of IOException, so it must be tested first
				// to get the timeout message.
				if (exception instanceof SocketTimeoutException) {
				    errorMessage = resources.getString(R.string.connection_timeout);
				} else if (exception instanceof IOException) {
				    errorMessage = resources.getString(R.string.connection_unavailable);
				} else if(exception.getMessage() != null) {
				    errorMessage = exception.getMessage();
				} else {
				    errorMessage = resources.getString(R.string.internal_error) + " " + exception.getClass().getSimpleName();
				}
			}
		}
		return errorMessage;
	}
	
	protected void showErrorDialog(String title, String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The message reads as title, colon, details; the OK button has no listener, so it only
        // closes the dialog.
        builder.setMessage(title + ": " + errorMessage).setCancelable(true)
               .setNeutralButton(activity.getResources().getString(R.string.ok), null);
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	protected int getLoadingMessageId() {
		return R.string.please_wait;
	}
	
	protected int getErrorMessageId() {
		return R.string.error_with_details;
	}
	
	@Override
	protected void onPreExecute() {
		if(showProgress && ! activity.isFinishing()){
			// Indeterminate dialog with an empty title; progressDialog stays null when this step
			// is skipped, and the dismiss checks rely on that.
			progressDialog = ProgressDialog.show(activity,"",activity.getResources().getString(getLoadingMessageId()),true);
		}
	}
	
	@Override
	protected ApiResponse doInBackground(Void... params) {
		// If executeOperation throws, the task returns a response holding the exception, and
		// onPostExecute sends it to onError.
		ApiResponse result = null;
		try {
			result = executeOperation();
		} catch(Exception e) {
			AppLog.debug("StravaAsycTask","Failed to execute operation",e);
			result = new ApiResponse();
			result.setException(e);
		}catch(Error e){
			AppLog.debug("StravaAsycTask","Failed to execute operation: "+e.getMessage(),e);
			result = new ApiResponse();
			result.setException(new RuntimeException(e.getCause()));
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(ApiResponse result) {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// A null result counts as a failure and goes to onError.
		if(result != null && result.isSuccessful()) {
			onSuccess(result);
		} else {
			AppLog.error("StravaAsycTask", "StravaAsyncTask.onPostExecute result: " + (result!=null?result.toString(): "result is null"));
			onError(result);
		}
	}
	
	/**
	 * Returns the result of AsyncTask.cancel(true), which interrupts the background thread if it
	 * is running; onPostExecute then does not run, which is why the dialog is dismissed here.
	 */
	public boolean cancelTask() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		return super.cancel(true);
	}
}
