/*
 * Tests the home screen ChooseMode as the launcher starts it. The launch count is kept as "count1"
 * in the "shown" preferences. Each test sets the count before setup, and the screen adds one to
 * it. The screen uses the count to choose the how-to-play button and a banner. started() reads and
 * removes the next intent the screen started. The daily-gem test runs against a local NtpResponder
 * that answers the screen's clock sync on another thread, so it polls the main looper until the
 * result is posted.
 */
package com.fenrotia.chempuz;

import static com.fenrotia.chempuz.Screens.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.fenrotia.chempuz.activity.ChooseMode;
import com.fenrotia.chempuz.activity.Collection;
import com.fenrotia.chempuz.activity.CreateMode;
import com.fenrotia.chempuz.activity.PracticeChoose;
import com.fenrotia.chempuz.activity.PuzzleGame;
import com.fenrotia.chempuz.activity.Ranking;
import com.fenrotia.chempuz.activity.ShowAbility;
import com.fenrotia.chempuz.activity.UserRegistration;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.ktx.AuthKt;
import com.google.firebase.ktx.Firebase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.billing.QuestionSelector;

/** Home screen (ChooseMode) as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** Starts the home screen as launch number count + 1. */
    private static ChooseMode launch(int count) {
        // The screen adds one on launch, so launch(0) is seen as the first launch.
        prefs("shown").edit().putInt("count1", count).commit();
        return Robolectric.buildActivity(ChooseMode.class).setup().get();
    }

    private static String started(ChooseMode home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Gives the class name for an explicit intent, the data string for a link, and null when
        // nothing was started. Each call takes one intent off the queue.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void firstLaunchMarksLevels1And11SeenOnceAndCountsLaunches() {
        // The first launch sets "isInitialized", saves 0 (seen) for every id of levels 1 and 11
        // (indexes 0 and 10), leaves level 2 untouched, and sets ability "0" and the count to 1.
        Robolectric.buildActivity(ChooseMode.class).setup();
        int[][] levels = new QuestionSelector().getIds();
        SharedPreferences collection = prefs("collection");
        assertTrue(collection.getBoolean("isInitialized", false));
        for (int id : levels[0]) assertEquals(0, collection.getInt(String.valueOf(id), -1));
        for (int id : levels[10]) assertEquals(0, collection.getInt(String.valueOf(id), -1));
        assertFalse(collection.contains(String.valueOf(levels[1][0])));
        assertEquals(1, prefs("ability").getInt("0", 0));
        assertEquals(1, prefs("shown").getInt("count1", 0));

        // A second launch keeps the found value 2. It sets ability "0" back to 1 and raises the
        // count to 2.
        collection.edit().putInt(String.valueOf(levels[0][0]), 2).commit();
        prefs("ability").edit().putInt("0", 0).commit();
        Robolectric.buildActivity(ChooseMode.class).setup();
        assertEquals(2, collection.getInt(String.valueOf(levels[0][0]), -1));
        assertEquals(1, prefs("ability").getInt("0", 0));
        assertEquals(2, prefs("shown").getInt("count1", 0));
    }

    @Test
    public void eachButtonOpensItsScreenOnFirstTapOnly() {
        // Signed out, the ranking button leads to UserRegistration.
        AuthKt.getAuth(Firebase.INSTANCE).signOut();
        Object[][] buttons = {{R.id.btn_puzzle, PuzzleGame.class}, {R.id.btn_ability, ShowAbility.class},
                {R.id.btn_collection, Collection.class}, {R.id.btn_practice, PracticeChoose.class},
                {R.id.btn_create, CreateMode.class}, {R.id.btn_ranking, UserRegistration.class}};
        for (Object[] button : buttons) {
            ChooseMode home = launch(1);
            // The first tap starts the screen and finishes home. Later taps on the same button or
            // on puzzle start nothing.
            home.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), started(home));
            assertTrue(home.isFinishing());
            home.findViewById((Integer) button[0]).performClick();
            home.findViewById(R.id.btn_puzzle).performClick();
            assertNull(started(home));
        }
        // Signed in, ranking opens Ranking instead. The screen was already started by the tap, so
        // signing out before the check leaves later tests signed out.
        AuthKt.getAuth(Firebase.INSTANCE).signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        ChooseMode home = launch(1);
        home.findViewById(R.id.btn_ranking).performClick();
        AuthKt.getAuth(Firebase.INSTANCE).signOut();
        assertEquals(Ranking.class.getName(), started(home));
    }

    @Test
    @Config(qualifiers = "ja")
    public void howToPlayShowsInJapaneseOnFirstFourLaunchesAndOpensTheVideo() {
        // Counts 0 to 3, which are launches 1 to 4, show the button; count 4 hides it.
        for (int count = 0; count <= 4; count++)
            assertEquals(count <= 3, launch(count).findViewById(R.id.btn_how_to_play).getVisibility() == View.VISIBLE);
        ChooseMode home = launch(0);
        // The button opens a video link and home stays open.
        home.findViewById(R.id.btn_how_to_play).performClick();
        assertTrue(started(home).startsWith("https://www.youtube.com/watch"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void howToPlayStaysHiddenInOtherLanguages() {
        // Without the Japanese qualifier the button is GONE, not just invisible.
        assertEquals(View.GONE, launch(0).findViewById(R.id.btn_how_to_play).getVisibility());
    }

    @Test
    @Config(qualifiers = "ja")
    public void bannerShowsTheImageAndLinkOfTheLaunchCountAndLeavesWhenOpenedOrClosed() {
        // Each launch count is paired with the resource id of its banner image and the store id
        // its button opens. 75 shows the same banner as 35.
        int[] counts = {5, 15, 25, 35, 75};
        int[] images = {0x7f0700ef, 0x7f0700ee, 0x7f0700ec, 0x7f0700ed, 0x7f0700ed};
        String[] apps = {"zyouhou", "physicsformula", "mathbattle", "ouchiseibutsu", "ouchiseibutsu"};
        for (int i = 0; i < counts.length; i++) {
            ChooseMode home = launch(counts[i]);
            ImageView image = home.findViewById(R.id.img_banner);
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            // Opening the banner removes its view from the layout, so findViewById returns null.
            home.findViewById(R.id.btn_open_banner).performClick();
            assertEquals("https://play.google.com/store/apps/details?id=com.fenrotia." + apps[i], started(home));
            assertNull(home.findViewById(R.id.img_banner));
        }
        ChooseMode home = launch(45);
        // Closing the banner removes it without starting anything. Count 10 shows no banner at
        // all.
        home.findViewById(R.id.btn_close_banner).performClick();
        assertNull(home.findViewById(R.id.img_banner));
        assertNull(started(home));
        assertNull(launch(10).findViewById(R.id.img_banner));
    }

    /** Waits (bounded) for kronos' sync on its own thread, running what it posts to the main looper. */
    private static TextView awaitReward(ChooseMode home) throws InterruptedException {
        // Tries up to 100 times, 50 ms apart (about five seconds), and idles the main looper each
        // time so that what the sync thread posted runs. Returns null if the reward never appears.
        for (int i = 0; i < 100 && home.findViewById(R.id.txt_reward_title) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home.findViewById(R.id.txt_reward_title);
    }

    @Test
    public void dailyGemComesOncePerDayAfterTheClockSync() throws Exception {
        // The saved date is in the past and the ad flag is true, so today's gem is still due.
        prefs("ability").edit().putInt("abiltyGachaStone", 3).commit();
        prefs("daily_bonus").edit().putString("final_date", "2024-01-31").putBoolean("isGemReceivedByAd", true).commit();
        try (NtpResponder ntp = new NtpResponder()) {
            ChooseMode home = launch(1);
            TextView title = awaitReward(home);
            assertEquals(home.getString(R.string.msg_daily_gem), title.getText().toString());
            assertEquals("×1", ((TextView) home.findViewById(R.id.txt_reward_count)).getText().toString());
            // The saved date is today's date in the default time zone, the ad flag is cleared, and
            // the stone count rises from 3 to 4.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs("daily_bonus").getString("final_date", null));
            assertFalse(prefs("daily_bonus").getBoolean("isGemReceivedByAd", true));
            assertEquals(4, prefs("ability").getInt("abiltyGachaStone", 0));
            home.findViewById(R.id.btn_close_reward).performClick();
            assertNull(home.findViewById(R.id.txt_reward_title));

            ChooseMode again = launch(2);
            // The same day's second launch makes a second NTP request. The test waits for that
            // answer and a short margin so its result is posted before the idle. The reward does
            // not reappear and the stones stay at 4.
            for (int i = 0; i < 100 && ntp.answered.get() < 2; i++) Thread.sleep(50);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ntp.answered.get());
            assertNull(again.findViewById(R.id.txt_reward_title));
            assertEquals(4, prefs("ability").getInt("abiltyGachaStone", 0));
        }
    }
}
