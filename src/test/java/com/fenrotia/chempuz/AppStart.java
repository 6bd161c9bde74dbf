/*
 * Starts one activity under Robolectric with native graphics, fills its intent from system
 * properties, and saves a picture of its window as a PNG file. The single test builds the intent
 * extras, takes the activity through setup and window focus, and lets the main looper run five
 * simulated seconds so posted work and animations finish. It then removes the views' animations
 * before drawing so the picture shows their end state. The only check is that the written file is
 * not empty.
 */
package com.fenrotia.chempuz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: opens the activity named by -Dstart.activity (the launcher, ChooseMode, by default) under
 * Robolectric with its intent extras from -Dstart.extras ("key=value;key=value": 1 int, 1L long, 1.5 double,
 * 1,2,3 int[], true/false, else a string), runs the main looper and saves the screen as target/screen-NAME.png,
 * NAME being the class name below com.fenrotia.chempuz.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void startsAndSavesScreen() throws Exception {
        // A wrong name fails the test with ClassNotFoundException, and a class that is not an
        // Activity fails it at asSubclass.
        Class<? extends Activity> screen = Class.forName(
                System.getProperty("start.activity", "com.fenrotia.chempuz.activity.ChooseMode")).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // An empty property splits into one empty string, which has no '=' and is skipped, so the
        // intent gets no extras.
        for (String extra : System.getProperty("start.extras", "").split(";")) {
            if (!extra.contains("=")) continue;
            // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c".
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            // The tests run in order and a plain integer is matched first: "12" becomes an int and
            // "12L" a long. "1." still counts as a double because the fraction may be empty. A
            // number outside int range makes parseInt throw, and the test fails.
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.matches("-?\\d+L")) intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
            else if (value.matches("-?\\d+\\.\\d*")) intent.putExtra(key, Double.parseDouble(value));
            else if (value.matches("-?\\d+(,-?\\d+)+")) {
                // This branch needs at least one comma, so "7" stays a single int and "7,8"
                // becomes {7, 8}.
                String[] parts = value.split(",");
                int[] numbers = new int[parts.length];
                for (int i = 0; i < parts.length; i++) numbers[i] = Integer.parseInt(parts[i]);
                intent.putExtra(key, numbers);
            } else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // setup() does not deliver window focus, so it is sent separately for screens that only
        // draw or animate once they have it.
        controller.windowFocusChanged(true);
        // The main looper's clock moves ahead five seconds and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        View decor = controller.get().getWindow().getDecorView();
        // Bitmap.createBitmap throws if the decor view has no laid-out size, that is, a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        clearAnimations(decor); // the looper clock ended them, but drawing would restart them at their first frame
        decor.draw(new Canvas(bitmap));
        // For example com.fenrotia.chempuz.activity.ChooseMode is saved as
        // target/screen-activity.ChooseMode.png. The target directory must already exist.
        File png = new File("target/screen-" + screen.getName().replace("com.fenrotia.chempuz.", "") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    /**
     * Walks the tree depth first so that nested views lose their animations too.
     */
    private static void clearAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clearAnimations(((ViewGroup) view).getChildAt(i));
        }
    }
}
