package com.garrovik.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.garrovik.data.DistanceUnit;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Speaks split announcements through TextToSpeech. Each utterance takes transient ducking audio
 * focus, and AudioUpdaterListener releases it.
 */
public class AudioUpdater implements TextToSpeech.OnInitListener {

    final AudioManager audioManager;
    private final TextToSpeech tts;
    private final Context context;
    /**
     * True only after a successful onInit. Speech requested before then is dropped, not queued.
     */
    private boolean ready;

    private final Map<Integer, String[]> stringArrayCache =
            Collections.synchronizedMap(new HashMap<Integer, String[]>());

    // Store lastUtteranceTime in case there are multiple utterances ongoing
    volatile long lastUtteranceTime = 0;

    public AudioUpdater(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            if (tts == null) {
                AppLog.error("AudioUpdater", "mTts was null during onInit(). Returning.");
                return;
            }
            String appLanguageCode = context.getString(R.string.app_language_code);
            // The language is switched only when the engine's current one differs.
            // isLanguageAvailable returns a negative value when the language is missing or
            // unsupported, and then the engine keeps its default.
            if (tts.getLanguage() == null || !appLanguageCode.equalsIgnoreCase(tts.getLanguage().getLanguage())) {
                Locale appLocale = new Locale(appLanguageCode);
                int ret = tts.isLanguageAvailable(appLocale);
                if (ret >= 0) {
                    tts.setLanguage(new Locale(appLanguageCode));
                }
            }
            // The listener is installed before ready is set, so the completion of the first
            // utterance is seen.
            tts.setOnUtteranceCompletedListener(new AudioUpdaterListener(this));
            ready = true;
        }
    }

    public void shutdown() {
        if (tts != null) {
            tts.shutdown();
        }
    }

    /**
     * Wrapper method that defers to 'speakFullSplit' to speak a full km/mile split.
     */
    public void announceSplit(int splitNumber, DistanceUnit units,
                            long splitDuration, long previousSplitDuration) {
        speakFullSplit(splitNumber, units, splitDuration, previousSplitDuration);
    }

    /**
     * Wrapper method that defers to 'speakHalfSplit' to speak a half km/mile split.
     */
    public void announceHalfSplit(int splitNumber, DistanceUnit units,
                              long splitDuration, long previousSplitDuration) {
        speakHalfSplit(splitNumber, units, splitDuration, previousSplitDuration);
    }

    private String[] getCachedStringArray(int id) {
        if (!stringArrayCache.containsKey(id)) {
            stringArrayCache.put(id, context.getResources().getStringArray(id));
        }
        return stringArrayCache.get(id);
    }

    String buildFullSplitText(int splitNumber, DistanceUnit units, long durationInSeconds, long previousDuration) {
        int fullSplitResId = units==DistanceUnit.KM?
                R.plurals.audio_updater_full_split_metric:
                R.plurals.audio_updater_full_split_imperial;

        // splitNumber both selects the plural form and fills the first format argument.
        String fullSplitText =
                context.getResources().getQuantityString(fullSplitResId,
                        splitNumber, splitNumber, formatDuration(durationInSeconds));

        // If we have a duration from the previous unit and we are not on the first split, add it
        if (previousDuration > 0 && splitNumber > 1) {
            int previousSplitStringResource = units==DistanceUnit.KM ?
                    R.string.audio_updater_previous_split_metric :
                    R.string.audio_updater_previous_split_imperial;
            fullSplitText = fullSplitText + " " + context.getString(previousSplitStringResource,
                    formatDuration(previousDuration));
        }

        return fullSplitText;
    }

    /**
     * Speaks a full split.
     * @param splitNumber Can be any number >= 1.
     * @param units    Whether the full split unit is metric or imperial.
     * @param durationInSeconds How long this split took
     * @param previousDuration Duration of the previous split, or -1 if we are on split 1
     */
    public void speakFullSplit(int splitNumber, DistanceUnit units,
                           long durationInSeconds, long previousDuration) {
        if (!ready) return;
        requestFocusAndSpeak(buildFullSplitText(splitNumber, units, durationInSeconds, previousDuration));
    }

    String buildHalfSplitText(int splitNumber, DistanceUnit units, long durationInSeconds, long previousDuration) {
        int halfSplitResId = units==DistanceUnit.KM ?
                R.string.audio_updater_half_split_metric :
                R.string.audio_updater_half_split_imperial;
        // previousDuration is always formatted. A value of 0 or less becomes an empty string.
        return context.getString(halfSplitResId,
                splitNumber, formatDuration(durationInSeconds), formatDuration(previousDuration));
    }

    /**
     * Speaks half a split.
     * @param splitNumber         Can be any number >= 1.
     * @param units               Whether the half split unit is metric or imperial.
     * @param durationInSeconds   How long this half split took
     * @param previousDuration    Duration of the previous full split.
     */
    public void speakHalfSplit(int splitNumber, DistanceUnit units,
                           long durationInSeconds, long previousDuration) {
        if (!ready) return;
        requestFocusAndSpeak(buildHalfSplitText(splitNumber, units, durationInSeconds, previousDuration));
    }

    /*
       Returns the determined item in the string array, or null if it isn't there
     */
    private String getStringArrayItem(int arrayId, int index) {
        String[] arrayItems = getCachedStringArray(arrayId);
        // Arrays are indexed by the count itself. A count beyond the array's length gives null.
        if (arrayItems!=null && index<arrayItems.length) {
            return arrayItems[index];
        }
        else return null;
    }

    /**
     * Splits seconds into spoken parts and joins the parts that are present. For example, 3725
     * gives 1 hour, 2 minutes, 5 seconds and uses the three-value string. 0 or any negative input
     * gives "".
     */
    String formatDuration(long durationInSeconds) {
        int hours   = (int) durationInSeconds / 3600;
        int minutes = (int) (durationInSeconds % 3600) / 60;
        int seconds = (int) (durationInSeconds % 60);

        String hoursStr;
        String minutesStr = null;
        String secondsStr = null;

        if (seconds > 0)
            secondsStr = getStringArrayItem(R.array.audio_updater_format_seconds, seconds);
        if (minutes > 0)
            minutesStr = getStringArrayItem(R.array.audio_updater_format_minutes, minutes);
        if (hours > 0) {
            hoursStr = getStringArrayItem(R.array.audio_updater_format_hours, hours); // attempt to get it from the translation file
            // Hour counts beyond the translated array fall back to a formatted generic string.
            if (hoursStr == null) {
                hoursStr = context.getString(R.string.audio_updater_many_hours, hours);
            }
        }
        else
            hoursStr = null;


        String formattedTime;

        if (hoursStr!=null && minutesStr!=null && secondsStr!=null)
            formattedTime = context.getString(R.string.audio_updater_three_values, hoursStr, minutesStr, secondsStr);
        else if ((hoursStr!=null && minutesStr!=null))
            formattedTime = context.getString(R.string.audio_updater_two_values, hoursStr, minutesStr);
        else if (hoursStr!=null && secondsStr!=null)
            formattedTime = context.getString(R.string.audio_updater_two_values, hoursStr, secondsStr);
        else if (minutesStr!=null && secondsStr!=null)
            formattedTime = context.getString(R.string.audio_updater_two_values, minutesStr, secondsStr);
        else if (hoursStr != null)
            formattedTime = hoursStr;
        else if (minutesStr != null)
            formattedTime = minutesStr;
        else if (secondsStr != null)
            formattedTime = secondsStr;
        else
            formattedTime = "";

        return formattedTime;
    }

    void speak(String string) {
        if (!ready) return;
        requestFocusAndSpeak(string);
    }

    /**
     * Requests audio focus from the system and speaks the text passed in.
     * @param text The text to speak.
     */
    private void requestFocusAndSpeak(String text) {
        boolean isMusicActive = audioManager.isMusicActive();

        // While music plays, speech goes on the music stream so it ducks alongside the music.
        // Otherwise it uses the ring stream.
        int streamType = isMusicActive ? AudioManager.STREAM_MUSIC
                : AudioManager.STREAM_RING;

        AppLog.verbose("AudioUpdater", "requesting audio focus");
        int result = audioManager.requestAudioFocus(null, streamType,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);


        // Speech goes ahead even when focus is denied.
        AppLog.verbose("AudioUpdater", "focus " + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "granted" : "failed"));
        // Utterances started within the same millisecond share an id.
        lastUtteranceTime = SystemClock.uptimeMillis(); //generate a new unique identifier

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamType));
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(lastUtteranceTime));
        AppLog.verbose("AudioUpdater", "speaking: '" + text + "' on stream " + streamType);
        // QUEUE_ADD queues announcements rather than cutting off one already speaking.
        tts.speak(text, TextToSpeech.QUEUE_ADD, params);
    }
}
