// Stand-in for Unity's UnityPlayer: logs what reaches the engine under the tag "Unity".
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        android.util.Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
