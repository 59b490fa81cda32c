/*
 * Stand-in for the game-activity library's GameActivity (not served by the registries).
 * A plain Activity: EvtActivity uses nothing beyond Activity's own members.
 */
package com.ralravel.androidgamesdk;

import android.app.Activity;

public class GameActivity extends Activity {
}
