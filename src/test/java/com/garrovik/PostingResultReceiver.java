/*
 * Replaces ResultReceiver.send under Robolectric. It reads the receiver's handler field and, when
 * one is set, posts the onReceiveResult call to it, so results arrive later on that handler's
 * thread rather than inside the caller's send.
 */
package com.garrovik;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's own ResultReceiver shadow calls onReceiveResult on the sending thread; Android posts
 * it to the receiver's Handler. This puts Android's behaviour back, so results reach screens on the
 * main thread as they do on a device.
 */
@Implements(ResultReceiver.class)
public class PostingResultReceiver {
    @RealObject ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        // A receiver built with a null Handler has nowhere to post, so the result is delivered at
        // once on the sending thread.
        if (handler != null) {
            handler.post(deliver);
        } else {
            deliver.run();
        }
    }
}
