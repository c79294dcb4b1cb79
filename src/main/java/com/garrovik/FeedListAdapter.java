/*
 * Binds feed rows from a cursor of activity columns into recycled list items grouped under section
 * headers. newView inflates a row and caches its children in an ActivityListItemViews holder on
 * the view's tag. bindView copies the cursor row into the holder's Activity and picks icons,
 * images, distance, elevation or pace, and social counts from the list mode and the row's flags.
 * setSections drives the headers, the pinned header and a position-to-section cache, which it
 * clears. While a page loads, change notices only relayout the list view, and a next-page request
 * calls the Refreshable passed in at construction.
 */
package com.garrovik;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.foound.widget.AmazingCursorAdapter;
import com.handlerexploit.prime.utils.ImageManager;
import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.data.Activity;
import com.garrovik.data.Athlete;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.ui.ActivitiesListFragment;
import com.garrovik.ui.FeedSection;
import com.garrovik.ui.ImageViewBitmapCallback;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

import java.util.Date;
import java.util.Locale;

public class FeedListAdapter extends AmazingCursorAdapter
{

    /**
     * Chooses the row variant: ONE shows start dates and activity images, and other modes show
     * athlete names and avatars.
     */
    private final ActivitiesListFragment.ListMode listMode;
    /**
     * Read once at construction from the preference helper; true selects miles and feet, false
     * selects kilometres and meters.
     */
    private final boolean metricUnits;
    private final Resources resources;
    private final StravaApplication app;
    /**
     * The current user's profile, fetched only when the mode is not ONE; bindView falls back to it
     * when the user's own rows lack names.
     */
    private Athlete athlete;
    /**
     * Called on every next-page request.
     */
    private final Refreshable endListener;
    /**
     * Null means no sections; headers are then hidden and every position resolves to section 0.
     */
    private FeedSection sections[];
    /**
     * Maps a list position to its section index plus one, so the default 0 means the position has
     * not been computed yet.
     */
    private final SparseIntArray sectionCache;
    /**
     * Set by setListView and used only for the relayout done while a page is loading.
     */
    private AmazingListView listView;

    public FeedListAdapter(Context context, ActivitiesListFragment.ListMode listmode, Refreshable refreshable)
    {
        super(context, null, false);
        sections = null;
        sectionCache = new SparseIntArray();
        resources = context.getResources();
        endListener = refreshable;
        metricUnits = StravaPreference.isStandardUnits();
        listMode = listmode;
        app = (StravaApplication)context.getApplicationContext();
        // Only modes other than ONE read athlete, so ONE skips the gateway lookup.
        if(listmode != ActivitiesListFragment.ListMode.ONE)
            athlete = app.getGateway().getAthlete(app.getUser(), null, false);
    }

    /**
     * A positive count is shown with no decimals and the number is stored as the view's tag; zero
     * or a negative count hides the view and tags it 0. Returns whether the view is shown.
     */
    private boolean bindCount(int i, TextView textview)
    {
        if(i > 0)
        {
            textview.setText(DateFormatter.formatNumber(i, 0));
            textview.setTag(Integer.valueOf(i));
            textview.setVisibility(View.VISIBLE);
            return true;
        } else
        {
            textview.setTag(Integer.valueOf(0));
            textview.setVisibility(View.GONE);
            return false;
        }
    }

    private void bindSocialCounts(ActivityListItemViews activitylistitemviews, Cursor cursor)
    {
        // Each count goes to the view the holder assigns it in newView; for example, timeView
        // holds the achievement count and elevationView holds the comment count.
        bindCount(cursor.getInt(cursor.getColumnIndex("achievement_count")), activitylistitemviews.timeView);
        bindCount(cursor.getInt(cursor.getColumnIndex("comment_count")), activitylistitemviews.elevationView);
        bindCount(cursor.getInt(cursor.getColumnIndex("kudos_count")), activitylistitemviews.kudosView);
        // One less than athlete_count is shown, so 1 gives 0 and hides the view, while 4 shows 3.
        bindCount(cursor.getInt(cursor.getColumnIndex("athlete_count")) - 1, activitylistitemviews.commentsView);
        bindCount(cursor.getInt(cursor.getColumnIndex("photo_count")), activitylistitemviews.extraView);
        Drawable drawable;
        // Color and icon are set on every bind because rows are recycled: orange when the user has
        // kudoed, dark text and the plain icon otherwise.
        if(activitylistitemviews.activity.hasKudoed())
        {
            activitylistitemviews.kudosView.setTextColor(resources.getColor(com.garrovik.run.R.color.orange));
            drawable = resources.getDrawable(com.garrovik.run.R.drawable.feed_icon_kudos_orange);
        } else
        {
            activitylistitemviews.kudosView.setTextColor(resources.getColor(com.garrovik.run.R.color.dark_text));
            drawable = resources.getDrawable(com.garrovik.run.R.drawable.feed_icon_kudos);
        }
        activitylistitemviews.kudosView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // distanceView holds the private label, which stays hidden for rows that are not private.
        activitylistitemviews.distanceView.setVisibility(View.GONE);
    }

    /**
     * Requests the URL into avatarView and stores the callback as its tag so the next bind of this
     * row can clear it; the premium footer is always hidden here.
     */
    private void loadActivityMap(String url, ActivityListItemViews activitylistitemviews)
    {
        if(!TextUtils.isEmpty(url))
        {
            ImageViewBitmapCallback callback = new ImageViewBitmapCallback(activitylistitemviews.avatarView);
            activitylistitemviews.avatarView.setTag(callback);
            ImageManager.getInstance(context).get(url, callback);
        }
        activitylistitemviews.footerView.setVisibility(View.GONE);
    }

    private void loadAvatar(Cursor cursor, String avatarUrl, ActivityListItemViews activitylistitemviews)
    {
        // An empty URL or the default medium avatar path sends no request, so the placeholder
        // stays.
        if(!TextUtils.isEmpty(avatarUrl) && !"avatar/athlete/medium.png".equals(avatarUrl))
        {
            ImageViewBitmapCallback callback = new ImageViewBitmapCallback(activitylistitemviews.avatarView);
            activitylistitemviews.avatarView.setTag(callback);
            ImageManager.getInstance(context).get(avatarUrl, callback);
        }
        View view = activitylistitemviews.footerView;
        int i;
        // 0 and 8 are View.VISIBLE and View.GONE, so the footer shows only when is_premium is 1.
        if(cursor.getInt(cursor.getColumnIndex("is_premium")) == 1)
            i = 0;
        else
            i = 8;
        view.setVisibility(i);
    }

    private void loadMapImage(String polyline, ActivityListItemViews activitylistitemviews)
    {
        if(!TextUtils.isEmpty(polyline))
        {
            // The polyline is put into the feed_list_map_uri format string to build the image URL.
            String mapUrl = String.format(resources.getString(com.garrovik.run.R.string.feed_list_map_uri), new Object[] {
                polyline
            });
            ImageViewBitmapCallback callback = new ImageViewBitmapCallback(activitylistitemviews.avatarView);
            activitylistitemviews.avatarView.setTag(callback);
            ImageManager.getInstance(context).get(mapUrl, callback);
        }
        activitylistitemviews.footerView.setVisibility(View.GONE);
    }

    /**
     * Hides all five count views and shows only the private label, the opposite of the visibility
     * set in bindSocialCounts.
     */
    private void showPrivateLabel(ActivityListItemViews activitylistitemviews)
    {
        activitylistitemviews.timeView.setVisibility(View.GONE);
        activitylistitemviews.elevationView.setVisibility(View.GONE);
        activitylistitemviews.kudosView.setVisibility(View.GONE);
        activitylistitemviews.commentsView.setVisibility(View.GONE);
        activitylistitemviews.extraView.setVisibility(View.GONE);
        activitylistitemviews.distanceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        boolean isPrivate = false;
        // The holder is the one newView set as the tag, so every row view must come from newView.
        ActivityListItemViews activitylistitemviews = (ActivityListItemViews)view.getTag();
        int activityId = cursor.getInt(cursor.getColumnIndex("activity_id"));
        int athleteId = cursor.getInt(cursor.getColumnIndex("athlete_id"));
        double distance = cursor.getDouble(cursor.getColumnIndex("distance"));
        if(cursor.getInt(cursor.getColumnIndex("private")) == 1)
            isPrivate = true;
        // The holder's Activity is reused across binds, so each field it carries is overwritten
        // from this row.
        activitylistitemviews.activity.setActivityId(activityId);
        activitylistitemviews.activity.setAthleteId(athleteId);
        activitylistitemviews.activity.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
        activitylistitemviews.activity.setType(cursor.getString(cursor.getColumnIndex("type")));
        activitylistitemviews.activity.setName(cursor.getString(cursor.getColumnIndex("name")));
        activitylistitemviews.activity.setAchievementCount(cursor.getInt(cursor.getColumnIndex("achievement_count")));
        activitylistitemviews.activity.setPhotoCount(cursor.getInt(cursor.getColumnIndex("photo_count")));
        boolean hasKudoed;
        if(cursor.getInt(cursor.getColumnIndex("has_kudoed")) == 1)
            hasKudoed = true;
        else
            hasKudoed = false;
        activitylistitemviews.activity.setHasKudoed(hasKudoed);
        activitylistitemviews.activity.setDistance(distance);
        activitylistitemviews.activity.setIsPrivate(isPrivate);
        // A callback left on avatarView by an earlier bind of this recycled row is cleared and
        // untagged before any new image request.
        ImageViewBitmapCallback imageviewbitmapcallback = (ImageViewBitmapCallback)activitylistitemviews.avatarView.getTag();
        if(imageviewbitmapcallback != null)
        {
            imageviewbitmapcallback.clear();
            activitylistitemviews.avatarView.setTag(null);
        }
        String videoUrl = cursor.getString(cursor.getColumnIndex("video_url"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        activitylistitemviews.titleView.setText(name);
        // Starts true and is cleared only for static or manual/trainer rows that have no reason to
        // show an image.
        boolean showImage = true;
        String polyline = cursor.getString(cursor.getColumnIndex("summary_polyline"));
        // Static types get the static badge and no type icon; the image shows in ALL or CLUB mode,
        // or when a polyline exists.
        if(Activity.isStaticType(type))
        {
            activitylistitemviews.badgeView.setImageResource(com.garrovik.run.R.drawable.feed_icon_static);
            activitylistitemviews.iconView.setImageDrawable(null);
            if(listMode == ActivitiesListFragment.ListMode.ALL || listMode == ActivitiesListFragment.ListMode.CLUB || !TextUtils.isEmpty(polyline))
                showImage = true;
            else
                showImage = false;
        } else
        {
            // GPS rows, being neither manual nor trainer, always keep showImage true; manual or
            // trainer rows also count a video URL as a reason to show it.
            if(cursor.getInt(cursor.getColumnIndex("manual")) != 1 && cursor.getInt(cursor.getColumnIndex("trainer")) != 1)
            {
                activitylistitemviews.badgeView.setImageResource(com.garrovik.run.R.drawable.feed_icon_gps);
            } else
            {
                activitylistitemviews.badgeView.setImageResource(com.garrovik.run.R.drawable.feed_icon_manual);
                if(listMode == ActivitiesListFragment.ListMode.ALL || listMode == ActivitiesListFragment.ListMode.CLUB || !TextUtils.isEmpty(polyline) || videoUrl != null)
                    showImage = true;
                else
                    showImage = false;
            }
            // The type icon is checked in the order bike, foot, water, snow; any other type gets
            // no icon.
            if(Activity.isBikeType(type))
            {
                activitylistitemviews.iconView.setImageResource(com.garrovik.run.R.drawable.feed_icon_bike);
            } else
            if(Activity.isFootType(type))
            {
                activitylistitemviews.iconView.setImageResource(com.garrovik.run.R.drawable.feed_icon_run);
            } else
            if(Activity.isWaterType(type))
            {
                activitylistitemviews.iconView.setImageResource(com.garrovik.run.R.drawable.feed_icon_water);
            } else
            if(Activity.isSnowType(type))
            {
                activitylistitemviews.iconView.setImageResource(com.garrovik.run.R.drawable.feed_icon_snow);
            } else
            {
                activitylistitemviews.iconView.setImageDrawable(null);
            }
        }
        boolean singleAthleteMode;
        // In ONE mode the subtitle is start_timestamp, read as milliseconds since the epoch and
        // formatted as a date; in other modes it is the athlete's name.
        if(listMode == ActivitiesListFragment.ListMode.ONE)
            singleAthleteMode = true;
        else
            singleAthleteMode = false;
        if(singleAthleteMode)
        {
            String startDate = StravaPreference.getDateFormat().format(new Date(cursor.getLong(cursor.getColumnIndex("start_timestamp"))));
            activitylistitemviews.subtitleView.setText(startDate);
        } else
        {
            String firstname = cursor.getString(cursor.getColumnIndex("athlete_firstname"));
            String lastname = cursor.getString(cursor.getColumnIndex("athlete_lastname"));
            // The current athlete's own rows may lack names; use the cached profile instead
            if((firstname == null || lastname == null) && athleteId == app.getUser().getAthleteId() && athlete != null)
            {
                firstname = athlete.getFirstname();
                lastname = athlete.getLastname();
            }
            // A new Athlete with this row's id and names is attached to the holder's Activity on
            // each bind.
            Athlete rowAthlete = new Athlete();
            rowAthlete.setId(athleteId);
            rowAthlete.setFirstname(firstname);
            rowAthlete.setLastname(lastname);
            // A name still null at this point is appended by StringBuilder as the text null.
            String fullName = (new StringBuilder()).append(firstname).append(" ").append(lastname).toString();
            activitylistitemviews.subtitleView.setText(fullName);
            activitylistitemviews.activity.setAthlete(rowAthlete);
        }
        double displayDistance;
        if(metricUnits)
            displayDistance = GeoUtils.metersToMiles(distance);
        else
            displayDistance = GeoUtils.metersToKilometers(distance);
        int distanceFormat;
        if(metricUnits)
            distanceFormat = com.garrovik.run.R.string.stat_miles;
        else
            distanceFormat = com.garrovik.run.R.string.stat_km;
        String distanceText = context.getResources().getString(distanceFormat, new Object[] {
            DateFormatter.formatDistance(displayDistance)
        });
        String detailText;
        // Rows where isNotFootType holds show elevation gain with the elevation icon; other rows
        // show pace with the pace icon.
        if(Activity.isNotFootType(type))
        {
            long elevation = cursor.getLong(cursor.getColumnIndex("total_elevation_gain"));
            long displayElevation = elevation;
            // The long cast truncates the converted elevation to a whole number before formatting.
            if(metricUnits)
                displayElevation = (long)GeoUtils.metersToFeet(elevation);
            if(metricUnits)
                detailText = context.getResources().getString(com.garrovik.run.R.string.stat_ft, new Object[] {
                    DateFormatter.formatElevation((double)displayElevation)
                });
            else
                detailText = context.getResources().getString(com.garrovik.run.R.string.stat_m, new Object[] {
                    DateFormatter.formatElevation((double)displayElevation)
                });
            activitylistitemviews.detailView.setCompoundDrawablesWithIntrinsicBounds(com.garrovik.run.R.drawable.feed_icon_elevation, 0, 0, 0);
        } else
        {
            double movingTime = cursor.getDouble(cursor.getColumnIndex("elapsed_moving_time"));
            // Zero moving time shows the uninitialized pace text instead of dividing by zero; a
            // negative time falls through to speed 0.
            if(movingTime == 0.0D)
            {
                detailText = resources.getString(com.garrovik.run.R.string.pace_uninitialized);
            } else
            {
                // Speed is distance over moving time; for example, 5000 and 1500 give about 3.33,
                // which formatPace turns into pace text in the chosen units.
                double speed;
                if(movingTime > 0.0D)
                    speed = distance / movingTime;
                else
                    speed = 0.0D;
                detailText = DateFormatter.formatPace(speed, metricUnits, context.getResources());
            }
            activitylistitemviews.detailView.setCompoundDrawablesWithIntrinsicBounds(com.garrovik.run.R.drawable.feed_icon_pace, 0, 0, 0);
        }
        activitylistitemviews.overlayView.setVisibility(View.VISIBLE);
        activitylistitemviews.detailView.setText(detailText);
        activitylistitemviews.detailView.setVisibility(View.VISIBLE);
        activitylistitemviews.dateView.setText(distanceText);
        activitylistitemviews.dateView.setVisibility(View.VISIBLE);
        // The placeholder is set first and any image request replaces it: the map in ONE mode, the
        // avatar in other modes.
        if(showImage)
        {
            activitylistitemviews.contentView.setVisibility(View.VISIBLE);
            activitylistitemviews.dividerView.setVisibility(View.VISIBLE);
            int placeholder;
            if(singleAthleteMode)
                placeholder = com.garrovik.run.R.drawable.map;
            else
                placeholder = com.garrovik.run.R.drawable.avatar;
            activitylistitemviews.avatarView.setImageResource(placeholder);
            activitylistitemviews.avatarView.setVisibility(View.VISIBLE);
            if(singleAthleteMode)
            {
                // In ONE mode a video URL takes precedence over the polyline map, and the divider
                // is hidden.
                if(videoUrl != null)
                {
                    activitylistitemviews.dividerView.setVisibility(View.GONE);
                    loadActivityMap(videoUrl, activitylistitemviews);
                } else
                {
                    loadMapImage(polyline, activitylistitemviews);
                }
            } else
            {
                loadAvatar(cursor, cursor.getString(cursor.getColumnIndex("athlete_avatar")), activitylistitemviews);
            }
        } else
        {
            // INVISIBLE, unlike GONE, keeps the image box's space in the layout.
            activitylistitemviews.contentView.setVisibility(View.INVISIBLE);
            activitylistitemviews.footerView.setVisibility(View.GONE);
        }
        // Private rows hide the counts and show the private label; after this, every bind records
        // a map cache access for the activity id on the application object.
        if(isPrivate)
            showPrivateLabel(activitylistitemviews);
        else
            bindSocialCounts(activitylistitemviews, cursor);
        ((StravaApplication)this.context.getApplicationContext()).recordMapCacheAccess(activityId);
    }

    /**
     * Delegates straight to the superclass, which makes the row from the cursor.
     */
    @Override
    public View getAmazingView(int i, View view, ViewGroup viewgroup)
    {
        return super.getAmazingView(i, view, viewgroup);
    }

    /**
     * Returns the section's first position, or -1 when there are no sections or the index is past
     * the end.
     */
    @Override
    public int getPositionForSection(int i)
    {
        int j = -1;
        if(sections != null && i < sections.length)
            j = sections[i].position;
        return j;
    }

    /**
     * Scans every section and keeps the last one that contains the position; a position in no
     * section, or any position when there are no sections, resolves to 0. Example: position 12
     * inside sections[2] caches 3 and returns 2, and the next call reads 3 and returns 2 without
     * scanning.
     */
    @Override
    public int getSectionForPosition(int position)
    {
        // The cache stores section + 1, so 0 means the position has not been looked up yet
        int section = sectionCache.get(position);
        if(section == 0)
        {
            for(int j = 0; sections != null && j < sections.length; j++)
            {
                if(sections[j].contains(position))
                    section = j;
            }

            sectionCache.put(position, 1 + section);
        } else
        {
            section = -1 + section;
        }
        return section;
    }

    @Override
    public Object[] getSections()
    {
        return sections;
    }

    /**
     * The cache indexes into the old array, so it is cleared whenever the sections change.
     */
    public void setSections(FeedSection newSections[])
    {
        sections = newSections;
        sectionCache.clear();
    }

    /**
     * If no list view has been set, a change during page loading has no visible effect.
     */
    @Override
    public void notifyDataSetChanged()
    {
        // While a next page is loading, the list is only relaid out and redrawn, and the superclass
        // is not notified.
        if(isLoadingPage())
        {
            if(listView != null)
            {
                listView.requestLayout();
                listView.invalidate();
            }
        } else
        {
            super.notifyDataSetChanged();
        }
    }

    /**
     * The page number is ignored; the Refreshable decides what to load.
     */
    @Override
    protected void onNextPageRequested(int i)
    {
        endListener.refresh();
    }

    /**
     * Builds a row and its holder once; the holder caches every child view so bindView does no
     * lookups.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        View view = LayoutInflater.from(context).inflate(com.garrovik.run.R.layout.feed_list_item, viewgroup, false);
        ActivityListItemViews activitylistitemviews = new ActivityListItemViews(this);
        view.setTag(activitylistitemviews);
        activitylistitemviews.listMode = listMode;
        activitylistitemviews.activity = new Activity();
        activitylistitemviews.contentView = view.findViewById(com.garrovik.run.R.id.feed_list_item_map_box);
        activitylistitemviews.dividerView = view.findViewById(com.garrovik.run.R.id.feed_list_item_map_background);
        activitylistitemviews.avatarView = (RemoteImageView)view.findViewById(com.garrovik.run.R.id.feed_list_item_map);
        int i;
        // The first placeholder is the avatar only in ALL mode; bindView sets it again by ONE
        // versus other modes whenever the image box is shown.
        if(listMode == ActivitiesListFragment.ListMode.ALL)
            i = com.garrovik.run.R.drawable.avatar;
        else
            i = com.garrovik.run.R.drawable.map;
        activitylistitemviews.avatarView.setImageResource(i);
        activitylistitemviews.badgeView = (ImageView)view.findViewById(com.garrovik.run.R.id.feed_list_item_kind);
        activitylistitemviews.iconView = (ImageView)view.findViewById(com.garrovik.run.R.id.feed_list_item_type);
        activitylistitemviews.footerView = view.findViewById(com.garrovik.run.R.id.feed_list_item_premium);
        activitylistitemviews.titleView = (TextView)view.findViewById(com.garrovik.run.R.id.feed_list_item_title);
        activitylistitemviews.subtitleView = (TextView)view.findViewById(com.garrovik.run.R.id.feed_list_item_name);
        activitylistitemviews.dateView = (TextView)view.findViewById(com.garrovik.run.R.id.feed_list_item_distance);
        activitylistitemviews.detailView = (TextView)view.findViewById(com.garrovik.run.R.id.feed_list_item_elevation_pace);
        activitylistitemviews.overlayView = view.findViewById(com.garrovik.run.R.id.feed_list_item_social_container);
        activitylistitemviews.distanceView = (TextView)view.findViewById(com.garrovik.run.R.id.feed_list_item_private);
        activitylistitemviews.timeView = (TextView)view.findViewById(com.garrovik.run.R.id.feed_list_item_achievement_count);
        activitylistitemviews.elevationView = (TextView)view.findViewById(com.garrovik.run.R.id.feed_list_item_comment_count);
        activitylistitemviews.kudosView = (TextView)view.findViewById(com.garrovik.run.R.id.feed_list_item_kudo_count);
        activitylistitemviews.commentsView = (TextView)view.findViewById(com.garrovik.run.R.id.feed_list_item_athlete_count);
        activitylistitemviews.extraView = (TextView)view.findViewById(com.garrovik.run.R.id.feed_list_item_photo_count);
        return view;
    }

    /**
     * Needed for the relayout path in notifyDataSetChanged while a page loads.
     */
    public void setListView(AmazingListView amazinglistview)
    {
        listView = amazinglistview;
    }

    /**
     * Hides the header when there are no sections or the flag is false; otherwise it shows the
     * section title in upper case for the default locale, treating a null title as empty.
     */
    @Override
    protected void bindSectionHeader(View view, int i, boolean flag)
    {
        if(sections == null || !flag)
        {
            view.findViewById(com.garrovik.run.R.id.feed_list_header).setVisibility(View.GONE);
            return;
        } else
        {
            FeedSection section = sections[getSectionForPosition(i)];
            String title = com.google.common.base.Strings.nullToEmpty(section.title).toUpperCase(Locale.getDefault());
            ((TextView)view.findViewById(com.garrovik.run.R.id.feed_list_header_text)).setText(title);
            String countText;
            // The count appears only above 1, so a section with one item shows no number.
            if(section.count > 1)
                countText = DateFormatter.formatNumber(section.count, 0);
            else
                countText = "";
            ((TextView)view.findViewById(com.garrovik.run.R.id.feed_list_header_count)).setText(countText);
            view.findViewById(com.garrovik.run.R.id.feed_list_header).setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Sets the pinned header's title and count for the section of position i; the third argument
     * is overwritten and not read, and with no sections the view keeps its previous text.
     */
    @Override
    public void configurePinnedHeader(View view, int i, int j)
    {
        if(sections != null && sections.length > 0)
        {
            j = getSectionForPosition(i);
            if(j > -1)
            {
                FeedSection section = sections[j];
                String title = com.google.common.base.Strings.nullToEmpty(section.title).toUpperCase(Locale.getDefault());
                ((TextView)view.findViewById(com.garrovik.run.R.id.feed_list_header_text)).setText(title);
                String countText;
                if(section.count > 1)
                    countText = DateFormatter.formatNumber(section.count, 0);
                else
                    countText = "";
                ((TextView)view.findViewById(com.garrovik.run.R.id.feed_list_header_count)).setText(countText);
            }
        }
    }

}
