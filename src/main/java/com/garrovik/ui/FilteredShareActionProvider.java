package com.garrovik.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.garrovik.run.R;

import java.util.List;
import java.util.Set;

/**
 * Specialization of {@link ShareActionProvider} that allows certain packages
 * to be filtered from the share list.
 */
public class FilteredShareActionProvider extends ShareActionProvider {

	// Number of activities shown before the rest go into a "see all" submenu.
	public static final int DEFAULT_MAX_SHOWN_COUNT = 4;

	private final Context mContext;

	private Set<String> mPackagesToExclude;

	private Intent mShareIntent;
	private OnShareTargetSelectedListener mOnShareTargetSelectedListener;
	/** The share targets of the current intent, indexed by menu item id. */
	private List<Intent> mTargets = Lists.newArrayList();

	/**
	 * Shared listener for handling click events: tells the share target listener, then starts the
	 * chosen target.
	 */
	private final MenuItem.OnMenuItemClickListener mOnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Intent launchIntent = new Intent(mTargets.get(item.getItemId()));
			if (mOnShareTargetSelectedListener != null) {
				mOnShareTargetSelectedListener.onShareTargetSelected(FilteredShareActionProvider.this, launchIntent);
			}
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			mContext.startActivity(launchIntent);
			return true;
		}
	};

	/**
	 * Creates a new instance that excludes the packages listed in the resources.
	 *
	 * @param context context
	 */
	public FilteredShareActionProvider(Context context) {
		super(context);
		mContext = context;
		// Entries in this set are removed from every share list by exact package name.
		mPackagesToExclude = ImmutableSet.copyOf(mContext.getResources().
				getStringArray(R.array.filtered_share_action_provider_exclude_packages));
	}

	@Override
	public void setShareIntent(Intent shareIntent) {
		mShareIntent = shareIntent;
		super.setShareIntent(shareIntent);
	}

	@Override
	public void setOnShareTargetSelectedListener(OnShareTargetSelectedListener listener) {
		mOnShareTargetSelectedListener = listener;
		super.setOnShareTargetSelectedListener(listener);
	}

	@Override
	public View onCreateActionView() {
		// No action view; share targets are shown in the submenu.
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	/**
	 * Returns one explicit intent per non-excluded activity that resolves theIntent. Each copy
	 * keeps the original action, data and extras.
	 */
	public List<Intent> getFilteredShareIntents(Intent theIntent) {
		PackageManager packageManager = mContext.getPackageManager();
		List<ResolveInfo> resolveInfos =
				packageManager.queryIntentActivities(theIntent, 0);
		List<Intent> results = Lists.newArrayList();
		for (ResolveInfo info : resolveInfos) {
			if (!mPackagesToExclude.contains(info.activityInfo.packageName)) {
				Intent chooserIntent = new Intent(theIntent);
				// Update the chooser fields.
				chooserIntent.setPackage(info.activityInfo.packageName);
				// Setting the component sends each intent to exactly that activity.
				chooserIntent.setClassName(
						info.activityInfo.packageName, info.activityInfo.name);
				results.add(chooserIntent);
			}
		}

		return results;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// The submenu is rebuilt on every prepare, so it is cleared first to avoid duplicate
		// items.
		subMenu.clear();

		mTargets = mShareIntent == null ? Lists.<Intent>newArrayList() : getFilteredShareIntents(mShareIntent);

		PackageManager packageManager = mContext.getPackageManager();
		final int activityCount = mTargets.size();
		// At most four targets are listed here; more than that adds a "see all" submenu.
		final int maxShownActivityCount = Math.min(activityCount, DEFAULT_MAX_SHOWN_COUNT);
		for (int i = 0; i < maxShownActivityCount; ++i) {
			final ResolveInfo activity = packageManager.resolveActivity(mTargets.get(i), 0);

			if (!mPackagesToExclude.contains(activity.activityInfo.packageName)) {
				// Item ids and order use the target index.
				MenuItem item = subMenu.add(0, i, i, activity.loadLabel(packageManager));
				item.setIcon(activity.loadIcon(packageManager));
				item.setOnMenuItemClickListener(mOnMenuItemClickListener);
			}
		}

		// The "see all" submenu lists every activity, including those already shown above, minus
		// excluded ones.
		if (maxShownActivityCount < activityCount) {
			SubMenu innerSubMenu = subMenu.addSubMenu(0,
					maxShownActivityCount,
					maxShownActivityCount,
					mContext.getString(R.string.abs__activity_chooser_view_see_all));
			for (int i = 0; i < activityCount; ++i) {
				final ResolveInfo activity = packageManager.resolveActivity(mTargets.get(i), 0);

				if (!mPackagesToExclude.contains(activity.activityInfo.packageName)) {
					MenuItem item = innerSubMenu.add(0, i, i, activity.loadLabel(packageManager));
					item.setIcon(activity.loadIcon(packageManager));
					item.setOnMenuItemClickListener(mOnMenuItemClickListener);
				}
			}
		}
	}
}
