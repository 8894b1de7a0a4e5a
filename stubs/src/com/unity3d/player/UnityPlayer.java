// Stand-in for Unity's player (the host program): the activity Unity runs in, and the messages sent to its objects.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent, as {object, method, message}, for a run to read. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    /**
     * Only recorded and logged here, never delivered.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[]{gameObject, methodName, message});
        Log.i("Unity", gameObject + "." + methodName + "(\"" + message + "\")");
    }
}
