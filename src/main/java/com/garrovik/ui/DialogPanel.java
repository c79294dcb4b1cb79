package com.garrovik.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovik.run.R;

/**
 * A panel that slides in at the top of the screen to show a title and
 * a message, and can hide itself after a given time.
 */
public class DialogPanel extends FrameLayout {

	private ImageView icon;
	private TextView title;
	private TextView message;
	private TextView centerTitle;
	private TextView centerMessage;
	View panelLayout;

	boolean visible = true;
	/**
	 * Message 0 on this handler is the pending auto-hide. Removing message 0 cancels it.
	 */
	Handler hideHandler = new DialogPanelHandler(this);

	public DialogPanel(Context context) {
		super(context);
		initViews();
	}

	public DialogPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public DialogPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	protected void initViews() {
		inflate(getContext(), R.layout.dialog_panel, this);
		icon = (ImageView)findViewById(R.id.dialog_panel_icon);
		title = (TextView)findViewById(R.id.dialog_panel_title);
		message = (TextView)findViewById(R.id.dialog_panel_message);
		centerTitle = (TextView)findViewById(R.id.dialog_panel_title_ctr);
		centerMessage = (TextView)findViewById(R.id.dialog_panel_message_ctr);
		panelLayout = findViewById(R.id.dialog_panel_layout);
		panelLayout.setOnClickListener(new DialogPanelClickListener(this));
	}

	/**
	 * Shows a popup with the given title and message in success colors that will hide itself
	 * in a standard number of seconds using the default display parameters.
	 */
	public void showSuccess(int titleId, int messageId) {
		// 3500 ms is the default display time for showSuccess, showError and showErrorMessage.
		showSuccessFor(titleId, messageId, 3500);
	}

	public void showSuccessFor(int titleId, int messageId, int durationMillis) {
		showStyled(titleId, messageId, DialogStyle.SUCCESS, durationMillis);
	}

	public void showError(int titleId, int messageId) {
		showErrorFor(titleId, messageId, 3500);
	}

	public void showErrorFor(int titleId, int messageId, int durationMillis) {
		showStyled(titleId, messageId, DialogStyle.ERROR, durationMillis);
	}

	/**
	 * Same as {@link #showErrorFor(int, int, int)}, but sets a custom error message.
	 */
	public void showErrorMessage(int titleId, String message) {
		// A messageId of -1 means no string resource, so the given text is shown instead.
		showStyledMessage(titleId, -1, message, DialogStyle.ERROR, 3500);
	}

	public void showInfo(int titleId, int messageId, int durationMillis) {
		showStyled(titleId, messageId, DialogStyle.INFO, durationMillis);
	}

	/**
	 * Hides this panel if it's currently visible just by sliding it out the top edge of the display.
	 */
	public void hide() {
		// Hiding only starts when the panel is visible, so repeated calls do not restart the
		// slide-out.
		if (DialogPanel.this.panelLayout.getVisibility() == VISIBLE) {
			final Animation slideOut = AnimationUtils.loadAnimation(DialogPanel.this.getContext(), R.anim.slide_out_top);
			slideOut.setDuration(200);
			slideOut.setAnimationListener(new DialogPanelHideListener(DialogPanel.this));
			DialogPanel.this.panelLayout.startAnimation(slideOut);
		}
	}

	private void showStyled(int titleId, int messageId, DialogStyle style, int durationMillis) {
		showStyledMessage(titleId, messageId, null, style, durationMillis);
	}

	private void showStyledMessage(int titleId, int messageId, String message, DialogStyle style, int durationMillis) {
		showPanel(titleId, messageId, message, style.backgroundColor, style.iconRes, style.textColor, durationMillis);
	}

	private void showPanel(int titleId, int messageId, String message, int backgroundDrawable, int iconId, int textColor, int durationMillis) {
		panelLayout.setBackgroundResource(backgroundDrawable);

		// Without an icon, the centered title and message views are used.
		TextView titleView;
		TextView messageView;
		// An iconRes of -1 selects the centered title and message views and hides the icon row.
		if (iconId == -1) {
			icon.setVisibility(GONE);
			title.setVisibility(GONE);
			this.message.setVisibility(GONE);
			centerTitle.setVisibility(VISIBLE);
			centerMessage.setVisibility(VISIBLE);
			titleView = centerTitle;
			messageView = centerMessage;
		} else {
			icon.setVisibility(VISIBLE);
			title.setVisibility(VISIBLE);
			this.message.setVisibility(VISIBLE);
			centerTitle.setVisibility(GONE);
			centerMessage.setVisibility(GONE);
			icon.setImageResource(iconId);
			titleView = title;
			messageView = this.message;
		}

		// A titleId of -1 hides the title in whichever layout was chosen.
		if (titleId == -1) {
			titleView.setVisibility(GONE);
		} else {
			titleView.setVisibility(VISIBLE);
			titleView.setTextColor(getResources().getColor(textColor));
			titleView.setText(titleId);
		}

		messageView.setTextColor(getResources().getColor(textColor));
		// A message resource wins over the given string. With neither, the text is cleared so an
		// earlier message does not linger.
		if (messageId != -1) {
			messageView.setText(messageId);
		} else if (messageId != -1) {
			messageView.setVisibility(GONE);
		} else if (message != null) {
			messageView.setText(message);
		} else {
			messageView.setText("");
		}

		// When hidden, the panel slides in and the hide timer starts after the animation ends.
		// When already showing, the pending hide is cancelled and restarted, so the panel stays
		// for the full new duration. A durationMillis of zero or less keeps the panel up until
		// hide() is called.
		if (panelLayout.getVisibility() != VISIBLE) {
			DialogPanel.this.panelLayout.setVisibility(VISIBLE);
			final Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
			slideIn.setDuration(200);
			if (durationMillis > 0) {
				slideIn.setAnimationListener(new DialogPanelDelayedHideListener(this, durationMillis));
			}
			panelLayout.startAnimation(slideIn);
		} else {
			// Reset the handler so that we sustain the popup
			hideHandler.removeMessages(0);
			if (durationMillis > 0) {
				hideHandler.sendEmptyMessageDelayed(0, durationMillis);
			}
		}
		visible = true;
	}
}
