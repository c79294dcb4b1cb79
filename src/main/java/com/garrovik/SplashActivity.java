/*
 * Serves as the entry screen and router. onCreate takes one of three routes: it hands a data URI
 * to EmailRedirectorTask and finishes; it clears the push notification named by a splashRedirect
 * extra, opens that tab and finishes; or it shows the splash layout with an image and logo.
 * onResume then requires Play services and the maps app, showing dialog 789 or 987 from
 * onCreateDialog when either is missing. Otherwise it finishes, continues after a delay on a
 * background thread when signed in, or shows the sign-up and explore buttons. onActivityResult
 * matches request codes 123, 456 and 654 to these flows.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.notification.PushNotificationManager;
import com.garrovik.run.R;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.util.AppLog;
import com.garrovik.util.EmailRedirectorTask;

import java.util.Random;

public class SplashActivity extends SherlockBaseLiveActivity {

    private static final int[] splashImages = { R.drawable.splash_image_1, R.drawable.splash_image_2 };
	private boolean returnedFromExplore = false;
	private EmailRedirectorTask deepLinkTask = null;
	private net.hockeyapp.android.CheckUpdateTask crashManager;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		AppLog.verbose("SplashActivity", "onCreate()");

    	// respond to a deep link URI
        final Uri data = getIntent().getData();
		if (data != null && !TextUtils.isEmpty(data.toString())) {
			// The task receives the gateway and the current sign-in state, then runs with the URI.
			deepLinkTask = new EmailRedirectorTask(this, getStravaApp().getGateway(), getStravaApp().getUser().isLoggedIn());
			deepLinkTask.execute(data);
			// do not show this intent in history stack
			finish();
        } else if (getIntent().hasExtra("com.garrovik.splashRedirect")) {
            // A push notification opened here is cleared and marked read.
            PushNotificationManager.clearFromIntent(getStravaApp(), getIntent());
            // The extra holds the NavTab to open.
            NavigationUtils.launchTab((NavTab) getIntent().getSerializableExtra("com.garrovik.splashRedirect"),
                    getStravaApp(), this);
            // do not show this intent in history stack
            finish();
        } else {
        	
            setContentView(R.layout.splash);
            
            // select a random splash image
			final ImageView splashImage = (ImageView) findViewById(R.id.splash_image);
			final ImageView splashLogo = (ImageView) findViewById(R.id.splash_logo);
            // In the free build the first image is always used and the logo is hidden.
            if (getStravaApp().isFreeVersion()) {
            	splashImage.setImageResource(R.drawable.splash_image_1);
            	// free version hides the logo
            	splashLogo.setVisibility(View.GONE);
            } else {
            	// nextInt(2) picks index 0 or 1.
            	final int rand = new Random().nextInt(splashImages.length);
                splashImage.setImageResource(splashImages[rand]);
            	// the second background gets the white logo, unless debuggable
            	final int logoId = !getStravaApp().isDebuggable() && rand == 1 ? R.drawable.strava_logo_white : R.drawable.strava_logo_orange;
            	splashLogo.setImageResource(logoId);
            	splashLogo.setVisibility(View.VISIBLE);
            }

            if (!getStravaApp().getUser().isLoggedIn()) {
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    	final int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    	// A non-zero status means Play services are not ready.
    	if (playServicesStatus != 0) {
    	    if (GooglePlayServicesUtil.isUserRecoverableError(playServicesStatus)) {
                final Bundle bundle = new Bundle();
                bundle.putInt("play_store_error_code_key", playServicesStatus);
    	        // The status travels in the bundle because onCreateDialog builds the error dialog
    	        // from it; returning here defers the maps check to a later resume.
    	        showDialog(789, bundle);
    	        return;
    	    } else {
    			AppLog.error("SplashActivity", "GooglePlayServicesUtil says the following status is not user recoverable: " + playServicesStatus);
    			Toast.makeText(getStravaApp(), R.string.splash_play_services_nonrecoverable, Toast.LENGTH_LONG).show();
    			// A status the user cannot resolve ends the splash screen after the toast.
    			finish();
    			return;
    	    }
    	}
    	if (!hasMapsInstalled()) {
    		showDialog(987);
    	} else if (deepLinkTask == null) {
	    	// returnedFromExplore is set by onActivityResult for request 123, which both
	    	// onExploreClick and onSigninClick use. Coming back signed in ends the splash screen,
	    	// and the flag is reset first.
	    	if (returnedFromExplore && getStravaApp().isLoggedIn()) {
	    		// the user came back from a started activity and is logged in, end the splash activity
	    		returnedFromExplore = false;
	    		finish();
			} else {
				trackEvent(TrackingEvent.WELCOME);
		        if (getStravaApp().isLoggedIn()) {
		        	// hide the buttons and continue after a delay
		        	findViewById(R.id.splash_buttons).setVisibility(View.GONE);
                    // SplashDelayRunnable runs on its own thread so the wait does not block the UI
                    // thread.
                    final SplashDelayRunnable delayRunnable = new SplashDelayRunnable(this);
                    final Thread exploreActivityThread = new Thread(delayRunnable);
                    exploreActivityThread.start();
		        } else {
			        // let the user choose between signing up and exploring
			        findViewById(R.id.splash_buttons).setVisibility(View.VISIBLE);
		        }
			}
    	}
    }

    @Override
    protected Dialog onCreateDialog(final int dialogId, final Bundle args) {
        Dialog dialog;
    	switch (dialogId) {
    	// Dialog 987 is shown by onResume when the maps app is missing; cancelling it and pressing
    	// its button are handled by the two listeners.
    	case 987:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.splash_need_maps_title)
               	.setMessage(R.string.splash_need_maps_body)
               	.setOnCancelListener(new SplashMapsCancelListener(this))
               	.setPositiveButton(R.string.splash_need_maps_button, new SplashMapsInstallListener(this))
               	.create();
    		break;
    	case 789:
            // Uses request code 456, so the Play services resolution result comes back to the 456
            // case in onActivityResult.
            dialog = GooglePlayServicesUtil.getErrorDialog(
                args.getInt("play_store_error_code_key"),
                this,
                456);
                dialog.setOnCancelListener(new SplashCancelListener(this));
    		break;
    	default:
    		// Unknown ids fall through to the base class.
    		dialog = super.onCreateDialog(dialogId, args);
    		break;
    	}
    	return dialog;
    }
    
    /**
     * Requires the Google Maps app to be installed
     */
    private boolean hasMapsInstalled() {
    	return getStravaApp().isPackageInstalled("com.google.android.apps.maps");
    }
    
    @Override
	public void onPause() {
		super.onPause();
		// A pending deep-link task is cancelled with interruption and dropped when the activity
		// leaves the foreground.
		if (deepLinkTask != null) {
			deepLinkTask.cancel(true);
			deepLinkTask = null;
		}
	}

	@Override
	protected void onStop() {
		if (crashManager != null) {
			crashManager.detach();
		}
		super.onStop();
	}

	public void onExploreClick(android.view.View view) {
    	// Shares request code 123 with the sign-up screen, so returning from either one sets
    	// returnedFromExplore.
    	startActivityForResult(new Intent(this, getStravaApp().getExploreActivityClass()), 123);
    }
    
    public void onSigninClick(android.view.View view) {
    	final Intent intent = new Intent(this, SignupActivity.class);
    	startActivityForResult(intent, 123);
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    	switch(requestCode) {
    	case 123:
    		returnedFromExplore = true;
    		break;
        case 456:
        	// Only a cancelled resolution while services are still unavailable ends the screen; a
        	// cancel after services became available is ignored.
        	if (resultCode == RESULT_CANCELED && 
        			GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != 0) {
                AppLog.error("SplashActivity", "onActivityResult(PLAY_STORE_CHECK, RESULT_CANCELED)");
        		showPlayServicesRequired();
        	}
        	break;
    	case 654:
    		// Likewise, a cancel ends the screen only if the maps app is still not installed.
    		if (resultCode == RESULT_CANCELED && !hasMapsInstalled()) {
    	        AppLog.error("SplashActivity", "onActivityResult(MAPS_RESULT, RESULT_CANCELED)");
    			showMapsRequired();
    		}
    		break;
    	default:
            super.onActivityResult(requestCode, resultCode, intent);
	    	break;
    	}
    }
    
    final void showPlayServicesRequired() {
    	Toast.makeText(this, R.string.splash_need_play_services, Toast.LENGTH_LONG).show();
    	finish();
    }

    final void showMapsRequired() {
    	Toast.makeText(this, R.string.splash_need_maps_canceled_result, Toast.LENGTH_LONG).show();
    	finish();
    }
}
