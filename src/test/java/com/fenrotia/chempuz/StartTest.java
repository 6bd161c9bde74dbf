/*
 * Opens each listed activity through Robolectric's full setup with one shared intent, and checks
 * that its content view holds a child that has been laid out.
 */
package com.fenrotia.chempuz;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenrotia.chempuz.activity.ChooseMode;
import com.fenrotia.chempuz.activity.Collection;
import com.fenrotia.chempuz.activity.CreateMode;
import com.fenrotia.chempuz.activity.GachaResult;
import com.fenrotia.chempuz.activity.Practice;
import com.fenrotia.chempuz.activity.PracticeChoose;
import com.fenrotia.chempuz.activity.PracticeTimeConfirm;
import com.fenrotia.chempuz.activity.PuzzleGame;
import com.fenrotia.chempuz.activity.Ranking;
import com.fenrotia.chempuz.activity.ScoreConfirm;
import com.fenrotia.chempuz.activity.ShowAbility;
import com.fenrotia.chempuz.activity.UserRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every declared activity of the current version opens: setup passes and its layout is shown. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void everyScreenOpensWithItsLayout() {
        Class<?>[] screens = {ChooseMode.class, PuzzleGame.class, ScoreConfirm.class, ShowAbility.class,
                GachaResult.class, Collection.class, CreateMode.class, PracticeChoose.class, Practice.class,
                PracticeTimeConfirm.class, Ranking.class, UserRegistration.class};
        for (Class<?> screen : screens) {
            // Every screen gets the same extras: a score, substance numbers, a number, two level
            // values and playable levels. Each screen reads the ones it uses and ignores the rest.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("score", 100.0).putExtra("substance_numbers", new int[] {1, 2})
                    .putExtra("number", 1).putExtra("level_send", 1).putExtra("level", 1)
                    .putExtra("playableLevels", new int[] {1});
            // asSubclass throws ClassCastException for any listed class that is not an Activity.
            // setup takes the activity through create, start, resume and becoming visible, so a
            // crash in any of those steps fails the test.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // A positive height shows the layout was measured and laid out, not merely inflated.
            // The simple name is the failure message, so a failure names the screen.
            assertTrue(screen.getSimpleName(), content.getChildCount() > 0 && content.getChildAt(0).getHeight() > 0);
        }
    }
}
