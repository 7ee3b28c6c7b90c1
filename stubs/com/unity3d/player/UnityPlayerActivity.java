// Stand-in for Unity's activity (the engine is not published): a plain Activity.
package com.unity3d.player;

public class UnityPlayerActivity extends android.app.Activity { }
