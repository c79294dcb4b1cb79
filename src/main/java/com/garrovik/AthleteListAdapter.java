/*
 * Subclasses supply the rows; this class binds each row's athlete part and handles the follow
 * flow. bindAthleteView hands every AthleteSocialButton the adapter as selection listener and one
 * shared receiver. Selecting an athlete adds its id to pendingAthleteIds, so rebinding shows the
 * button in progress. A returned athlete removes its id and runs onAthleteBound, while an error
 * clears every pending id. Both paths end with notifyDataSetChanged, so the buttons redraw from
 * the new state.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.common.collect.Sets;
import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.data.Athlete;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.run.R;
import com.garrovik.ui.AthleteSelectionListener;
import com.garrovik.ui.AthleteSocialButton;
import com.garrovik.ui.DialogPanel;
import com.garrovik.util.ActivityUtils;

import java.util.Map;
import java.util.Set;

/**
 * Controller of a list of athletes (or of rows showing an athlete): binds the athlete part of a
 * row with its follow button, and opens the athlete's profile on a tap.
 */
public abstract class AthleteListAdapter<T> extends StravaListAdapter<T> implements AthleteSelectionListener {
    /**
     * Ids of the athletes whose follow request is under way; their button shows progress.
     */
    private final Set<Integer> pendingAthleteIds = Sets.newHashSet();
    /**
     * Receives the updated athlete of a follow, unfollow, accept or reject request.
     */
    private final DetachableResultReceiver socialReceiver = new DetachableResultReceiver(new Handler());

    /**
     * The receiver's target is set once here and serves every row's social button.
     */
    public AthleteListAdapter(AthleteListFragment fragment) {
        super(fragment);
        socialReceiver.setTarget(new DialogGatewayListener<Athlete>() {
            @Override
            protected void onDataWithCacheFlag(Athlete athlete, boolean cacheUpToDate) {
                onAthleteChanged(athlete);
            }

            @Override
            protected void onData(Athlete athlete) {
                onAthleteChanged(athlete);
            }

            @Override
            protected void onError(android.os.Bundle resultData) {
                // An error does not say which request failed, so every pending button is reset.
                pendingAthleteIds.clear();
                getAdapter().notifyDataSetChanged();
                // The base listener is left to report the error.
                super.onError(resultData);
            }

            @Override
            protected DialogPanel getDialogPanel() {
                // Errors appear in the fragment's own dialog panel.
                return AthleteListAdapter.this.fragment.getPanel();
            }
        });
    }

    /**
     * @return the social actions the rows offer: 2 follow | 4 unfollow | 8 cancel request |
     * 16 respond to a request
     */
    protected int getAllowedSocialActions() {
        // Logged in gives 2 | 4 | 8 = 14: follow, unfollow and cancel. Logged out gives 0, so no
        // social action is allowed. Subclasses override this to add 16.
        return fragment.getStravaApp().isLoggedIn() ? 2 | 4 | 8 : 0;
    }

    /**
     * @return the text shown when the list is empty
     */
    public int getEmptyMessageId() {
        return R.string.athlete_list_no_athletes_found;
    }

    /**
     * @return the properties sent with the follow and unfollow events
     */
    protected Map<PropertyKey, String> getAnalyticsProperties() {
        // Null by default, so the follow events carry no extra properties unless a subclass
        // supplies them.
        return null;
    }

    /**
     * Called with the athlete a social request returned. By default the list loads again, so the
     * rows show the new follow state.
     */
    protected void onAthleteBound(Athlete athlete) {
        // The default reloads the whole list; a subclass can override this to update only the
        // changed row.
        onDataRefreshed();
    }

    private void onAthleteChanged(Athlete athlete) {
        // A null athlete leaves the pending set alone but still redraws the rows.
        if (athlete != null) {
            pendingAthleteIds.remove(athlete.getId());
            onAthleteBound(athlete);
        }
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onAthleteSelected(Athlete athlete) {
        // Called when a social action starts; the id stays pending until a result or an error
        // arrives.
        pendingAthleteIds.add(athlete.getId());
    }

    /**
     * Binds the avatar, name, premium badge and follow button of a row to the athlete; the athlete
     * is the row's tag.
     */
    void bindAthleteView(Athlete athlete, View view) {
        ActivityUtils.loadAvatar(view.getContext(), (RemoteImageView) view.findViewById(R.id.athlete_list_item_profile), athlete);
        ((TextView) view.findViewById(R.id.athlete_list_item_name)).setText(athlete.getFullname());
        view.findViewById(R.id.athlete_list_item_premium).setVisibility(athlete.isPremium() ? View.VISIBLE : View.GONE);
        AthleteSocialButton socialButton = (AthleteSocialButton) view.findViewById(R.id.athlete_list_item_social_button);
        // The pending flag and the signed-in athlete's id let the button choose its progress state
        // and its available actions.
        socialButton.bind(athlete, this, socialReceiver, getAllowedSocialActions(), pendingAthleteIds.contains(athlete.getId()),
                fragment.getStravaApp().getUser().getAthleteId(), getAnalyticsProperties());
        // onItemClick opens a profile only for rows whose tag is an Athlete.
        view.setTag(athlete);
    }

    /**
     * Opens the profile of the athlete of the tapped row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows bound without an athlete, or with another kind of tag, ignore the tap.
        if (view.getTag() instanceof Athlete) {
            Intent intent = new Intent(fragment.getActivity(), fragment.getStravaApp().getHomeActivityClass());
            intent.putExtra("athleteId", ((Athlete) view.getTag()).getId());
            fragment.startActivity(intent);
        }
    }
}
