/*
 * Drives the same-package screens Choose_mode, MainActivity_turn, Score_confirm, Collection,
 * Practice_choose, Practice and Practice_time_confirm as a player would. It also calls their
 * helpers Translate, Sequence and Substance directly. Each screen is set up with window focus and
 * five idle seconds. The test then acts through real touch events at view centres from
 * Screens.centre, or through clicks, and checks the next started intent and the saved preferences.
 * Score and practice screens are opened with hand-built intents that carry the extras the previous
 * screen would send.
 */
package com.fenrotia.chempuz;

import static com.fenrotia.chempuz.Screens.centre;
import static com.fenrotia.chempuz.Screens.prefs;
import static com.fenrotia.chempuz.Screens.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** The older version's screens, driven as a player would. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTest {

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        // The looper is idled after setup and focus, so views are laid out and in their final
        // place before any centre is read.
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        ctl.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // opening animations end
        return ctl.get();
    }

    private static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /**
     * Each call removes the intent it returns, so a second call only sees a later start.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    /** Centre of a view in window coordinates: where the player puts a finger on what is drawn. */
    private static void touch(Activity a, int action, float[] xy) {
        // Uses the current uptime for both the down time and the event time. The coordinates are
        // used as given, in window space.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[0], xy[1], 0));
    }

    private static View part(ViewGroup palette, int k) {
        // The palette has six parts per row. For example, part 13 is row 2, column 1.
        return ((ViewGroup) palette.getChildAt(k / 6)).getChildAt(k % 6);
    }

    private static int substanceNamed(String name) {
        Substance s = new Substance();
        // Returns the first index whose name matches, so duplicate names give the lower index.
        for (int i = 0; ; i++) if (s.get_name(i).equals(name)) return i;
    }

    @Test
    public void menuOpensEachScreenOnFirstTapAndPrLink() {
        int[] buttons = {R.id.btn_puzzle, R.id.btn_collection, R.id.btn_practice};
        Class<?>[] screens = {MainActivity_turn.class, Collection.class, Practice_choose.class};
        // Each of the three buttons starts its screen. Tapping the next button afterwards starts
        // nothing, and the menu is finishing.
        for (int i = 0; i < 3; i++) {
            Choose_mode a = start(Choose_mode.class);
            a.findViewById(buttons[i]).performClick();
            assertStarted(screens[i], next(a));
            a.findViewById(buttons[(i + 1) % 3]).performClick();
            assertNull(next(a));
            assertTrue(a.isFinishing());
        }
        Choose_mode a = start(Choose_mode.class);
        // This button opens a developer page link instead of a screen.
        a.findViewById(R.id.btn_pr).performClick();
        assertTrue(next(a).getDataString().startsWith("https://play.google.com/store/apps/dev"));
    }

    @Test
    public void puzzleTracesSubstancesForTwentyTurnsThenShowsScore() {
        MainActivity_turn a = start(MainActivity_turn.class);
        Translate translate = new Translate(true);
        Substance substance = new Substance();
        double score = 0;
        for (int turn = 1; turn <= 20; turn++) {
            // The player reads the board and traces one part, or two side by side, that make a substance.
            int from = -1, to = -1, number = -1;
            // Scans the board cells 0 to 35 for the first single part, or pair with a neighbour,
            // that forms a substance. Each cell tries itself, then its right neighbour unless it
            // is in the last column, then the cell below unless it is in the last row. For
            // example, cell 5 tries {5, 11}.
            for (int c = 0; c < 36 && number == -1; c++) {
                int[] ends = {c, c % 6 < 5 ? c + 1 : -1, c < 30 ? c + 6 : -1};
                for (int e : ends) {
                    if (e == -1) continue;
                    int[] kinds = e == c ? new int[]{a.parts_indexes[c]} : new int[]{a.parts_indexes[c], a.parts_indexes[e]};
                    number = translate.indexes_to_substance_number(kinds);
                    if (number != -1) { from = c; to = e; break; }
                }
            }
            // A single-part trace goes down, moves and lifts on the same cell.
            touch(a, MotionEvent.ACTION_DOWN, centre(a.img_list[from]));
            touch(a, MotionEvent.ACTION_MOVE, centre(a.img_list[to]));
            touch(a, MotionEvent.ACTION_UP, centre(a.img_list[to]));
            // The expected score adds each substance's molecular weight. The screen must show
            // exactly String.valueOf of the running double.
            score += substance.get_molecular_weight(number);
            // After the first turn, 19 turns remain, and the substance's collection count is 1.
            if (turn == 1) {
                assertEquals("19", text(a, R.id.txt_remain_turn));
                assertEquals(substance.get_name(number), text(a, R.id.txt_substance_name));
                assertEquals(substance.get_chemical_formula_list(number)[0], text(a, R.id.txt_formula1));
                assertEquals(1, prefs("collection").getInt(String.valueOf(number), 0));
            }
            assertEquals(String.valueOf(score), text(a, R.id.txt_score));
        }
        // After turn 20 Score_confirm is started with the total and all 20 substance numbers.
        Intent i = next(a);
        assertStarted(Score_confirm.class, i);
        assertEquals(score, i.getDoubleExtra("score", 0), 1e-9);
        assertEquals(20, i.getIntArrayExtra("substance_numbers").length);
    }

    @Test
    public void scoreKeepsBestListsNamesSharesAndPlaysAgain() {
        // The saved best of 50.0 is beaten by 80.0, so both labels and the stored string show
        // 80.0.
        prefs("best_score").edit().putString("best_score", "50.0").commit();
        int[] made = new int[20];
        made[1] = 61;
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Score_confirm.class)
                .putExtra("score", 80.0).putExtra("substance_numbers", made);
        Score_confirm a = start(Score_confirm.class, in);
        assertEquals("80.0", text(a, R.id.txt_final_score));
        assertEquals("80.0", text(a, R.id.txt_best_score));
        assertEquals("80.0", prefs("best_score").getString("best_score", ""));
        Substance s = new Substance();
        // made holds 0 except made[1] = 61, so the list starts with substance 0's name and then
        // 61's.
        assertTrue(text(a, R.id.txt_compound_found_in_game).startsWith(s.get_name(0) + "\n" + s.get_name(61) + "\n"));
        a.findViewById(R.id.btn_tweet_pz_score).performClick();
        assertTrue(next(a).getDataString().startsWith("https://twitter.com/share?text="));
        a.findViewById(R.id.btn_again).performClick();
        assertStarted(MainActivity_turn.class, next(a));
    }

    @Test
    public void collectionMarksFoundGroupsStopsAtBeginnerGateAndShowsDetail() {
        prefs("collection").edit().putInt("0", 1).putInt("41", 1).commit(); // methane; acetic acid (second of its group)
        Collection a = start(Collection.class);
        Substance s = new Substance();
        int groups = 0;
        // Groups are counted as the beginner substances whose check_repetition is 0. Both found
        // entries count, so the undiscovered list has groups - 2 rows.
        for (int i = 0; i < new Translate().EASY_SUBSTANCE_LEN; i++) if (s.check_repetition(i) == 0) groups++;
        assertEquals("2/" + groups, text(a, R.id.txt_made_substance_number));
        ViewGroup all = a.findViewById(R.id.linear_layout_all), remain = a.findViewById(R.id.linear_layout_undiscovered);
        assertEquals(groups, all.getChildCount());
        assertEquals(groups - 2, remain.getChildCount());
        assertEquals("\u25cf", text(all.getChildAt(0), R.id.txt_check_circle)); // methane found
        assertEquals("", text(all.getChildAt(1), R.id.txt_check_circle));        // ethane not yet
        assertTrue(prefs("collection").getBoolean("is_beginner", true));

        a.findViewById(R.id.btn_show_substance_remain).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.scroll_view_undiscovered).getVisibility());
        // The first undiscovered row is substance 1, and its detail popup shows its name and the
        // first formula piece.
        remain.getChildAt(0).findViewById(R.id.btn_to_detail).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_layout_collection_popup).getVisibility());
        assertEquals(s.get_name(1), text(a, R.id.txt_substance_name_detail));
        assertEquals("C", text(a, R.id.txt_formula1c));
        a.findViewById(R.id.btn_back_Choose_mode).performClick(); // closes the popup only
        assertEquals(View.INVISIBLE, a.findViewById(R.id.linear_layout_collection_popup).getVisibility());
        assertNull(next(a));
        a.findViewById(R.id.btn_tweet_collection).performClick();
        // The share text starts with the found count, 2.
        assertTrue(next(a).getDataString().startsWith("https://twitter.com/share?text=2"));
        a.findViewById(R.id.btn_back_Choose_mode).performClick();
        assertStarted(Choose_mode.class, next(a));
    }

    @Test
    public void fullCollectionLeavesBeginnerModeAndCongratulates() {
        SharedPreferences.Editor e = prefs("collection").edit();
        // Ids 0 to 128 found: beginner mode ends and the undiscovered list holds only one row, a
        // review prompt that opens the app's store page.
        for (int i = 0; i < 129; i++) e.putInt(String.valueOf(i), 1);
        e.commit();
        Collection a = start(Collection.class);
        assertTrue(!prefs("collection").getBoolean("is_beginner", true));
        ViewGroup remain = a.findViewById(R.id.linear_layout_undiscovered);
        assertEquals(1, remain.getChildCount());
        remain.findViewById(R.id.txt_review).performClick();
        assertTrue(next(a).getDataString().contains("details?id=com.fenrotia.chempuz"));
    }

    @Test
    public void practiceChooserShowsLevelRecordAndStartsIt() {
        // Records are strings keyed by level: "5" is the best score and "played_times5" the number
        // of plays.
        prefs("best_scoreP").edit().putString("5", "30.0").putString("played_times5", "2").commit();
        Practice_choose a = start(Practice_choose.class);
        a.findViewById(R.id.img_5_onP_choose).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_5_focused).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.img_all_focused).getVisibility());
        assertEquals(a.getString(R.string.level5), text(a, R.id.txt_show_level_p));
        assertTrue(text(a, R.id.txt_score_p).endsWith("30.0"));
        assertTrue(text(a, R.id.txt_played_p).contains("2"));
        // The chosen level 5 is passed on as "level_send".
        a.findViewById(R.id.btn_to_Practice).performClick();
        Intent i = next(a);
        assertStarted(Practice.class, i);
        assertEquals(5, i.getIntExtra("level_send", -1));
    }

    @Test
    public void practiceAnswersEachQuestionByTappingParts() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Practice.class).putExtra("level_send", 1);
        Practice a = start(Practice.class, in);
        ViewGroup palette = a.findViewById(R.id.tbl_layout_practice); // part k drawn in row k / 6, column k % 6
        Translate translate = new Translate();
        for (int q = 0; q < 10; q++) {
            // The question names a substance, and the test finds its number by searching
            // Substance's names.
            int number = substanceNamed(text(a, R.id.txt_substance_question));
            // Confirming part 5 alone counts as a wrong answer here: it reveals the formula and
            // adds one miss for that number.
            if (q == 1) { // a wrong answer: the formula is shown and the miss is recorded
                touch(a, MotionEvent.ACTION_DOWN, centre(part(palette, 5)));
                a.findViewById(R.id.btn_confirm_parts).performClick();
                assertEquals(new Substance().get_chemical_formula_list(number)[0], text(a, R.id.txt_h_formula1));
                assertEquals(1, prefs("practice_error").getInt(String.valueOf(number), 0));
            }
            // Delete removes the last tapped part, so the later answer is made only of the parts
            // from substance_number_to_indexes.
            touch(a, MotionEvent.ACTION_DOWN, centre(part(palette, 5))); // a slip, taken back
            a.findViewById(R.id.btn_del_parts).performClick();
            for (int k : translate.substance_number_to_indexes(number)) {
                touch(a, MotionEvent.ACTION_DOWN, centre(part(palette, k)));
            }
            a.findViewById(R.id.btn_confirm_parts).performClick();
        }
        // Ten questions with one miss give turn 10, 1 mistake and level 1.
        Intent i = next(a);
        assertStarted(Practice_time_confirm.class, i);
        assertEquals(10, i.getIntExtra("turn", 0));
        assertEquals(1, i.getIntExtra("number_mistakes", 0));
        assertEquals(1, i.getIntExtra("level", 0));
    }

    @Test
    public void weakPointsTakeMissedFirstAndHalveTheirCount() {
        // Substance 61 has three saved misses. A level 12 run gives ten distinct numbers that
        // include 61, and it halves the count: 3 becomes 1.
        prefs("practice_error").edit().putInt("61", 3).commit();
        int[] q = new Sequence().make_sequence_for_each_level(12, prefs("practice_error"));
        assertEquals(10, q.length);
        assertEquals(10, Arrays.stream(q).distinct().count());
        assertTrue(Arrays.stream(q).anyMatch(x -> x == 61));
        assertEquals(1, prefs("practice_error").getInt("61", 0));
        java.util.Set<Integer> playable = new java.util.HashSet<>(); // the rest come from the levels' lists
        // Passing null preferences collects each of levels 1 to 11's lists. Twenty further level
        // 12 runs must draw only from that set.
        for (int l = 1; l <= 11; l++) for (int x : new Sequence().make_sequence_for_each_level(l, null)) playable.add(x);
        for (int run = 0; run < 20; run++)
            for (int x : new Sequence().make_sequence_for_each_level(12, prefs("practice_error"))) assertTrue(playable.contains(x));
    }

    @Test
    public void aTraceBecomesOneLineSegmentPerStep() {
        // Indexes 0 to 35 hold the traced cells in order, and index 36 holds how many steps there
        // are.
        int[] t = new int[37];
        t[1] = 1; t[2] = 7; t[36] = 3; // cells 0, 1, 7
        // cell width 10, row height 20, first cell's centre at (5, 6)
        assertArrayEquals(new float[]{5, 6, 15, 6, 15, 6, 15, 26},
                new Translate().trajectory_to_float_ps_line(t, new int[]{10, 20, 5, 6}), 0f);
    }

    @Test
    public void practiceResultScoresTimeAndMistakesKeepsBestAndPlaysAgain() {
        // 125000 ms is 125 s, which shows as 2:05. With no saved record, this result's 42.0 also
        // becomes the best, and the play count for level 1 becomes "1".
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Practice_time_confirm.class)
                .putExtra("number_mistakes", 1).putExtra("dateDif", 125000L).putExtra("turn", 10).putExtra("level", 1);
        Practice_time_confirm a = start(Practice_time_confirm.class, in);
        assertEquals("2:05", text(a, R.id.txt_your_time));
        assertEquals("42.0", text(a, R.id.txt_your_score));
        assertEquals("42.0", text(a, R.id.txt_best_score_p));
        assertEquals("1", prefs("best_scoreP").getString("played_times1", ""));
        a.findViewById(R.id.btn_tweet_pr_score).performClick();
        assertTrue(next(a).getDataString().startsWith("https://twitter.com/share?text="));
        // Playing again returns to Practice_choose with the same level in "level_send".
        a.findViewById(R.id.btn_again2).performClick();
        Intent i = next(a);
        assertStarted(Practice_choose.class, i);
        assertEquals(1, i.getIntExtra("level_send", -1));
    }
}
