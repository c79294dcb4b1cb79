/*
 * Shows the training video list with a pinned header and, on a premium user's first visit, a
 * one-time introduction panel. onCreateView builds the list through the shared list setup and
 * supplies its own data provider through getListController. When the panel is shown, its click and
 * the list's scroll get listeners. hideFirstTimePanel slides the panel out and leaves the rest to
 * a fade-out listener.
 */
package com.garrovik;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;

/**
 * A fragment containing the training video list, managed by a controller instance
 */
public class TrainingVideoListFragment extends StravaListFragment {

    /**
     * Created in onCreateView before setupListView runs, so getListController has a provider when
     * the base class asks for it.
     */
    private TrainingVideoListDataProvider adapter;

	/**
	 * Either the view already in the layout or the view produced by inflating its stub.
	 */
	View firstTimePanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    				final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.training_video_list, null);
    	dialogPanel = (DialogPanel) rootView.findViewById(R.id.dialog_panel);

        listView = (AmazingListView) rootView.findViewById(R.id.training_video_listview);

        adapter = new TrainingVideoListDataProvider(this);

        // Inflated with the list as parent, but not attached, so layout params are resolved while
        // the list stays in charge of where the pinned header is drawn.
        View headerContainer = inflater.inflate(R.layout.training_video_header, listView, false);

        listView.setPinnedHeaderView(headerContainer);

        setupListView(inflater);

        firstTimePanel = rootView.findViewById(R.id.training_videos_first_time_panel);

        // The panel may exist only as a ViewStub; inflating the stub replaces it, so the panel is
        // never null after this step.
        if (firstTimePanel == null) {
			firstTimePanel = ((ViewStub) rootView.findViewById(R.id.training_videos_first_time_panel_stub)).inflate();
		}

        // Only premium users who have not yet seen the panel get it; everyone else gets it hidden.
        if(getStravaApp().getUser().isPremium() && !getStravaApp().getUser().hasSeenFirstTimeTrainingVideoPanel()) {

            showFirstTimePanel();
        } else {

            firstTimePanel.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    protected StravaListAdapter getListController() {
        return adapter;
    }

    private void showFirstTimePanel() {

        // Marked as seen as soon as it is shown, not when it is dismissed.
        getStravaApp().getUser().setHasSeenFirstTimeTrainingVideoPanel(true);

        firstTimePanel.setVisibility(View.VISIBLE);

    	ImageView firstTimePanelImage = (ImageView) firstTimePanel.findViewById(R.id.info_box_h_title_image);
    	firstTimePanelImage.setImageResource(R.drawable.training_video_icon);
    	firstTimePanelImage.setVisibility(View.VISIBLE);

        TextView firstTimeHeaderTextView = (TextView) firstTimePanel.findViewById(R.id.info_box_h_title);
        firstTimeHeaderTextView.setText(R.string.training_videos_first_time_header);
        firstTimeHeaderTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView firstTimeContentTextView = (TextView) firstTimePanel.findViewById(R.id.info_box_h_message);
        firstTimeContentTextView.setText(R.string.training_videos_first_time_body);

        firstTimePanel.findViewById(R.id.info_box_h_buttons).setVisibility(View.GONE);

        // Both the panel click and the list scroll are hooked up only here, so they are active
        // only when the panel was shown.
        firstTimePanel.setOnClickListener(new TrainingVideoListRetryListener(this));

        listView.setOnScrollListener(new TrainingVideoListScrollListener(this));
    }

    /**
     * The visibility check makes a call on an absent or already hidden panel do nothing. The
     * animation duration is set to 500 ms, overriding the resource's value, and the fade-out
     * listener handles what happens after the slide ends.
     */
    final void hideFirstTimePanel() {
        if (firstTimePanel != null && firstTimePanel.getVisibility() == View.VISIBLE) {

            Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_out_top);
            fadeOutAnim.setDuration(500);
            fadeOutAnim.setAnimationListener(new TrainingVideoListFadeOutListener(this));
            firstTimePanel.startAnimation(fadeOutAnim);
        }
    }

}
