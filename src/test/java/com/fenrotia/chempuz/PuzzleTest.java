/*
 * Plays the puzzle game under Robolectric with real touch events on a six by six board, and checks
 * its effects and the ScoreConfirm result screen. The board is read back by matching each cell's
 * drawable against the activity's part drawables. chain() then searches depth-first for a path of
 * orthogonal neighbours whose kinds do, or do not, match a beginner pattern, so a test can trace a
 * compound on whatever board was dealt. Rewards, bests and the collection are read from shared
 * preferences, and the sent score from the Firebase database. The last tests exercise Judge,
 * PatternLookup and FieldData directly.
 */
package com.fenrotia.chempuz;

import static com.fenrotia.chempuz.Screens.centre;
import static com.fenrotia.chempuz.Screens.prefs;
import static com.fenrotia.chempuz.Screens.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrotia.chempuz.activity.ChooseMode;
import com.fenrotia.chempuz.activity.DrawView;
import com.fenrotia.chempuz.activity.PuzzleGame;
import com.fenrotia.chempuz.activity.ScoreConfirm;
import com.fenrotia.chempuz.function.UserInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import app.billing.CompoundTable;
import app.billing.PatternLookup;
import game.FieldData;

/** The puzzle game and its result screen, played with touches and clicks. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
    private final CompoundTable table = new CompoundTable();

    private static void idle(int seconds) {
        // Advances the main looper clock, running every task due in that span; game() waits five
        // seconds so that the opening fades, which end about 3.3 s after the first frame, are
        // over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void frames(int ms) {
        // Steps of 16 ms let a paused choreographer run one frame per step; 3000 means 188 steps,
        // or 3008 ms.
        for (int t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private static PuzzleGame game() {
        ActivityController<PuzzleGame> c = Robolectric.buildActivity(PuzzleGame.class).setup().windowFocusChanged(true);
        idle(5);
        return c.get();
    }

    /** The part kind each cell shows (-1 for a highlighted one), read from its image. */
    private static int[] board(PuzzleGame g) {
        int[] kinds = new int[36];
        for (int i = 0; i < 36; i++) {
            // indexOf compares drawable references, and a highlighted cell holds a drawable
            // outside the list, which gives -1.
            kinds[i] = Arrays.asList(PuzzleGame.getDrawables(g)).indexOf(PuzzleGame.getImageViews(g)[i].getDrawable());
        }
        return kinds;
    }

    private static void touch(PuzzleGame g, int action, int cell) {
        float[] p = centre(PuzzleGame.getImageViews(g)[cell]);
        g.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
    }

    private static void trace(PuzzleGame g, int... cells) {
        touch(g, MotionEvent.ACTION_DOWN, cells[0]);
        for (int i = 1; i < cells.length; i++) touch(g, MotionEvent.ACTION_MOVE, cells[i]);
        // Ends on the last cell, where the chain is judged.
        touch(g, MotionEvent.ACTION_UP, cells[cells.length - 1]);
    }

    private static int[] parts(int[] kinds, int[] cells) {
        int[] p = new int[cells.length];
        for (int i = 0; i < cells.length; i++) p[i] = kinds[cells[i]];
        return p;
    }

    /** A chain of neighbouring cells, len long, that forms a compound for a beginner (or forms nothing). */
    private static int[] chain(int[] kinds, int[] path, int len, boolean forms) {
        // Once the path has reached len, it is returned only if its match result equals forms;
        // null tells the caller to try other branches.
        if (path.length == len) return (new PatternLookup(true).findPatternIndex(parts(kinds, path)) != -1) == forms ? path : null;
        int last = path[path.length - 1];
        // Up, down, left and right; -1 marks a sideways step off the row, so cell 5 gets no right
        // neighbour 6 because 5 % 6 is 5.
        for (int n : new int[]{last - 6, last + 6, last % 6 > 0 ? last - 1 : -1, last % 6 < 5 ? last + 1 : -1}) {
            // Off-board cells and cells already on the path are skipped, so a chain never revisits
            // a cell.
            if (n < 0 || n > 35 || Arrays.stream(path).anyMatch(c -> c == n)) continue;
            int[] next = Arrays.copyOf(path, path.length + 1);
            next[path.length] = n;
            int[] found = chain(kinds, next, len, forms);
            if (found != null) return found;
        }
        return null;
    }

    private static int[] chain(PuzzleGame g, int minLength, boolean forms) {
        // Shortest lengths are tried first, up to 4 cells, from every start cell, so the simplest
        // chain found is used.
        for (int len = minLength; len <= 4; len++)
            for (int s = 0; s < 36; s++) {
                int[] found = chain(board(g), new int[]{s}, len, forms);
                if (found != null) return found;
            }
        throw new AssertionError("no chain on " + Arrays.toString(board(g)));
    }

    /** Forms one compound on the board; returns its id. */
    private static int playCompound(PuzzleGame g) {
        // Length 1 is allowed, so a single cell whose kind is a pattern on its own can serve.
        int[] cells = chain(g, 1, true);
        // The id is taken before tracing, because the traced cells are then replaced by new parts.
        int id = new PatternLookup(true).findPatternIndex(parts(board(g), cells));
        trace(g, cells);
        return id;
    }

    @Test
    public void boardFadesInAndTouchesWaitForTheLastFade() {
        ShadowChoreographer.setPaused(true); // frames, and so the fades, follow the clock only
        ActivityController<PuzzleGame> c = Robolectric.buildActivity(PuzzleGame.class).setup();
        frames(16); // the first frame lays the board out and starts the fades
        PuzzleGame g = c.windowFocusChanged(true).get();
        for (int kind : board(g)) assertTrue(kind >= 0 && kind < 16); // a beginner's parts
        DrawView lines = g.findViewById(R.id.draw_view);
        frames(3000); // cell 35 fades in from 2.8 s to 3.3 s after the first frame
        // At about 3 s the last cell is still fading, so the touch draws no line.
        touch(g, MotionEvent.ACTION_DOWN, 0);
        assertTrue(lines.getLines().isEmpty());
        frames(600);
        // 600 ms later, about 3.6 s in, every fade is done and the same touch starts a line.
        touch(g, MotionEvent.ACTION_DOWN, 0);
        assertEquals(1, lines.getLines().size());
    }

    @Test
    public void tracingAChainFormsACompoundAndANonChainChangesNothing() {
        prefs("ability").edit().putInt("current_ability_index", 34).putInt("34", 1).commit();
        PuzzleGame g = game();
        int[] kinds = board(g);
        // At least two cells, so that the path can step back one cell below.
        int[] cells = chain(g, 2, true);
        int id = new PatternLookup(true).findPatternIndex(parts(kinds, cells));
        DrawView drawView = g.findViewById(R.id.draw_view);
        ImageView[] views = PuzzleGame.getImageViews(g);

        touch(g, MotionEvent.ACTION_DOWN, cells[0]);
        for (int i = 1; i < cells.length; i++) touch(g, MotionEvent.ACTION_MOVE, cells[i]);
        // One line point per touched cell while the finger stays down.
        assertEquals(cells.length, drawView.getLines().size());
        int[] at = new int[2];
        drawView.getLocationInWindow(at);
        for (int i = 0; i < cells.length; i++) { // each dot sits on the centre of its cell
            Pair<?, ?> dot = drawView.getLines().get(i);
            float[] c = centre(views[cells[i]]);
            // Points are stored as fractions of the draw view's size; scaled back and offset by
            // its window position, each must land within 1 px of its cell's centre.
            assertEquals(c[0], at[0] + ((Number) dot.getFirst()).floatValue() * drawView.getWidth(), 1f);
            assertEquals(c[1], at[1] + ((Number) dot.getSecond()).floatValue() * drawView.getHeight(), 1f);
            assertNotSame(PuzzleGame.getDrawables(g)[kinds[cells[i]]], views[cells[i]].getDrawable()); // highlighted
        }
        int last = cells.length - 1;
        touch(g, MotionEvent.ACTION_MOVE, cells[last - 1]); // one cell back
        // Moving onto the previous cell removes the last point.
        assertEquals(cells.length - 1, drawView.getLines().size());
        touch(g, MotionEvent.ACTION_MOVE, cells[last]);
        touch(g, MotionEvent.ACTION_UP, cells[last]);

        double mass = table.getMolarMass(id);
        assertEquals(table.getCompoundName(id), text(g, R.id.txt_compound_name));
        assertEquals(String.valueOf(mass), text(g, R.id.txt_molar_mass));
        assertEquals(table.getFormula(id)[0], text(g, R.id.txt_formula1));
        assertEquals(String.valueOf(mass), text(g, R.id.txt_total_score));
        assertEquals("19", text(g, R.id.txt_moves));
        // Score, molar mass and bar progress all come from the compound's molar mass, the bar
        // truncating it to an int; the move counter shows 19 after one compound.
        assertEquals((int) mass, ((ProgressBar) g.findViewById(R.id.pb_ability_charge)).getProgress());
        // The first find stores 1 under the id in the collection.
        assertEquals(1, prefs("collection").getInt(String.valueOf(id), 0));
        // Lifting the finger clears the line points, and the formed cells get new parts.
        assertTrue(drawView.getLines().isEmpty());
        for (int kind : board(g)) assertTrue(kind >= 0); // new parts in place, none highlighted

        // A chain that matches no pattern changes neither moves, score nor the shown compound.
        trace(g, chain(g, 2, false));
        assertEquals("19", text(g, R.id.txt_moves));
        assertEquals(String.valueOf(mass), text(g, R.id.txt_total_score));
        assertEquals(table.getCompoundName(id), text(g, R.id.txt_compound_name));
    }

    /** A game with the ability at level 10, charged by forming compounds. */
    private static PuzzleGame charged(int index) {
        // Sets the selected ability index and its level to 10 before game() creates the activity.
        prefs("ability").edit().putInt("current_ability_index", index).putInt(String.valueOf(index), 10).commit();
        PuzzleGame g = game();
        ProgressBar bar = g.findViewById(R.id.pb_ability_charge);
        // Plays until the bar is full, with at most 19 compounds, so the game never reaches the
        // twentieth and ends.
        for (int i = 0; i < 19 && bar.getProgress() < bar.getMax(); i++) playCompound(g);
        return g;
    }

    private static void use(PuzzleGame g) {
        g.findViewById(R.id.btn_ability).performClick();
        // Using the ability spends the whole charge.
        assertEquals(0, ((ProgressBar) g.findViewById(R.id.pb_ability_charge)).getProgress()); // charge spent
    }

    private static long count(int[] kinds, int kind) {
        return Arrays.stream(kinds).filter(k -> k == kind).count();
    }

    @Test
    public void chargedAbilitiesDoTheirKindsEffect() {
        PuzzleGame g = charged(3); // place a CH2 part (kind 2)
        long ch2 = count(board(g), 2);
        use(g);
        idle(2);
        // The effect runs during the two idle seconds and adds one cell of kind 2.
        assertEquals(ch2 + 1, count(board(g), 2));

        prefs("ability").edit().putInt("current_ability_index", 19).putInt("19", 10).commit();
        g = game();
        View panel = g.findViewById(R.id.img_swap_panel);
        g.findViewById(R.id.btn_ability).performClick(); // not charged yet: nothing happens
        assertEquals(View.GONE, panel.getVisibility());
        g = charged(19); // turn a tapped cell into CH2
        use(g);
        panel = g.findViewById(R.id.img_swap_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle(1); // laid out over the board
        int target = 0;
        while (board(g)[target] == 2) target++;
        touch(g, MotionEvent.ACTION_DOWN, target);
        idle(2);
        // The tapped cell becomes kind 2 and the panel hides again.
        assertEquals(2, board(g)[target]);
        assertEquals(View.GONE, panel.getVisibility());

        g = charged(33); // a new board
        int[] before = board(g);
        use(g);
        idle(5);
        // After five seconds the board differs from the one read before use.
        assertFalse(Arrays.equals(before, board(g)));

        g = charged(34); // one more move
        int moves = Integer.parseInt(text(g, R.id.txt_moves));
        use(g);
        // The ability adds one move at once, with no idling.
        assertEquals(moves + 1, Integer.parseInt(text(g, R.id.txt_moves)));
    }

    @Test
    public void twentiethCompoundOpensScoreConfirmWithScoreAndIds() {
        PuzzleGame g = game();
        int[] ids = new int[20];
        // Ids are kept in play order; the intent must carry the same array and the total shown on
        // screen as the score.
        for (int i = 0; i < 20; i++) ids[i] = playCompound(g);
        Intent next = shadowOf(g).getNextStartedActivity();
        assertEquals(ScoreConfirm.class.getName(), next.getComponent().getClassName());
        assertEquals(Double.parseDouble(text(g, R.id.txt_total_score)), next.getDoubleExtra("score", 0), 1e-9);
        assertArrayEquals(ids, next.getIntArrayExtra("substance_numbers"));
        assertTrue(g.isFinishing());
    }

    private static Object interstitial(PuzzleGame g) throws Exception {
        // Reads the private interstitialAd field by reflection; a non-null value after the tenth
        // compound counts as a load.
        Field f = PuzzleGame.class.getDeclaredField("interstitialAd");
        f.setAccessible(true);
        return f.get(g);
    }

    @Test
    public void interstitialLoadsAtTheTenthCompoundOnSomeCallsOnly() throws Exception {
        int loaded = 0, tries = 0;
        // Only some games load the ad, so games are repeated until at least one has loaded and one
        // has not, up to 40 tries; the final assert fails if all of them or none loaded.
        while ((loaded == 0 || loaded == tries) && tries < 40) {
            PuzzleGame g = game();
            for (int i = 0; i < 9; i++) playCompound(g);
            idle(1);
            // Nine compounds never load it.
            assertNull(interstitial(g));
            playCompound(g);
            idle(1);
            tries++;
            if (interstitial(g) != null) {
                loaded++;
                // A game that loaded the ad is played to its end, which must still open
                // ScoreConfirm.
                for (int i = 10; i < 20; i++) playCompound(g); // shown at the end, then the result
                assertEquals(ScoreConfirm.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
            }
        }
        assertTrue(loaded > 0 && loaded < tries);
    }

    private static ScoreConfirm result(double score, int... ids) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScoreConfirm.class)
                .putExtra("score", score).putExtra("substance_numbers", ids);
        // Opens ScoreConfirm directly with a chosen score and ids, without playing a game.
        return Robolectric.buildActivity(ScoreConfirm.class, i).setup().get();
    }

    private static UserInfo stored(String uid) {
        UserInfo[] got = new UserInfo[1];
        // A single read of userInfo/uid; idling the main looper delivers the callback, and got
        // stays null if no data arrived during the idle.
        FirebaseDatabase.getInstance().getReference("userInfo").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { got[0] = s.getValue(UserInfo.class); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }

    @Test
    public void scoreConfirmStoresBestsRewardsSendsAndLists() {
        // Old best 1000, an earlier month's stored value and the nickname that is later expected
        // in the sent record.
        prefs("best_score").edit().putString("best_score", "1000").putString("nickname", "Tester")
                .putString("best_score_month", String.valueOf(20240499999.0)).commit();
        prefs("daily_bonus").edit().putString("final_date", "2024-05-17").commit();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Signing in with a Google credential gives the user a uid for the database path.
        auth.signInWithCredential(GoogleAuthProvider.getCredential("puzzle-test", null));
        String uid = auth.getCurrentUser().getUid();

        // Score 2600 with ids 0, 61 and 22; the list must name compound 61.
        ScoreConfirm s = result(2600.0, 0, 61, 22);
        assertEquals("2600.0", prefs("best_score").getString("best_score", null));
        assertEquals("2600.0", text(s, 0x7f0802d1));
        assertEquals("2600.0", text(s, 0x7f0802c8));
        // May's best replaces April's (month 202405 above 100000, the score below); the score part is shown.
        assertEquals(20240502600.0, Double.parseDouble(prefs("best_score").getString("best_score_month", "0")), 1e-6);
        assertEquals("2600.0", text(s, 0x7f0802f5));
        assertTrue(text(s, 0x7f0802d0).contains(table.getCompoundName(61)));
        // Thresholds 1000 (the old best did not pass it), 1500, 2000 and 2500: 2 + 3 + 5 + 10 stones, a popup each.
        assertEquals(20, prefs("ability").getInt("abiltyGachaStone", 0));
        ViewGroup root = s.findViewById(0x7f080122);
        // Four reward popups over the single base child make five children.
        assertEquals(5, root.getChildCount());
        root.getChildAt(4).findViewById(0x7f080098).performClick();
        // Clicking the button inside the last popup removes only that popup.
        assertEquals(4, root.getChildCount());
        // The record stored under the uid carries the nickname and the new best.
        UserInfo sent = stored(uid);
        assertEquals("Tester", sent.getName());
        assertEquals(2600.0, sent.getScore(), 1e-9);

        s.findViewById(R.id.btn_score_again).performClick();
        // Again starts a new PuzzleGame.
        assertEquals(PuzzleGame.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // A lower score: no best, no reward, nothing sent; home goes to ChooseMode.
        ScoreConfirm low = result(100.0, 1);
        // The best still shows 2600, and only the base child remains, without popups.
        assertEquals("2600.0", text(low, 0x7f0802c8));
        assertEquals(20, prefs("ability").getInt("abiltyGachaStone", 0));
        assertEquals(1, ((ViewGroup) low.findViewById(0x7f080122)).getChildCount());
        // The remote score stays at 2600, so nothing was sent.
        assertEquals(2600.0, stored(uid).getScore(), 1e-9);
        low.findViewById(R.id.btn_score_home).performClick();
        assertEquals(ChooseMode.class.getName(), shadowOf(low).getNextStartedActivity().getComponent().getClassName());

        // 3100 passes only 3000 for the first time.
        result(3100.0, 1);
        // That threshold pays 10, taking 20 to 30, and the new best is sent.
        assertEquals(30, prefs("ability").getInt("abiltyGachaStone", 0));
        assertEquals(3100.0, stored(uid).getScore(), 1e-9);
        auth.signOut();
    }

    @Test
    public void judgeChainRules() {
        Judge judge = new Judge();
        int[] bounds = {48, 48, 16, 116}; // cell width, row height, left, top
        // x 69 and y 169 lie 5 px inside column 1 and row 1, so the cell is 1 * 6 + 1 = 7.
        assertEquals(7, judge.Circle(16 + 48 + 5, 116 + 48 + 5, bounds));
        assertEquals(-1, judge.Circle(16, 120, bounds)); // on the edge
        // Slots 0 to 35 hold the path's cells in order, and slot 36 holds how many there are.
        int[] t = new int[37];
        // 0, 1 added; 8 is no neighbour of 1; 7, 6 added; 0 is on the path already; 7 (the one
        // before) goes back a cell; the same cell twice and a touch off the board change nothing.
        for (int cell : new int[]{0, 1, 8, 7, 6, 0, 7, 7}) t = judge.Trajectory(40 + 48 * (cell % 6), 140 + 48 * (cell / 6), bounds, t);
        t = judge.Trajectory(0, 0, bounds, t);
        assertEquals(3, t[36]);
        assertArrayEquals(new int[]{0, 1, 7}, Arrays.copyOf(t, 3));
        // The last circle of a row and the first of the next are no neighbours, either way.
        for (int[] path : new int[][]{{5, 6, 11}, {12, 11, 6}}) {
            t = new int[37];
            for (int cell : path) t = judge.Trajectory(40 + 48 * (cell % 6), 140 + 48 * (cell / 6), bounds, t);
            // In each path the middle step wraps across rows and is refused, while the third cell
            // is a vertical neighbour of the first: this leaves 5, 11 and 12, 6.
            assertArrayEquals(new int[]{path[0], path[2], 0}, Arrays.copyOf(t, 3));
        }
    }

    @Test
    public void patternLookupMatchesBothWaysAndRestrictsBeginners() {
        PatternLookup all = new PatternLookup(false), beginner = new PatternLookup(true);
        assertEquals(22, all.findPatternIndex(new int[]{1, 2, 4})); // ethanol
        assertEquals(22, all.findPatternIndex(new int[]{4, 2, 1})); // drawn from the other end
        // Only the given order or its exact reverse matches, and 1, 4, 2 is neither.
        assertEquals(-1, all.findPatternIndex(new int[]{1, 4, 2}));
        assertEquals(150, all.findPatternIndex(new int[]{1, 16})); // alanine, with the amino-acid part
        assertEquals(-1, beginner.findPatternIndex(new int[]{1, 16}));
        assertEquals(116, all.findPatternIndex(new int[]{4, 0, 4})); // benzenediol, the first restricted one
        assertEquals(-1, beginner.findPatternIndex(new int[]{4, 0, 4}));
        // Id 115 still matches for a beginner, so the restriction starts right after it.
        assertEquals(115, beginner.findPatternIndex(new int[]{4, 7, 2, 11}));
    }

    @Test
    public void fieldDataKindsAndPartner() {
        boolean sawAminoPart = false;
        for (int n = 0; n < 20; n++) {
            // Beginner boards use kinds 0 to 15 and expert boards 0 to 16; across 20 expert
            // boards, kind 16 must appear at least once.
            int[] beginner = new FieldData(true).createParts(), expert = new FieldData(false).createParts();
            assertEquals(36, beginner.length);
            for (int k : beginner) assertTrue(k >= 0 && k <= 15);
            for (int k : expert) { assertTrue(k >= 0 && k <= 16); sawAminoPart |= k == 16; }
            // shuffleParts(n) returns n new kinds.
            assertEquals(3, new FieldData(true).shuffleParts(3).length);
        }
        assertTrue(sawAminoPart);
        int[] parts = new int[36];
        parts[7] = 5;
        assertEquals(7, new FieldData(false).findPartner(0, parts)); // the only cell without kind 0
    }
}
