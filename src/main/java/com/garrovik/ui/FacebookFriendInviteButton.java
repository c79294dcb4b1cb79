/*
 * Shows an invite button for one Facebook friend and, when tapped, opens a Facebook app-request
 * dialog addressed to that friend. bindFriend must run first: it stores the friend and the panel
 * used for errors, then hides the button for a null friend or else calls updateButton.
 * updateButton picks the invited or invite text, icon and background depending on whether
 * preferences record a recent invite for the friend's Facebook id. Without an open session, the
 * click shows an error in the panel instead of a dialog.
 */
package com.garrovik.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.garrovik.data.FacebookFriend;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.FacebookSessionUtils;

/**
 * Button designed to allow you to invite a Facebook user to
 * join. Handles disabled state automatically if a
 * user has been previously invited.
 */
public class FacebookFriendInviteButton extends SocialButton {

	/**
	 * Set by bindFriend; onClick uses it to report a missing session.
	 */
	DialogPanel dialogPanel;

	FacebookFriend friend = null;

	/**
	 * One completion listener per button, handed to every request dialog it builds.
	 */
	private final WebDialog.OnCompleteListener inviteListener =
		new FacebookInviteListener(this);

	public FacebookFriendInviteButton(Context context) {
		this(context, null, 0);
	}

	public FacebookFriendInviteButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FacebookFriendInviteButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * False until a friend is bound, so an unbound button counts as not invited.
	 */
	private boolean isAlreadyInvited() {
		return friend != null && StravaPreference.wasFbInvitedRecently(friend.getFacebookId());
	}

	public void bindFriend(FacebookFriend theFriend, DialogPanel theDialogPanel, DetachableResultReceiver receiver) {
		dialogPanel = theDialogPanel;
		friend = theFriend;

		if (friend == null) {
			// Do nothing if not properly configured.
			AppLog.verbose("FacebookFriendInviteButton", "Null FacebookFriend sent to button, skipping setup");
			setVisibility(GONE);
			return;
		} else {
			updateButton();
		}
	}

	final void updateButton() {
		boolean sent = isAlreadyInvited();
		int stringId;
		int drawableId;
		int bgId;
		if (sent) {
			stringId = R.string.facebook_friend_invited_button;
			drawableId = R.drawable.social_button_invited_icon;
			bgId = R.drawable.btn_grey_disabled;
			// Together with setClickable(!sent) below, this keeps an invited button from starting
			// another request.
			imageButton.setOnClickListener(null);
		} else {
			stringId = R.string.facebook_friend_invite_button;
			drawableId = R.drawable.social_button_invite_icon;
			bgId = R.drawable.strava_button_orange;
			imageButton.setOnClickListener(this);
		}
		imageButton.setContentDescription(getResources().getString(stringId));
		imageButton.setImageDrawable(getResources().getDrawable(drawableId));
		imageButton.setBackgroundResource(bgId);
		updateLayout();
		imageButton.setClickable(!sent);
	}

	@Override
	public void onClick(View v) {
		// Checked again because the invite record can change after updateButton last ran.
		if (isAlreadyInvited()) {
			AppLog.verbose("FacebookFriendInviteButton", "already invited friend, ignoring click");
			return;
		}

		Session session = FacebookSessionUtils.getOpenSession(getContext());
		if (session == null) {
			dialogPanel.showErrorFor(
				R.string.error_server_error,
				R.string.athlete_list_facebook_find_error,
				3500);
		} else {
			// The request text goes in "message" and the recipient's Facebook id in "to".
			Bundle params = new Bundle();
			params.putString("message", getResources().getString(R.string.social_button_invite_message));
			params.putString("to", friend.getFacebookId());
			WebDialog dialog = (new WebDialog.Builder(getContext(), session, "apprequests", params)).
					setOnCompleteListener(inviteListener).build();
			dialog.show();
		}
	}
}
