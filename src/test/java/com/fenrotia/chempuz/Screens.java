/*
 * Static helpers with a private constructor, so no instance is ever made. Both text overloads cast
 * the found view, so a missing id throws NullPointerException and a view that is not a TextView
 * throws ClassCastException; the Activity form searches the whole decor view.
 */
package com.fenrotia.chempuz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/** What the screen tests read of the app as a player sees it: its prefs, a text on screen, a view's centre. */
final class Screens {
    private Screens() {
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The centre of a view in window coordinates, where a finger touching it lands. */
    static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Float halves keep odd sizes exact: a view at (10, 20) sized 101 by 40 gives (60.5, 40).
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }
}
