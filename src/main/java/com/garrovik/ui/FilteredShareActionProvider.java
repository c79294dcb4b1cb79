package com.garrovik.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ActivityChooserModel;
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

	/**
	 * Shared listener for handling click events.
	 * @see ShareActionProvider.ShareMenuItemOnMenuItemClickListener
	 */
	private final ShareActionProvider.ShareMenuItemOnMenuItemClickListener mOnMenuItemClickListener =
			new ShareActionProvider.ShareMenuItemOnMenuItemClickListener(this);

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

		ActivityChooserModel dataModel = ActivityChooserModel.get(
				mContext, getShareHistoryFileName());

		PackageManager packageManager = mContext.getPackageManager();
		final int activityCount = dataModel.getActivityCount();
		// The cap applies before exclusion, so fewer than four items may appear.
		final int maxShownActivityCount = Math.min(activityCount, DEFAULT_MAX_SHOWN_COUNT);
		for (int i = 0; i < maxShownActivityCount; ++i) {
			final ResolveInfo activity = dataModel.getActivity(i);

			if (!mPackagesToExclude.contains(activity.activityInfo.packageName)) {
				// Item ids and order use the model index, so excluded entries leave gaps.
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
				final ResolveInfo activity = dataModel.getActivity(i);

				if (!mPackagesToExclude.contains(activity.activityInfo.packageName)) {
					MenuItem item = innerSubMenu.add(0, i, i, activity.loadLabel(packageManager));
					item.setIcon(activity.loadIcon(packageManager));
					item.setOnMenuItemClickListener(mOnMenuItemClickListener);
				}
			}
		}
	}
}
