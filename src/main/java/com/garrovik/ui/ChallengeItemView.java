/*
 * Extends the challenge row with progress, rank and aggregate-metric views, using a different
 * layout. The constructor lets the base class inflate that layout and then looks up the extra
 * children. bindChallenge runs the base binding, then formats the leaderboard progress and rank
 * and decides which views show. setDetailView switches between the list form (arrow) and the
 * detail form (info icon) and rebinds, so a challenge must already be set when it is called.
 */
package com.garrovik.ui;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garrovik.data.Challenge;
import com.garrovik.data.Challenge.ChallengeType;
import com.garrovik.data.Challenge.LeaderboardEntry;
import com.garrovik.data.StravaUnitType;
import com.garrovik.data.StravaUnitTypeException;
import com.garrovik.data.UnitSystem;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.FormatStyle;
import com.garrovik.util.Precision;
import com.garrovik.util.RankFormatter;
import com.garrovik.util.UnitFormatter;
import com.garrovik.util.UnitFormatterFactory;

public class ChallengeItemView extends ChallengeItemBase {

    private MilestoneProgressBar progressBar;
    private TextView rankView;
    private TextView aggregateView;
    private View arrowView;
    private View infoIconView;

    private boolean detailView;

    public ChallengeItemView(Context context) {
        super(context);

        bindLogo();
    }

    /**
     * This method is private and separate from the base class's method of the same name, which
     * setChallenge still calls; this one only looks up the extra child views.
     */
    private void bindLogo() {
        progressBar = (MilestoneProgressBar) itemView.findViewById(R.id.challenge_item_progress_bar);
        rankView = (TextView) itemView.findViewById(R.id.challenge_item_rank_textview);
        aggregateView = (TextView) itemView.findViewById(R.id.challenge_item_aggregate_metric_textview);
        arrowView = itemView.findViewById(R.id.challenge_item_arrow);
        infoIconView = itemView.findViewById(R.id.challenge_item_info_icon);
    }

    public void setDetailView(boolean detailView) {
        this.detailView = detailView;
        bindChallenge();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.active_challenge_item;
    }

    @Override
    protected void bindChallenge() {
        super.bindChallenge();

        Challenge challenge = getChallenge();

        LeaderboardEntry entry = challenge.getLeaderboardEntry();
        boolean participant = challenge.hasJoined();

        // Both strings stay empty when there is no leaderboard entry; aggregateStr becomes null
        // only for a timed segment with zero progress.
        String aggregateStr = "";
        String rankStr = "";
        if (entry != null) {
            double aggregate = entry.getGoalProgress();
            StravaUnitType aggregateUnit = challenge.getDimensionUnitType();

            try {
                UnitSystem unitSystem = challenge.getUnitSystem();
                UnitFormatter f;
                f = UnitFormatterFactory.getFormatter(getContext(), aggregateUnit, unitSystem);

                // Progress is formatted unless it is zero on a timed segment; cumulative
                // challenges round to whole units, and others floor to a decimal.
                if (aggregate != 0.0 || (challenge.getChallengeType() != ChallengeType.TIMED_SEGMENT)) {
                    if (challenge.isCumulative()) {
                        aggregateStr = f.formatValueWithUnit(aggregate, Precision.INTEGRAL, FormatStyle.SHORT);
                    } else {
                        aggregateStr = f.formatValueWithUnit(aggregate, Precision.DECIMAL_FLOOR, FormatStyle.SHORT);
                    }
                } else {
                    // null marks a timed segment without any attempts yet
                    aggregateStr = null;
                }

                RankFormatter rankFormatter =
                    (RankFormatter) UnitFormatterFactory.getFormatter(getContext(), StravaUnitType.RANK, unitSystem);
                rankStr = rankFormatter.formatRank(entry.getRank(), challenge.getParticipantCount());
            } catch (StravaUnitTypeException e) {
                AppLog.verbose("ActiveChallengeView", "Failed to format challenge details", e);
            }
        }

        arrowView.setVisibility(detailView ? View.GONE : View.VISIBLE);
        infoIconView.setVisibility(detailView ? View.VISIBLE : View.GONE);

        aggregateView.setVisibility(challenge.hasJoined() ? View.VISIBLE : View.GONE);

        // Joined challenges in list form show rank and date in place of the teaser; the detail
        // form and challenges not joined show the teaser and hide rank and date.
        boolean displayActive = (participant && !detailView);
        rankView.setVisibility(displayActive ? View.VISIBLE : View.GONE);
        rankView.setText(rankStr);

        dateView.setVisibility(displayActive ? View.VISIBLE : View.GONE);
        teaserView.setVisibility(displayActive ? View.GONE : View.VISIBLE);

        // The progress bar shows only for joined, determinate challenges. Indeterminate ones show
        // their progress as left-aligned text instead, and use the unit template only when rank
        // and date are hidden.
        if (!challenge.hasJoined()) {
            progressBar.setVisibility(View.GONE);
        } else if (challenge.isIndeterminate()) {
            progressBar.setVisibility(View.GONE);

            boolean useFormat = !displayActive;
            setIndeterminateText(challenge.getDimensionUnitType(), aggregateStr, useFormat);
            aggregateView.setGravity(Gravity.LEFT);
        } else {
            progressBar.setVisibility(View.VISIBLE);

            progressBar.setMilestoneCount(challenge.getMilestoneCount());
            // The percentage is truncated to an int, so 67.9 shows as 67; a negative
            // days-until-end marks the bar as expired.
            progressBar.setProgress((int) challenge.getPercentComplete());

            progressBar.setExpired(challenge.getDaysUntilEnd() < 0);

            aggregateView.setText(aggregateStr);
            aggregateView.setGravity(Gravity.RIGHT);
        }
    }

    private void setIndeterminateText(StravaUnitType unitType, String value, boolean useFormat) {
        // A null value marks a timed segment with no attempts. Otherwise a template is used only
        // when useFormat is set and the unit is distance, time or elevation. In every other case
        // resId stays 0, and the test below falls back to the raw value.
        if (value == null) {
            aggregateView.setText(getResources().getString(R.string.challenge_indeterminate_progress_no_attempts));
        } else {
            int resId = 0;
            if (useFormat) {
                switch (unitType) {
                case DISTANCE:
                    resId = R.string.challenge_indeterminate_progress_distance;
                    break;
                case TIME:
                    resId = R.string.challenge_indeterminate_progress_time;
                    break;
                case ELEVATION:
                    resId = R.string.challenge_indeterminate_progress_elevation;
                    break;
                }
            }

            if (resId > 0) {
                // The template is filled with the formatted value and then parsed as HTML, so
                // markup in the string resource is rendered.
                aggregateView.setText(Html.fromHtml(getResources().getString(resId, value)));
            } else {
                aggregateView.setText(value);
            }
        }
    }
}
