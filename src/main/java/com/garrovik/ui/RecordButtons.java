/*
 * Compound view holding the record controls and a four-state machine: NOT_RECORDING,
 * RECORDING_UNLOCKED, PAUSED and RECORDING_LOCKED. Clicks enter through onClick and become start,
 * pause, resume, lock, unlock or finish steps. Each step checks the current state, calls setState
 * to swap layouts and images, then tells the optional NewRideListener. The public methods
 * stopRecording, forcePause and setLocked call setState directly and notify no listener. Lock and
 * unlock also fade the locked layout over 200 ms.
 */
package com.garrovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garrovik.run.R;

public class RecordButtons extends FrameLayout implements View.OnClickListener {

    /**
     * May stay null; every callback checks it first.
     */
    private NewRideListener listener = null;
    
    private ImageButton lockButton = null;
    private View unlockButton = null;
    private ImageButton stopButton = null;
    private ImageButton recordButton = null;
    private FrameLayout lockFinishLayout = null;
    
    /**
     * Active buttons.
     */
    FrameLayout activeLayout = null;
    /**
     * Layout shown while locked.
     */
    FrameLayout lockedLayout = null;
    
    private RecordingState state = RecordingState.NOT_RECORDING;
    /**
     * When true, starting a recording locks the buttons straight away.
     */
    private boolean autoLock = true;
    
    public RecordButtons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initViews();
    }

    public RecordButtons(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Calls initViews itself instead of chaining, so each constructor inflates the widget exactly
     * once.
     */
    public RecordButtons(Context context) {
        super(context);
        
        initViews();
    }
    
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated into this view, so the widget's children become this FrameLayout's children.
        View buttonsView = inflater.inflate(R.layout.record_buttons_widget, this);
        
        lockButton = (ImageButton) buttonsView.findViewById(R.id.record_buttons_lock);
        stopButton = (ImageButton) buttonsView.findViewById(R.id.record_buttons_stop);
        recordButton = (ImageButton) buttonsView.findViewById(R.id.record_buttons_record);        
        unlockButton = buttonsView.findViewById(R.id.record_buttons_locked_unlock_button);
        lockFinishLayout = (FrameLayout) buttonsView.findViewById(R.id.record_lock_finish_layout);
        lockedLayout = (FrameLayout) buttonsView.findViewById(R.id.record_buttons_locked_layout);
        activeLayout = (FrameLayout) buttonsView.findViewById(R.id.record_buttons_active);
        
        // This view handles all four buttons until setRecordButtonOnClickListener replaces the
        // record button's handler.
        lockButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        // Lock and unlock are handled in any state because their own methods check it; stop and
        // record are ignored while locked.
        if (view.getId() == lockButton.getId()) {
            lockRecording();
        } else if (view.getId() == unlockButton.getId()) {
            unlockRecording();
        } else if (state != RecordingState.RECORDING_LOCKED) {
            if (view.getId() == stopButton.getId()) {
                finishRecording();
            } else if (view.getId() == recordButton.getId()) {
                onRecordButtonClicked();
            }
        }
    }
    
    /**
     * Replaces this view as the record button's handler, so onRecordButtonClicked stops running
     * until clickRecordButton restores it.
     */
    public void setRecordButtonOnClickListener(OnClickListener listener) {
        recordButton.setOnClickListener(listener);
    }
    
    /**
     * Restores this view as the record button's listener and handles a click on it.
     */
    public void clickRecordButton() {
        recordButton.setOnClickListener(this);
        // The normal click rules still apply, so this does nothing while locked.
        onClick(recordButton);
    }
    
    /**
     * Controls whether the buttons lock automatically when recording starts.
     */
    public void setAutoLock(boolean isAutoLock) {
        autoLock = isAutoLock;
    }
    
    private void onRecordButtonClicked() {
        // RECORDING_LOCKED has no case here because onClick never forwards record clicks in that
        // state.
        switch (state) {
            case NOT_RECORDING: {
                startRecording();
                break;
            }
            case RECORDING_UNLOCKED: {
                pauseRecording();
                break;
            }
            case PAUSED: {
                resumeRecording();
                break;
            }
        }
    }
    
    private void pauseRecording() {
        // Only an unlocked recording is paused, and the listener hears about it after the views
        // change.
        if (state == RecordingState.RECORDING_UNLOCKED) {
            setState(RecordingState.PAUSED);
            if (listener != null) {
                listener.onPauseRecording();
            }
        }
    }
    
    /**
     * The views are updated first and the state is stored last. RECORDING_LOCKED only swaps the
     * active and locked layouts. NOT_RECORDING shows the active layout and hides the locked one.
     */
    private void setState(RecordingState newState) {
        switch (newState) {
            case NOT_RECORDING: {
                lockFinishLayout.setVisibility(View.INVISIBLE);
                activeLayout.setVisibility(View.VISIBLE);
                lockedLayout.setVisibility(View.INVISIBLE);
                recordButton.setImageResource(R.drawable.record_button_stopped);
                break;
            }
            // The lock button is enabled here and disabled in PAUSED; the other states leave it as
            // it was.
            case RECORDING_UNLOCKED: {
                lockFinishLayout.setVisibility(View.VISIBLE);
                activeLayout.setVisibility(View.VISIBLE);
                lockedLayout.setVisibility(View.INVISIBLE);
                recordButton.setImageResource(R.drawable.record_button_recording);
                stopButton.setImageResource(R.drawable.record_finish_button);
                lockButton.setEnabled(true);
                break;
            }
            case PAUSED: {
                lockFinishLayout.setVisibility(View.VISIBLE);
                activeLayout.setVisibility(View.VISIBLE);
                lockedLayout.setVisibility(View.INVISIBLE);
                recordButton.setImageResource(R.drawable.record_button_paused);
                stopButton.setImageResource(R.drawable.record_finish_button_highlighted);
                lockButton.setEnabled(false);
                state = newState;
                break;
            }
            // The images and lockFinishLayout stay as the previous state set them.
            case RECORDING_LOCKED:
                activeLayout.setVisibility(View.INVISIBLE);
                lockedLayout.setVisibility(View.VISIBLE);
                break;
        }
        
        state = newState;
        invalidate();
    }
    
    private void resumeRecording() {
        if (state == RecordingState.PAUSED) {
            setState(RecordingState.RECORDING_UNLOCKED);
            if (listener != null) {
                listener.onResumeRecording();
            }
        }
    }
    
    private void startRecording() {
        // Saved before setState makes the layout visible, so an auto-lock can put it back as it
        // was (for example INVISIBLE after setState(NOT_RECORDING)) while the locked layout takes
        // over.
        final int lastLockFinishLayoutVisibility = lockFinishLayout.getVisibility();
        
        setState(RecordingState.RECORDING_UNLOCKED);
        
        if (listener != null) {
            listener.onStartRecording();
        }
        
        if (autoLock) {
            /* restore the previous visibility before locking */
            lockFinishLayout.setVisibility(lastLockFinishLayoutVisibility);
            
            lockRecording();
        } else {
            // Without auto-lock, the lock and finish controls fade in over 200 ms.
            Animation lockFadeIn = AnimationUtils.loadAnimation(lockFinishLayout.getContext(), R.anim.fade_in);
            lockFadeIn.setDuration(200L);
            
            lockFinishLayout.startAnimation(lockFadeIn);
        }
    }
    
    /**
     * Only notifies the listener; the state stays as it is until stopRecording resets it.
     */
    private void finishRecording() {
        if (listener != null) {
            listener.onFinishRecording();
        }
    }
    
    /**
     * Returns true if nothing was being recorded.
     */
    public boolean stopRecording() {
        // Example: from PAUSED the buttons reset to NOT_RECORDING and false is returned; from
        // NOT_RECORDING nothing changes and true is returned.
        boolean success = true;
        
        if (state != RecordingState.NOT_RECORDING) {
            setState(RecordingState.NOT_RECORDING);
            success = false;
        }
        
        return success;
    }
    
    /**
     * Force the RecordButtons object to pause.
     */
    public void forcePause() {
        // There is no state check and no listener call, so this applies from any state, including
        // NOT_RECORDING.
        setState(RecordingState.PAUSED);
    }
    
    /**
     * Sets the state with no check, animation or listener call.
     */
    public void setLocked(boolean lock) {
        if (lock) {
            setState(RecordingState.RECORDING_LOCKED);
        } else {
            setState(RecordingState.RECORDING_UNLOCKED);
        }
    }
    
    private void lockRecording() {
        // Only an unlocked recording can be locked; startRecording relies on this right after it
        // sets RECORDING_UNLOCKED.
        if (state == RecordingState.RECORDING_UNLOCKED) {
            setState(RecordingState.RECORDING_LOCKED);
            
            // setState just hid the active layout; showing it again keeps the buttons visible
            // underneath while the locked layout fades in, and the attached listener receives that
            // animation's events.
            activeLayout.setVisibility(View.VISIBLE);
            
            Animation lockFadeIn = AnimationUtils.loadAnimation(lockFinishLayout.getContext(), R.anim.fade_in);
            lockFadeIn.setDuration(200L);
            lockFadeIn.setAnimationListener(new RecordButtonsHideListener(this));
            
            lockedLayout.startAnimation(lockFadeIn);
            
            if (listener != null) {
                listener.onLockRecording();
            }
        }
    }
    
    private void unlockRecording() {
        if (state == RecordingState.RECORDING_LOCKED) {
            setState(RecordingState.RECORDING_UNLOCKED);
            
            // setState just hid the locked layout; it is shown again so its fade-out can be seen,
            // and the attached listener receives that animation's events.
            lockedLayout.setVisibility(View.VISIBLE);

            Animation lockFadeOut = AnimationUtils.loadAnimation(lockFinishLayout.getContext(), R.anim.fade_out);
            lockFadeOut.setDuration(200L);
            lockFadeOut.setAnimationListener(new RecordButtonsAnimationListener(this));
            
            lockedLayout.startAnimation(lockFadeOut);
            
            if (listener != null) {
                listener.onUnlockRecording();
            }
        }
    }
    
    public NewRideListener getListener() {
        return listener;
    }
    
    public void setListener(NewRideListener listener) {
        this.listener = listener;
    }
}
