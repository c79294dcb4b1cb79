package com.garrovik.service;

import android.speech.tts.TextToSpeech;

import com.garrovik.util.AppLog;

/**
 * Listener to handle when utterances have been completed by using the AudioUpdater class
 */
class AudioUpdaterListener implements TextToSpeech.OnUtteranceCompletedListener {
    final AudioUpdater audioUpdater;

    AudioUpdaterListener(AudioUpdater audioUpdater) {
        this.audioUpdater = audioUpdater;
    }

    /**
     * Called when an utterance is finished and gives us back the utteranceId, so we can
     * compare this with the most recently generated ID. If they match, no new utterances
     * have been started, so it's a good time to abandon audio focus.
     *
     * @param utteranceId Unique identifier of completed utterance
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
        AppLog.verbose("AudioUpdater", "got utterance complete for id " + utteranceId);
        AppLog.verbose("AudioUpdater", "current most recent utterance " + audioUpdater.lastUtteranceTime);
        // If the last utterance is this one, abandon audio focus.
        if (String.valueOf(audioUpdater.lastUtteranceTime).equals(utteranceId)) {
            AppLog.verbose("AudioUpdater", "abandoning audio focus");
            audioUpdater.audioManager.abandonAudioFocus(null);
        }
    }
}
