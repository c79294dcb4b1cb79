/*
 * Handles the server's answer to a premium purchase. On success it stores the new expiration date
 * in the local athlete row and on the user, and clears the purchase-started flag. It then hides
 * progress, tracks the success and replaces the premium screen with the post-purchase screen.
 * Plain errors and API errors both hide progress and show the same long toast, but only plain
 * errors are also passed to the base listener.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.APIErrors;
import com.garrovik.data.Athlete;
import com.garrovik.data.PurchaseResponse;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;

class PremiumPurchaseCallback extends DialogGatewayListener<PurchaseResponse> {

    final PremiumActivity activity;

    PremiumPurchaseCallback(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDataWithCacheFlag(PurchaseResponse data, boolean cached) {
        // The expiration is saved before progress is hidden and the next screen is started, so
        // both stored copies are already updated when the post-purchase activity opens.
        savePremiumExpiration(data);

        activity.hideProgress();

        activity.trackEvent(TrackingEvent.PREMIUM_PURCHASE_SUCCESS);
        activity.startActivity(new Intent(activity, PostPurchaseActivity.class));
        activity.finish();
    }

    private void savePremiumExpiration(PurchaseResponse purchaseResponse) {
        BaseStravaApplication application = activity.getStravaApp();
        long premiumExpirationDate = purchaseResponse.getPremiumExpirationDate();

        // The stored athlete is read, given the new expiration date and written back with SQLite
        // replace, which overwrites the row that has the same key.
        Athlete localAthlete = application.getGateway().getAthlete(activity.getStravaApp().getUser(), null, false);
        localAthlete.setPremiumExpirationDate(premiumExpirationDate);
        application.getRepository().getDb().replace(localAthlete.getTablename(), null, localAthlete.getContentValues());

        // Both the purchase-started flag and the user's expiration and plan name are updated
        // alongside the database row.
        application.getUser().setPremiumPurchaseInitiated(false);
        application.getUser().setPremiumExpirationDateInSeconds(purchaseResponse.getPremiumExpirationDate());
        application.getUser().setPlan(application.getString(R.string.premium_active_plan_name));
    }

    @Override
    protected void onError(Bundle err) {
        activity.hideProgress();
        Toast.makeText(activity, R.string.premium_api_error, Toast.LENGTH_LONG).show();
        // Unlike onApiErrors, this also lets the base listener handle the error after the toast.
        super.onError(err);
    }

    /**
     * The server's refusal of a purchase token comes as API errors: the same toast as a failure.
     */
    @Override
    protected void onApiErrors(APIErrors.APIError[] errors) {
        activity.hideProgress();
        Toast.makeText(activity, R.string.premium_api_error, Toast.LENGTH_LONG).show();
    }

    @Override
    protected DialogPanel getDialogPanel() {
        return (DialogPanel) activity.findViewById(R.id.premium_dialog_panel);
    }
}
