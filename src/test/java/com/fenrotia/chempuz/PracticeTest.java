/*
 * Drives the practice flow under Robolectric: the level chooser, the practice board, the result
 * screen and the question selector. Progress lives in shared preferences, which the tests fill
 * before starting an activity and read back afterwards. "collection" marks found compound ids,
 * "best_scoreP" holds bests and play counts, "practice_error" counts mistakes per id, and
 * "ability" holds reward stones. Level rows come from QuestionSelector.getIds(), with row level -
 * 1 holding a level's ids. Helpers start activities, tap board cells and check which activity was
 * started next.
 */
package com.fenrotia.chempuz;

import static com.fenrotia.chempuz.Screens.prefs;
import static com.fenrotia.chempuz.Screens.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenrotia.chempuz.activity.ChooseMode;
import com.fenrotia.chempuz.activity.Practice;
import com.fenrotia.chempuz.activity.PracticeChoose;
import com.fenrotia.chempuz.activity.PracticeTimeConfirm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.billing.CompoundTable;
import app.billing.PatternLookup;
import app.billing.QuestionSelector;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * Indexed by level - 1; found() and distinctWithin() rely on that mapping, and level 0 has no
     * row.
     */
    private final int[][] rows = new QuestionSelector().getIds();

    // ---- PracticeChoose ----

    @Test
    public void choosingALevelShowsItsTitleRecordAndComment() {
        found(1, 3, 11);
        // The best score is kept as a string under the bare level number, and the play count under
        // "played_times" followed by the level; the info panel shows both as stored.
        prefs("best_scoreP").edit().putString("3", "88.5").putString("played_times3", "4").commit();
        Activity a = start(PracticeChoose.class, new Intent());
        a.findViewById(R.id.img_3_onP_choose).performClick();
        // Clicking a level moves the focus frame to it and hides the frame on the "all" entry.
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_3_focused).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.img_all_focused).getVisibility());
        assertEquals(a.getString(R.string.title_3), text(a, R.id.title_levelInfo));
        assertEquals("Best Score :  88.5", text(a, R.id.bestScore_levelInfo));
        assertEquals("played : 4 times", text(a, R.id.playTimes_levelInfo));
        // Level 3 is expected to show comment_2, so comment resources are not numbered by level.
        assertEquals(a.getString(R.string.comment_2), text(a, R.id.comment));
    }

    @Test
    public void aLevelIsLockedUntilEveryCompoundOfItIsFound() {
        found(1, 11);
        SharedPreferences.Editor e = prefs("collection").edit();
        // level 5 through id 41, which shares a structure slot with its id 40
        for (int id : rows[4]) e.putInt(String.valueOf(id == 40 ? 41 : id), 0);
        e.commit();
        Activity a = start(PracticeChoose.class, new Intent());
        // Alpha 1 means unlocked and 0.5 locked: level 5 counts as complete although id 40 was
        // never stored, while nothing of level 2 was marked.
        assertEquals(1f, a.findViewById(R.id.img_5_onP_choose).getAlpha(), 0);
        assertEquals(0.5f, a.findViewById(R.id.img_2_onP_choose).getAlpha(), 0);
        a.findViewById(R.id.img_2_onP_choose).performClick();
        // Selecting a locked level shows its requirement as the comment, and trying to start it
        // shows the same text in a snackbar instead of opening Practice.
        assertEquals("Playable after making 011, 012, etc.", text(a, R.id.comment));
        a.findViewById(R.id.btn_to_practice).performClick();
        // Idling runs the tasks the click posted to the main looper, so the snackbar exists before
        // its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Playable after making 011, 012, etc.",
                text(a, com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void startingAnUnlockedLevelOpensPractice() {
        found(1, 11);
        // level_send preselects level 11, so the start button opens it without a click on a level
        // icon first.
        Activity a = start(PracticeChoose.class, new Intent().putExtra("level_send", 11));
        a.findViewById(R.id.btn_to_practice).performClick();
        Intent next = next(a, Practice.class);
        assertEquals(11, next.getIntExtra("level_send", -1));
        // With levels 1 and 11 found, the playable list also holds 0 and 12, which were never
        // marked.
        assertArrayEquals(new int[]{0, 1, 11, 12}, next.getIntArrayExtra("playableLevels"));
    }

    // ---- Practice ----

    @Test
    public void answeringEveryQuestionOpensTheResult() {
        // Level 1 is played with the same playable list that the chooser would send.
        Activity a = start(Practice.class, practice(1));
        int q = question(a);
        tap(a, 3);                                          // CH alone is no compound
        a.findViewById(R.id.btn_confirm_parts).performClick();
        // A wrong confirm keeps the same question, shows its first formula as a hint and adds one
        // to the mistake count stored under the question id.
        assertEquals(q, question(a));
        assertEquals(new CompoundTable().getFormula(q)[0], text(a, R.id.txt_h_formula1));
        assertEquals(1, prefs("practice_error").getInt(String.valueOf(q), 0));
        tap(a, 5);                                          // a part taken back again
        // The loop below taps only pattern parts, so it would fail if deleting had left part 5 in
        // the answer.
        a.findViewById(R.id.btn_del_part).performClick();
        // Each pass taps the parts of the shown compound's pattern in order and confirms it; ten
        // correct answers end the turn, and the single earlier mistake is reported as
        // number_mistakes 1.
        for (int i = 0; i < 10; i++) {
            for (int part : new PatternLookup().getPattern(question(a))) tap(a, part);
            a.findViewById(R.id.btn_confirm_parts).performClick();
        }
        Intent next = next(a, PracticeTimeConfirm.class);
        assertEquals(1, next.getIntExtra("number_mistakes", -1));
        assertEquals(10, next.getIntExtra("turn", -1));
        assertEquals(1, next.getIntExtra("level", -1));
    }

    @Test
    public void backFromPracticeReturnsToItsLevel() {
        // Back carries the current level, 12, to the chooser as level_send.
        Activity a = start(Practice.class, practice(12));
        a.findViewById(R.id.btn_back_practice_choose).performClick();
        assertEquals(12, next(a, PracticeChoose.class).getIntExtra("level_send", -1));
    }

    // ---- PracticeTimeConfirm ----

    @Test
    public void aNewBestIsStoredAndEachPassedThresholdAndTheFirstPlayPay() {
        prefs("best_scoreP").edit().putString("4", "93.0").commit();
        // Five mistakes in 5.56 s on level 4, with turn fixed at 10 by result().
        Activity a = start(PracticeTimeConfirm.class, result(5, 5560, 4));
        // 6 * (20 * 10 - 5.56 - 5 * 5) / 10 = 101.66, cut to one decimal
        assertEquals("0:05", text(a, R.id.txt_time_records));
        assertEquals("5", text(a, R.id.txt_mistake_count));
        assertEquals("101.6", text(a, R.id.txt_score_records));
        // 101.6 beats the stored 93.0, so it is saved and shown as the new best.
        assertEquals("101.6", text(a, R.id.txt_best_score));
        assertEquals(a.getString(R.string.practice_show15_5), text(a, R.id.txt_level));
        // No count existed before, so this first play stores "1".
        assertEquals("1", prefs("best_scoreP").getString("played_times4", ""));
        // thresholds 100 (2) and 95 (1), first play (1)
        assertEquals(4, prefs("ability").getInt("abiltyGachaStone", 0));
        ViewGroup root = a.findViewById(R.id.home_confirm_time_practice);
        // The root holds its one layout child plus a popup for each of the three rewards.
        assertEquals(1 + 3, root.getChildCount());
        assertEquals("×2", text(a, R.id.txt_get_gacha_stone));
        a.findViewById(R.id.home_confirm_dismiss).performClick();
        // Dismissing a popup removes only that popup.
        assertEquals(1 + 2, root.getChildCount());
        // The home button finishes the result and opens ChooseMode, which next() checks.
        a.findViewById(R.id.btn_back_choose_mode4).performClick();
        next(a, ChooseMode.class);
    }

    @Test
    public void aScoreBelowZeroIsZeroAndTheThirdPlayPays() {
        // Two plays were recorded before, so this one is the third, and the best of 101.6 must
        // survive.
        prefs("best_scoreP").edit().putString("4", "101.6").putString("played_times4", "2").commit();
        // 300000 ms shows as 5:00, and the formula of the previous test gives 6 * (200 - 300 - 0)
        // / 10 = -60, which is raised to 0.0.
        Activity a = start(PracticeTimeConfirm.class, result(0, 300000, 4));
        assertEquals("5:00", text(a, R.id.txt_time_records));
        assertEquals("0.0", text(a, R.id.txt_score_records));
        assertEquals("101.6", text(a, R.id.txt_best_score));
        // The only stone is the one for the third play, because a score of 0.0 passes no
        // threshold.
        assertEquals(1, prefs("ability").getInt("abiltyGachaStone", 0));
        a.findViewById(R.id.btn_again2).performClick();
        // Again reopens the chooser on the level just played.
        assertEquals(4, next(a, PracticeChoose.class).getIntExtra("level_send", -1));
    }

    @Test
    public void aRecreatedResultCountsAndPaysNothingAgain() {
        prefs("best_scoreP").edit().putString("played_times4", "1").commit();
        Intent in = result(0, 60000, 4).setClass(RuntimeEnvironment.getApplication(), PracticeTimeConfirm.class);
        // recreate() destroys the activity and builds it again with the same intent, so onCreate
        // runs twice.
        Robolectric.buildActivity(PracticeTimeConfirm.class, in).setup().recreate();
        // The count rises only once, from 1 to 2, and the second play pays nothing; 60000 ms
        // scores 6 * (200 - 60) / 10 = 84, below the thresholds of the earlier tests.
        assertEquals("2", prefs("best_scoreP").getString("played_times4", ""));
        assertEquals(0, prefs("ability").getInt("abiltyGachaStone", 0));
    }

    // ---- QuestionSelector ----

    @Test
    public void aNumberedLevelAsksAllItsIdsShuffled() {
        // A numbered level asks every id of its row exactly once, and sorting both sides makes the
        // check independent of the shuffle.
        int[] ids = new QuestionSelector().selectQuestions(3, prefs("practice_error"), new int[]{0, 1, 11, 12});
        int[] expected = rows[2].clone();
        Arrays.sort(ids);
        Arrays.sort(expected);
        assertArrayEquals(expected, ids);
    }

    @Test
    public void levelAllAsksFifteenIdsOfThePlayableLevels() {
        // Level 0 draws 15 distinct ids, all from levels 1 and 11; level 12 adds none.
        int[] ids = new QuestionSelector().selectQuestions(0, prefs("practice_error"), new int[]{0, 1, 11, 12});
        assertEquals(15, ids.length);
        assertEquals(15, distinctWithin(ids, 1, 11));
    }

    @Test
    public void weakPointsPreferIdsWithMistakesAndHalveTheirCounts() {
        SharedPreferences errors = prefs("practice_error");
        // Mistake counts 5, 1 and 3 under ids 5, 104 and 50.
        errors.edit().putInt("5", 5).putInt("104", 1).putInt("50", 3).commit();
        int[] ids = new QuestionSelector().selectQuestions(12, errors, new int[]{0, 1, 11, 12});
        // Level 12 asks 10 distinct ids, all from the found levels, and both ids with mistakes in
        // those levels are among them.
        assertEquals(10, distinctWithin(ids, 1, 11));
        Set<Integer> got = set(ids);
        assertTrue(got.contains(5) && got.contains(104));
        // Asking a question halves its count with integer division: 5 becomes 2 and 1 becomes 0.
        assertEquals(2, errors.getInt("5", -1));
        assertEquals(0, errors.getInt("104", -1));
        assertEquals(3, errors.getInt("50", -1));           // not in a playable level
    }

    // ---- helpers ----

    /** Marks the compounds of these levels as found, as the collection does. */
    private void found(int... levels) {
        SharedPreferences.Editor e = prefs("collection").edit();
        // Every id of the level's row is put under its decimal string; a level above the number of
        // rows throws ArrayIndexOutOfBoundsException.
        for (int level : levels) for (int id : rows[level - 1]) e.putInt(String.valueOf(id), 0);
        e.commit();
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), c);
        // setup() runs create, start, resume and visible, and window focus is given afterwards.
        return Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true).get();
    }

    private static Intent next(Activity a, Class<?> c) {
        // getNextStartedActivity takes the recorded intent off the queue, so a second call for the
        // same start returns null.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        // Each tested transition also finishes the screen it leaves.
        assertTrue(a.isFinishing());
        return next;
    }

    private static Intent practice(int level) {
        return new Intent().putExtra("level_send", level).putExtra("playableLevels", new int[]{0, 1, 11, 12});
    }

    private static Intent result(int mistakes, long millis, int level) {
        // dateDif is the play time in milliseconds, and turn is always 10.
        return new Intent().putExtra("number_mistakes", mistakes).putExtra("dateDif", millis)
                .putExtra("turn", 10).putExtra("level", level);
    }

    /** The compound asked for, found by the name shown. */
    private static int question(Activity a) {
        String name = text(a, R.id.txt_question);
        int id = 0;
        while (!new CompoundTable().getCompoundName(id).equals(name)) id++;
        return id;
    }

    /** A finger on the middle of the board cell that shows part kind `part`. */
    private static void tap(Activity a, int part) {
        // The board has six cells per row, so kind k sits in row k / 6 and column k % 6: kind 5 is
        // row 0, column 5, and kind 8 is row 1, column 2.
        View cell = ((ViewGroup) ((TableLayout) a.findViewById(R.id.table_board)).getChildAt(part / 6)).getChildAt(part % 6);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
        // Down and up at the cell centre in window coordinates, sent through the activity the way
        // a real tap is.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private Set<Integer> set(int[] ids) {
        Set<Integer> s = new HashSet<>();
        for (int id : ids) s.add(id);
        return s;
    }

    /** How many distinct ids, after checking each belongs to one of these levels. */
    private int distinctWithin(int[] ids, int... levels) {
        Set<Integer> allowed = new HashSet<>();
        // Union of the rows of the given levels; the assert fails if any id lies outside them, and
        // the distinct count lets callers detect duplicates.
        for (int level : levels) allowed.addAll(set(rows[level - 1]));
        assertTrue(allowed.containsAll(set(ids)));
        return set(ids).size();
    }
}
