/*
 * Builds the settings screen from the preferences XML, then prunes and relabels it for the build
 * type and login state before attaching click listeners by key. onCreate loads the tree, caches
 * three groups, removes optional sections for logged-out users, fills the glossary in title order
 * and sets list summaries. onResume attaches athleteResultListener to the receiver, asks the
 * gateway for the athlete and redraws the account section, and refreshAthlete redraws it for a
 * later athlete. While resumed, the activity listens to shared-preference changes, refreshing the
 * changed summary and sending synced settings to the server; onPause undoes both.
 */
package com.garrovik;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Pair;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Athlete;
import com.garrovik.data.AthleteSettings;
import com.garrovik.data.Gender;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.ResultListener;
import com.garrovik.prefs.PreferenceType;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.notification.PushNotificationManager;
import com.garrovik.run.R;
import com.garrovik.ui.StravaAsyncTask;
import com.garrovik.util.AppLog;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * Activity for displaying and modifying user settings
 */
public class SettingsActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Static and immutable, so all instances share it. Each pair is a title resource id and a key
     * resource id. populateGlossary creates one Preference per pair, so the order here has no
     * effect on display. These keys are the ones bindGlossaryClickListeners later looks up and
     * dereferences.
     */
    private static final List<Pair<Integer, Integer>> glossaryPairs = com.google.common.collect.ImmutableList.<Pair<Integer, Integer>>builder()
      .add(Pair.create(R.string.preference_glossary_cycling_power_title, R.string.preference_glossary_cycling_power_key))
      .add(Pair.create(R.string.preference_glossary_elevation_correction_title, R.string.preference_glossary_elevation_correction_key))
      .add(Pair.create(R.string.preference_glossary_heart_rate_monitoring_title, R.string.preference_glossary_heart_rate_monitoring_key))
      .add(Pair.create(R.string.preference_glossary_best_efforts_title, R.string.preference_glossary_best_efforts_key))
      .add(Pair.create(R.string.preference_glossary_running_pace_title, R.string.preference_glossary_running_pace_key))
      .add(Pair.create(R.string.preference_glossary_segments_achievements_title, R.string.preference_glossary_segments_achievements_key))
      .add(Pair.create(R.string.preference_glossary_suffer_score_title, R.string.preference_glossary_suffer_score_key))
      .add(Pair.create(R.string.preference_glossary_syncing_activities_title, R.string.preference_glossary_syncing_activities_key))
      .build();
    
    /**
     * Keys of the sections that onCreate removes from prefsRootGroup when no user is logged in.
     * The account key is among them, and updateAccountSection also removes the account group in
     * that state.
     */
    private static final Set<Integer> optionalPrefKeys = com.google.common.collect.ImmutableSet.<Integer>builder()
      .add(R.string.preferences_notifications_and_followers_key)
      .add(R.string.preference_privacy_screen_key)
      .add(R.string.preferences_account_key)
      .build();

    /**
     * Cached in onCreate from keys in the XML. rootGroup and accountGroup are used when
     * updateAccountSection drops or trims the account section. prefsRootGroup is used when the
     * optional sections are removed for logged-out users.
     */
    private PreferenceGroup rootGroup;
    private PreferenceGroup prefsRootGroup;
    private PreferenceGroup accountGroup;

    // Async stuff
    private DetachableResultReceiver resultReceiver;
    private StravaAsyncTask pendingTask;
	/**
	 * Created once per activity and holds a reference to it. It is set as resultReceiver's target
	 * in onResume and cleared from it in onPause.
	 */
	private final ResultListener athleteResultListener = new SettingsAthleteCallback(this);

    /**
     * The athlete object corresponding to the current user
     */
    Athlete athlete;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Start a session
        AnalyticsManager.startSession();

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread. The receiver's target is attached only later, in onResume.
        resultReceiver = new DetachableResultReceiver(new Handler());
        // Must be set here, before onResume registers this activity as a change listener on it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        // Set refs to preference groups
        rootGroup = (PreferenceGroup) findPreference(getText(R.string.preferences_root_key));
        prefsRootGroup = (PreferenceGroup) findPreference(getText(R.string.preferences_prefs_root_key));
        accountGroup =  (PreferenceGroup) findPreference(getText(R.string.preferences_account_key));
        StravaApplication app = getStravaApp();
        // Release builds of the paid variant get a shorter units-and-audio page. The outer
        // screen's summary is swapped, and the audio-update list is taken out of the inner group.
        // After that removal, findPreference no longer finds the list, so setAudioUpdateEntries
        // skips it.
        if(!app.isDebuggable() && !getStravaApp().isFreeVersion()){
	        //get the streamlined settings page
	        PreferenceGroup unitsGroup = (PreferenceGroup) findPreference(getText(R.string.preferences_units_and_audio_key));
	        unitsGroup.setSummary(R.string.settings_menu_basic_summary);
	        // unitsGroup is reused to point at the inner group that the audio preference is
	        // removed from.
	        unitsGroup = (PreferenceGroup) findPreference(getText(R.string.preferences_units_and_audio_sub_key));
	        Preference audioUpdatesPref = findPreference(getString(R.string.preferences_audio_update_key));
	        unitsGroup.removePreference(audioUpdatesPref);
        }


        // For a logged-in user, the segment-lost notification list is relabelled. Debuggable
        // builds keep the cr wording. Other builds use the qom strings when the user's gender code
        // maps to FEMALE, and the kom strings for every other result, including codes that match
        // nothing.
        if (app.isLoggedIn())
        {
            // The cast requires this key to be a ListPreference in the XML, or a
            // ClassCastException is thrown.
            ListPreference preference = (ListPreference) findPreference(getText(R.string.preference_notification_kom_lost_key));

            int dialogTitleId = R.string.preference_notification_cr_lost_title;
            int summaryId = R.string.preference_notification_cr_lost_summary;

            if(!app.isDebuggable()){
            	if(Gender.FEMALE == Gender.selectByCode(app.getUser().getGender())){
            		dialogTitleId = R.string.preference_notification_qom_lost_title;
            		summaryId = R.string.preference_notification_qom_lost_summary;
            	}else{
            		dialogTitleId = R.string.preference_notification_kom_lost_title;
            		summaryId = R.string.preference_notification_kom_lost_summary;
            	}
            }

			// One resolved string serves as both the dialog title and the row title.
			String title = getString(dialogTitleId);
            preference.setDialogTitle(title);
            preference.setTitle(title);
			preference.setSummary(getString(summaryId));
		}else{
			// Logged out: each optional section is removed, so its sub-screen can't be opened.
			for (Integer key : optionalPrefKeys) {
				Preference pref = findPreference(getText(key));
				prefsRootGroup.removePreference(pref);
		    }
        }

        // Order matters here. setSummaryByKey shows the selected entry text, so the audio entries
        // must be in place before updateSummaries runs. The glossary entries must be added before
        // bindMainClickListeners looks up their keys.
        setAudioUpdateEntries();

        populateGlossary();
        
        updateSummaries();

        bindMainClickListeners();
    }

    /**
     * Populates glossary category with glossary preferences (to be clicked on)
     */
    private void populateGlossary()
    {
        // Entries go into a TreeSet ordered by PreferenceTitleComparator, so they appear in title
        // order. If the comparator returns 0 for two entries, the set keeps only the first of
        // them.
        PreferenceCategory glossaryCategory = (PreferenceCategory) findPreference(getString(R.string.preference_glossary_category_key));

        SortedSet<Preference> sortedGlossary = com.google.common.collect.Sets.newTreeSet(new PreferenceTitleComparator(this));

        for (Pair<Integer, Integer> glossaryPair : glossaryPairs)
        {
            // The title is set from a resource id. The key is the resolved string, because
            // findPreference matches keys as strings.
            Preference preference = new Preference(this);
            preference.setTitle(glossaryPair.first);
            preference.setKey(getString(glossaryPair.second));
            sortedGlossary.add(preference);
        }

        // Adding the entries in sorted order gives the category its alphabetical layout. By
        // default, a group keeps preferences in the order they were added.
        for (Preference preference : sortedGlossary)
        {
            glossaryCategory.addPreference(preference);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The target is attached before the request is made, so the receiver has a listener for
        // the athlete result.
        resultReceiver.setTarget(athleteResultListener);
        // The returned athlete may be null. updateAccountSection then treats the user as not
        // premium.
        athlete = getStravaApp().getGateway().getAthlete(getStravaApp().getUser(), resultReceiver, true);

        // This is checked again on every resume, so if the device app is installed while this
        // screen is paused, the toggle's enabled state updates on return.
        if (getStravaApp().isLoggedIn())
        {
            // Pebble can only be enabled when it is installed
            findPreference(StravaPreference.PEBBLE_ENABLED.getKey()).setEnabled(getStravaApp().isPebbleInstalled());
        }

        // Registered here and unregistered first thing in onPause, so preference changes are
        // observed only while the screen is in the foreground.
        prefs.registerOnSharedPreferenceChangeListener(this);
        trackScreen(TrackingEvent.SETTINGS);
        
        // Updates the account section links after fetching the athlete
        updateAccountSection(athlete);
    }

    @Override
    protected void onPause()
    {
        // The change listener is removed before super.onPause, and the receiver target is cleared.
        // After this, neither summary refreshes nor athlete results reach this activity through
        // them.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
        resultReceiver.clearTarget();
        // A pending task that isn't cancelled yet is cancelled and dropped. One that was already
        // cancelled stays in the field.
        if (pendingTask != null)
        {
            if (!pendingTask.isCancelled())
            {
                pendingTask.cancelTask();
                pendingTask = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // End the session
        AnalyticsManager.endSession();
        // Ends the analytics session that onCreate started, so each create/destroy pair brackets
        // one session.
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // This is needed to set the background of the next prefScreen back
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // After super handles the click, a nested PreferenceScreen's dialog gets a new drawable
        // from this window background's constant state. The sub-screen therefore draws the same
        // background without sharing the drawable instance.
        if (preference != null)
            if (preference instanceof PreferenceScreen)
                if (((PreferenceScreen)preference).getDialog() != null)
                    ((PreferenceScreen)preference).getDialog().getWindow().getDecorView().setBackgroundDrawable(this.getWindow().getDecorView().getBackground().getConstantState().newDrawable());

        // Returns false whatever super reported, so the framework still starts the preference's
        // intent if it has one.
        return false;
    }

    /**
     * Binds click listeners to the preferences
     */
    private void bindMainClickListeners()
    {
        // Each binder looks up preferences by key. The basic and glossary binders dereference most
        // lookups directly, so those keys must be in the hierarchy. The sub-screen binder skips
        // any key that is absent.
        bindBasicSettingsClickListeners();
        bindGlossaryClickListeners();
        bindSettingsClickListeners();
    }
    
    /**
     * Here are the basic click listeners
     */
    private void bindBasicSettingsClickListeners()
    {
    	// Apart from the two privacy entries, each key in this method is dereferenced without a
    	// check. Each must therefore still exist after onCreate's removals, or a
    	// NullPointerException follows.
    	findPreference(getString(R.string.preference_zephyr_bt)).setOnPreferenceClickListener(new BluetoothSettingsClickListener(this));
    	findPreference(getString(R.string.preference_zephyr_manage)).setOnPreferenceClickListener(new HeartRateManageClickListener(this));
    	Preference privacyPref = findPreference(getString(R.string.preference_global_privacy_more_key));
    	if (privacyPref != null) {
    		privacyPref.setOnPreferenceClickListener(new PrivacyEnhancedModeClickListener(this));
    	}
    	findPreference(getString(R.string.settings_legal_about_key)).setOnPreferenceClickListener(new SettingsLegalClickListener(this));
        findPreference(getString(R.string.preferences_legal_about_privacy_policy_key)).setOnPreferenceClickListener(new PrivacyPolicyClickListener(this));
        findPreference(getString(R.string.preferences_legal_about_terms_and_conditions_key)).setOnPreferenceClickListener(new TermsClickListener(this));
        findPreference(getString(R.string.preferences_legal_about_copyright_key)).setOnPreferenceClickListener(new CopyrightClickListener(this));
        findPreference(getString(R.string.preference_how_this_app_works_key)).setOnPreferenceClickListener(new SettingsTourPreferenceListener(this));
        findPreference(getText(R.string.preference_rate_this_app_key)).setOnPreferenceClickListener(new SettingsRateAppPreferenceListener(this));
        findPreference(getText(R.string.preference_about_strava_key)).setOnPreferenceClickListener(new SettingsAboutPreferenceListener(this));
        findPreference(getText(R.string.preference_how_strava_works_key)).setOnPreferenceClickListener(new SettingsHowStravaWorksClickListener(this));
        findPreference(getText(R.string.preference_support_key)).setOnPreferenceClickListener(new SettingsSupportClickListener(this));
        Preference privacyControlPref = findPreference(getText(R.string.preference_privacy_control_information_key));
        if (privacyControlPref != null) {
            privacyControlPref.setOnPreferenceClickListener(new PrivacyControlsClickListener(this));
        }
        findPreference(getText(R.string.preference_zephyr_more_info_key)).setOnPreferenceClickListener(new HeartRateSettingsClickListener(this));
    }

    /**
     * Binds click listeners to the glossary entries
     */
    private void bindGlossaryClickListeners()
    {
        // preference_glossary_key is the only entry in this method that is not one of
        // glossaryPairs' keys. The other eight exist because populateGlossary added them.
        findPreference(getText(R.string.preference_glossary_key)).setOnPreferenceClickListener(new GlossaryClickListener(this));
        findPreference(getText(R.string.preference_glossary_segments_achievements_key)).setOnPreferenceClickListener(new LearnMoreSegmentsClickListener(this));
        findPreference(getText(R.string.preference_glossary_best_efforts_key)).setOnPreferenceClickListener(new GlossaryBestEffortsClickListener(this));
        findPreference(getText(R.string.preference_glossary_cycling_power_key)).setOnPreferenceClickListener(new GlossaryCyclingPowerClickListener(this));
        findPreference(getText(R.string.preference_glossary_elevation_correction_key)).setOnPreferenceClickListener(new GlossaryElevationCorrectionClickListener(this));
        findPreference(getText(R.string.preference_glossary_running_pace_key)).setOnPreferenceClickListener(new GlossaryRunningPaceClickListener(this));
        findPreference(getText(R.string.preference_glossary_suffer_score_key)).setOnPreferenceClickListener(new GlossarySufferScoreClickListener(this));
        findPreference(getText(R.string.preference_glossary_syncing_activities_key)).setOnPreferenceClickListener(new GlossarySyncingClickListener(this));
        findPreference(getText(R.string.preference_glossary_heart_rate_monitoring_key)).setOnPreferenceClickListener(new HeartRateInfoClickListener(this));
    }

    /**
     * Binds click listeners to the settings sub-screens, where present
     */
    private void bindSettingsClickListeners()
    {
        // Main settings
        Preference preference = findPreference(getString(R.string.preferences_units_and_audio_key));
        
        // Lookups here tolerate absent keys. The notification and privacy entries in particular
        // are gone for logged-out users after onCreate.
        if (preference != null)
            preference.setOnPreferenceClickListener(new SettingsUnitsClickListener(this));

        preference = findPreference(getString(R.string.preferences_bluetooth_hr_key));
        if (preference != null)
            preference.setOnPreferenceClickListener(new SettingsSensorsClickListener(this));
        
        preference = findPreference(getString(R.string.preference_zephyr));
        
        if (preference != null)
            preference.setOnPreferenceClickListener(new SettingsSensorsEditClickListener(this));

        preference = findPreference(getString(R.string.preferences_notifications_and_followers_key));
        if (preference != null)
        {
            preference.setOnPreferenceClickListener(new SettingsEmailNotificationsClickListener(this));
        }

        preference = findPreference(getString(R.string.preference_privacy_screen_key));
        if (preference != null)
        {
            preference.setOnPreferenceClickListener(new SettingsPrivacyClickListener(this));
        }
        preference = findPreference(getString(R.string.preference_about_key));
        if (preference != null)
        {
            preference.setOnPreferenceClickListener(new SettingsAboutClickListener(this));
        }
    }
    
    /**
     * Throws ClassCastException unless the process's Application object is a StravaApplication.
     */
    final StravaApplication getStravaApp()
    {
        return (StravaApplication) getApplication();
    }

    /**
     * The athlete fetched in onResume arrived: keeps it and updates the account section.
     */
    final void refreshAthlete(Athlete athlete)
    {
        // The field must be set first, because updateAccountSection reads the subscription details
        // from this.athlete rather than from its argument.
        this.athlete = athlete;
        updateAccountSection(athlete);
    }

    /**
     * Updates the account section for the given athlete, or removes it when logged out
     */
    private void updateAccountSection(Athlete athlete)
    {
        // This runs on every resume, so it must cope with a group that is already gone. In that
        // case removePreference finds nothing and returns false.
        if (!getStravaApp().isLoggedIn())
        {
            rootGroup.removePreference(accountGroup);
        }
        else
        {
            // Premium status comes only from the expiration date. A null athlete, which getAthlete
            // may return, counts as free.
            boolean isPremium = athlete != null && athlete.isPremiumBasedOnExpirationDate();

            Preference pref = findPreference(getText(R.string.preferences_account_type_key));
            if (pref != null)
            {
                pref.setSummary(isPremium ? R.string.preferences_account_type_premium : R.string.preferences_account_type_free);
            }

            pref = findPreference(getText(R.string.preferences_subscription_information_key));
            if (pref != null)
            {
                // For premium users, the title says whether the plan renews, based on
                // isWebDowngrading. The summary shows the expiry date. DateFormat.format treats a
                // Number as epoch milliseconds, hence the factor of 1000 on a value kept in
                // seconds.
                if (isPremium)
                {
                    if (this.athlete.isWebDowngrading())
                    {
                        pref.setTitle(R.string.preferences_subscription_information_title_subscription_non_renewing);
                    }
                    else
                    {
                        pref.setTitle(R.string.preferences_subscription_information_title_subscription_renewing);
                    }
                    pref.setSummary(getString(R.string.preferences_subscription_information_summary,
                              StravaPreference.getDateFormat().format(this.athlete.getPremiumExpirationDate()*1000)));
                }
                else
                {
                    // The removal lasts for the activity's lifetime. On a later resume,
                    // findPreference returns null and this block is skipped even if the athlete
                    // has since become premium.
                    accountGroup.removePreference(pref);
                }
            }

            pref = findPreference(getText(R.string.preferences_subscription_cta_key));
            if (pref != null)
            {
                // For premium users, the call to action depends on where the plan was bought. An
                // Android plan links to the store, and a web plan opens web management. iOS plans
                // and unknown sources get no action here, so the row is removed, and only the
                // unknown case is logged.
                if (isPremium)
                {
                    if (this.athlete.isOnAndroidPlan())
                    {
                        pref.setSummary(R.string.preferences_subscription_cta_manage_summary);

                        pref.setOnPreferenceClickListener(new MarketRateClickListener(this));
                    }
                    else if (this.athlete.isOnIosPlan())
                    {
                        accountGroup.removePreference(pref);
                    }
                    else if (this.athlete.isOnWebPlan())
                    {
                        pref.setTitle(R.string.preferences_subscription_cta_manage_web_title);
                        pref.setSummary(R.string.preferences_subscription_cta_manage_web_summary);
                        pref.setOnPreferenceClickListener(new ManageWebSubscriptionClickListener(this));
                    }
                    else
                    {
                        // We don't know how the athlete is paying
                        AppLog.error("SettingsActivity", "Athlete is premium, could not tell how the athlete paid though");
                        accountGroup.removePreference(pref);
                    }
                }
                else
                {
                    // Free users see either an in-progress note, with no click listener set here,
                    // or a subscribe prompt that opens the premium flow.
                    if (getStravaApp().getUser().isPremiumPurchaseInitiated())
                    {
                        pref.setSummary(R.string.preferences_subscription_cta_upgrade_in_progress);
                    }
                    else
                    {
                        pref.setSummary(R.string.preferences_subscription_cta_subscribe_summary);
                        pref.setOnPreferenceClickListener(new PremiumClickListener(this));
                    }
                }
            }
        }
    }

    /**
     * Sets the audio update entries to proper supplementary dialog text based on unit preference
     */
    final void setAudioUpdateEntries()
    {
        // Only the visible entry texts change. Setting entries leaves the stored value and the
        // list's entry values as they are.
        ListPreference audioUpdatePreference = (ListPreference) findPreference(getString(R.string.preferences_audio_update_key));
        if (audioUpdatePreference != null)
        {
            String noAudioUpdates = getString(R.string.pref_audio_update_none_display);
            // Standard units are miles, so they get the imperial strings.
            String wholeDistanceUpdates = getString(StravaPreference.isStandardUnits() ?  R.string.pref_audio_update_whole_display_imperial :  R.string.pref_audio_update_whole_display_metric);
            String halfDistanceUpdates = getString(StravaPreference.isStandardUnits() ?  R.string.pref_audio_update_half_display_imperial :  R.string.pref_audio_update_half_display_metric);

            // The order none, whole, half must match the entry values the XML defines for this
            // list, because ListPreference pairs entries and values by position.
            audioUpdatePreference.setEntries(new String[]{noAudioUpdates, wholeDistanceUpdates, halfDistanceUpdates});
        }
    }

    /**
     * Sets summaries for list preferences and the version preference
     */
    private void updateSummaries()
    {
        // Iterate over preferences and set summaries for list options, since its automatic for others
        StravaPreference[] prefs = StravaPreference.values();
        // Every StravaPreference is passed in, but setSummaryByKey only touches LIST-type ones.
        for (StravaPreference pref : prefs)
        {
            setSummaryByKey(pref.getKey());
        }

        // The summary is the app name, a space, then info_version filled with
        // getVersionString(false). This key is dereferenced without a null check.
        Preference versionPref = findPreference(getText(R.string.preference_version_key));
        versionPref.setSummary(getString(R.string.app_name) + " "
                + getString(R.string.info_version, getStravaApp().getVersionString(false)));
    }
    /**
     * The default shared preferences of the application context. They are set in onCreate and used
     * to register and unregister this activity as a change listener.
     */
    private SharedPreferences prefs;
    /**
     * Runs on each preference write while this activity is registered. runOnUiThread runs the
     * summary refresh at once when already on the UI thread, and posts it otherwise.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Update the summary of the preference that was just changed by the user
        this.runOnUiThread(new UnitsPreferenceUpdateRunnable(this, key));

        // If changed pref is a server-side pref, try to save
        if (getStravaApp().isLoggedIn() && isSyncedSetting(key))
        {
            // Every change to a synced key sends the whole settings set, not just the changed
            // value. A burst of changes therefore produces one save per change.
            saveSettingsToServer();
        }
    }

    private boolean isSyncedSetting(String key)
    {
        StravaPreference pref = StravaPreference.fromKey(key);
        // A key counts as server-synced only when it maps to a StravaPreference flagged clearable.
        // A key that fromKey can't map, giving null, is never synced.
        return pref != null && pref.isClearable();
    }

    /**
     * Saves the synced settings to the server and re-registers GCM for push notifications
     */
    private void saveSettingsToServer()
    {
        AppLog.verbose("SettingsActivity", ">>>>>>>>>>>> saveSettingsToServer()");
        // The settings are rebuilt from the stored preferences at call time. No result receiver is
        // passed to the save, so nothing here reacts to its outcome. Push registration follows
        // every such save.
        AthleteSettings settings = AthleteSettings.newFromPreferences();
        getStravaApp().getGateway().saveAthleteSettings(settings, null);
        PushNotificationManager.registerGcm(getStravaApp());
    }

    /**
     * Sets summary text based on the choices selected by user.
     */
    final void setSummaryByKey(String key)
    {
        AppLog.verbose("SettingsActivity", "Calling setSummaryByKey(" + key + ")");

        // Only LIST-type StravaPreferences get a summary, and it is the list's current entry text.
        // Unknown keys, other types and keys absent from the screen are ignored. If the stored
        // value matches no entry value, getEntry returns null and the summary is cleared.
        StravaPreference pref = StravaPreference.fromKey(key);

        if (pref != null && pref.getType() == PreferenceType.LIST)
        {
            // The search starts from the screen root and is recursive, so it also finds lists
            // inside nested screens.
            ListPreference listPreference = (ListPreference) getPreferenceScreen().findPreference(key);
            if (listPreference != null)
                listPreference.setSummary(listPreference.getEntry());
        }
    }
    
    /**
     * A thin wrapper over AnalyticsManager.trackEvent. onResume logs TrackingEvent.SETTINGS
     * through it on each resume.
     */
    void trackScreen(TrackingEvent event) {
        AnalyticsManager.trackEvent(event);
    }
}
