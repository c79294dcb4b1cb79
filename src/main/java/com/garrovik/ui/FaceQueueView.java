package com.garrovik.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;

import com.viewkit.util.DisplayUtils;
import com.google.common.collect.Lists;
import com.garrovik.data.Athlete;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.run.R;
import com.garrovik.util.ActivityUtils;

import java.util.List;

/**
 * Horizontal stack of athlete avatar images that scrolls when user has
 * more than can be displayed at one given time.
 */
public class FaceQueueView extends HorizontalScrollView {

	private final LayoutInflater inflater = (LayoutInflater)getContext().
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	/**
	 * 43dp in pixels. This is the width of one avatar slot, used for page size and scroll offsets.
	 */
	private final int itemWidth;
	private int itemsPerPage;

	private int addedCount;
	private int currentPage;
	private int lastPage;
	private int touchDownX;

	private boolean hasUpdated;
	private boolean containsTarget;
	private boolean suppressAnimation;

	/**
	 * Stays 0 until the first measure with a real width, so fillQueue adds nothing before layout.
	 */
	private int visibleCount;
	private int viewWidth;
	/**
	 * Integer.MIN_VALUE means no target athlete has been set.
	 */
	private int targetAthleteId = Integer.MIN_VALUE;
	private Drawable defaultBackground;

	/**
	 * Holds the full ordering. queueLayout holds views for only the first addedCount entries, each
	 * tagged with its athlete id.
	 */
	private final List<Athlete> athletes;
	private final ViewGroup queueLayout;

	public FaceQueueView(Context context) {
		this(context, null, 0);
	}

	public FaceQueueView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FaceQueueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		queueLayout = (ViewGroup)inflater.inflate(R.layout.face_queue, null);
		addView(queueLayout);

		currentPage = 0;
		touchDownX = -1;
		visibleCount = 0;
		itemWidth = (int)DisplayUtils.dpToPixels(context, 43f);
		hasUpdated = false;
		containsTarget = false;

		athletes = Lists.newArrayList();

		defaultBackground = queueLayout.getBackground();
	}

	/**
	 * Sets the currently tracked athletes from an array of segment leaderboard entries.
	 * @see #setAthletes
	 */
	public void setAthletesFromSegmentLeaderboard(SegmentLeaderboard leaderboard) {
		List<com.garrovik.data.Athlete> athletes = Lists.newArrayList();
		for (com.garrovik.data.SegmentLeaderboard.Entry entry : leaderboard.getEntries()) {
			athletes.add(Athlete.fromSegmentLeaderboardEntry(entry));
		}
		setAthletes(athletes.toArray(new Athlete[leaderboard.getEntries().length]));
	}

	/**
	 * Sets the athletes shown in the queue; athletes that are not in the given
	 * array are removed.
	 *
	 * @param athletes list of athletes to display in the queue, prioritized in order
	 */
	public void setAthletes(Athlete[] athletes) {
		updateAthletes(athletes, false);
	}

	/**
	 * As {@link #setAthletes(Athlete[])}, but also permits a flag to alert that the
	 * animation should be suppressed.
	 */
	public void updateAthletes(Athlete[] updatedAthletes, boolean suppressAnimation) {
		this.suppressAnimation = suppressAnimation;

		// We cannot assume anything about what's already added. In some cases,
		// the target can be added after the normal list load. So, make sure to
		// order correctly.
		for (Athlete athlete : updatedAthletes) {
			// The target goes to the front of the list. Its view is inserted at position 0 only
			// once sizing is known. Other athletes are appended and shown later by fillQueue.
			if (!athletes.contains(athlete)) {
				// Bring them to the front if needed.
				if (athlete.getId() == targetAthleteId) {
					containsTarget = true;
					athletes.add(0, athlete);
					if (indexOfAthlete(athlete) == -1 && visibleCount > 0) {
						addAthleteView(athlete);
					}
				} else {
					athletes.add(athlete);
				}
			}
		}

		// Removals are collected separately so the list is not changed while it is being iterated.
		List<Athlete> removeAthletes = Lists.newArrayList();
		for (Athlete athlete : athletes) {
			if (!ActivityUtils.containsItem(updatedAthletes, athlete)) {
				removeAthletes.add(athlete);
				removeAthleteView(athlete);
				if (athlete.getId() == targetAthleteId) {
					containsTarget = false;
				}
			}
		}

		if (removeAthletes.size() > 0) {
			athletes.removeAll(removeAthletes);
		}

		fillQueue();
		hasUpdated = true;
	}

	/**
	 * The athlete id of the target effort. If set, this will be pushed to the front of the list.
	 */
	public int getTargetAthleteId() {
		return targetAthleteId;
	}

	/**
	 * Sets the athlete id of the target effort - if this is provided, it will be pushed to
	 * the front of the list.
	 */
	public void setTargetAthleteId(int athleteId) {
		if (targetAthleteId != athleteId) {
			// Reordering happens only when replacing an earlier target. The first call only
			// records the id.
			boolean update = targetAthleteId != Integer.MIN_VALUE;
			targetAthleteId = athleteId;
			for (int i = 0; i < athletes.size() && update; i++) {
				Athlete athlete = athletes.get(i);
				if (athlete.getId() == athleteId) {
					containsTarget = true;
					// Found target, push to front (if isn't already), and reset queue.
					athletes.remove(i);
					athletes.add(0, athlete);
					int targetIndex = indexOfAthlete(athlete);
					if (targetIndex != -1) {
						queueLayout.removeViewAt(targetIndex);
						addedCount--;
					}
					addAthleteView(athlete);
					update = false;
				}
			}
		}
	}

	public boolean getContainsTargetAthlete() {
		return containsTarget;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.UNSPECIFIED) {
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			// itemsPerPage is computed once, on the first non-zero width. For example, 360 px / 86
			// px gives 4 per page and a visibleCount of 9.
			if (viewWidth != 0 && itemsPerPage == 0) {
				itemsPerPage = viewWidth / itemWidth;
				// Keep two pages of avatars added, plus one more.
				visibleCount = itemsPerPage * 2 + 1;
				// Athletes set before the first measure get their views added here.
				if (athletes.size() > 0 && addedCount == 0) {
					fillQueue();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) event.getX();
			queueLayout.setBackgroundResource(R.color.white);
			handled = true;  // There may be subviews, so do the default too.
			break;

		case MotionEvent.ACTION_UP:
			int xDiff = touchDownX - (int) event.getX();
			// A horizontal move of at most 10 px either way counts as a tap.
			if (xDiff >= -10 && xDiff <= 10) {
				// We only want to perform the click if there was a tap
				performClick();
			}
			// A drag longer than a quarter of the width changes page. Anything shorter snaps back
			// to the current page.
			final int quarterWidth = viewWidth / 4;
			if (xDiff > quarterWidth) {
				scrollToNext();
			} else if (xDiff < -quarterWidth) {
				scrollToPrevious();
			} else {
				snapToPage();
			}

			touchDownX = -1;

			handled = false;
			// Remove background.
			queueLayout.setBackgroundDrawable(defaultBackground);
			break;
		default:
			handled = true;
			break;
		}

		// The release is consumed here without calling super, so paging comes only from the snap
		// logic above.
		return handled ? super.onTouchEvent(event) : true;
	}

	/**
	 * Left empty so a fling cannot leave the view between page boundaries.
	 */
	@Override
	public void fling(int velocityX) {
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	/**
	 * Scroll to the next page (if there is one) and make sure we have
	 * enough views added for the screen content.
	 */
	private void scrollToNext() {
		currentPage++;
		if (currentPage > lastPage) {
			currentPage = lastPage;
		}
		// Each forward page raises visibleCount by one page, so views are added ahead of the
		// scroll.
		visibleCount += itemsPerPage;
		fillQueue();
		snapToPage();
	}

	/**
	 * Scroll to the previous page (if there is one).
	 */
	private void scrollToPrevious() {
		currentPage--;
		if (currentPage < 0) {
			currentPage = 0;
		}
		snapToPage();
	}

	// Update to the appropriate page.
	private void snapToPage() {
		// Example: page 2 with 4 items of 86 px scrolls to x = 688.
		int newX = currentPage * (itemsPerPage * itemWidth);
		smoothScrollTo(newX, 0);
	}

	// Add in views up to the visible count.
	private void fillQueue() {
		if (visibleCount != 0) {
			int targetCount = visibleCount;
			// If addAthleteView adds nothing, addedCount does not change. targetCount then shrinks
			// each pass so the loop ends.
			while (targetCount > addedCount && addedCount < athletes.size()) {
				int lastCount = addedCount;
				addAthleteView(athletes.get(addedCount));
				if (lastCount == addedCount) {
					targetCount--;
				}
			}
		}
	}

	private void addAthleteView(Athlete athlete) {
		boolean isTarget = athlete.getId() == targetAthleteId;
		// && binds tighter than ||. A non-target is skipped once addedCount exceeds visibleCount.
		// The target is skipped only if its view already exists.
		if (addedCount > visibleCount && !isTarget || isTarget && indexOfAthlete(athlete) != -1) {
			// Nothing to do here
			return;
		}

		View view = inflater.inflate(R.layout.avatar_badge_small, null);
		view.setTag(athlete.getId());
		AthleteImageView imageView =
				(AthleteImageView)view.findViewById(R.id.avatar_athlete_image_view);
		imageView.setAthlete(athlete);

		Animation animation = null;
		// Only the first page's worth of avatars slides in from the right.
		if (addedCount <= itemsPerPage) {
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right);
		}

		if (isTarget) {
			queueLayout.addView(view, 0);
			if (hasUpdated) {
				animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_left);
			}
			// Jump back if needed.
			if (currentPage != 0) {
				currentPage = 0;
				snapToPage();
			}
		} else {
			queueLayout.addView(view);
		}

		if (animation != null && !suppressAnimation) {
			animation.setStartOffset(0);
			view.startAnimation(animation);
		}

		addedCount++;

		if (viewWidth != 0) {
			// Example: 10 views * 86 px / 360 px + 1 = 3.
			lastPage = itemWidth * queueLayout.getChildCount() / viewWidth + 1;
		} else {
			// Wait until the dimensions are available.
			lastPage = 1;
		}
	}

	private void removeAthleteView(Athlete athlete) {
		int athleteIndex = indexOfAthlete(athlete);
		if (athleteIndex != -1) {
			queueLayout.removeViewAt(athleteIndex);
			addedCount--;
		}
	}

	private int indexOfAthlete(Athlete athlete) {
		for (int i = 0; i < queueLayout.getChildCount(); i++) {
			// Every child's tag must be an Integer athlete id; any other tag fails this cast.
			if (((Integer)queueLayout.getChildAt(i).getTag()).intValue() == athlete.getId().intValue()) {
				return i;
			}
		}

		return -1;
	}
}
