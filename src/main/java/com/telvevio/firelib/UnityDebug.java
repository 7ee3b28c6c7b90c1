/*
 * Joins the arguments with trailing spaces, writes them to logcat under the tag, and mirrors
 * "tag:text" to the AndroidLog method on the Unity object "Controllers".
 */
package com.telvevio.firelib;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityDebug {
    public static void Log(String tag, Object... msg){

        String text = "";
        for(Object obj : msg) {
            text += obj + " ";
        }

        Log.d(tag, text);

        UnityPlayer.UnitySendMessage("Controllers", "AndroidLog", tag + ":" + text);

    }
}
