/*
 * Tests the collection screen, create mode and CompoundTable's grouping of compound ids into 138
 * slots. Every test sets up the "collection" preferences, which are keyed by compound id as a
 * string, before it opens a screen. In those preferences a missing key means unknown, 0 means
 * seen, and a positive value means found. The helpers find list rows by child index, tap a row's
 * image, press the positive button of the latest dialog, and search a view tree for text. Create
 * mode is driven by real touch events at the centres of part-table cells.
 */
package com.fenrotia.chempuz;

import static com.fenrotia.chempuz.Screens.text;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import app.billing.CompoundTable;
import com.fenrotia.chempuz.activity.ChooseMode;
import com.fenrotia.chempuz.activity.Collection;
import com.fenrotia.chempuz.activity.CreateMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The collection screen, create mode, and CompoundTable's shared slots. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    /**
     * LIST is the container of all listed slots and REMAIN the container of slots not yet found.
     * Their children are the rows, taken by index.
     */
    private static final int LIST = R.id.collection_substance_recyclerview_layout;
    private static final int REMAIN = R.id.collection_remain_substance_layout;

    /**
     * This is the same store the screens read during setup, so tests write to it before they open
     * an activity.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("collection", Context.MODE_PRIVATE);
    }

    /** Marks the first compound of each slot below n as found. */
    private static void findSlots(int n) {
        SharedPreferences.Editor e = prefs().edit();
        // Slot s's first compound id is saved with value 1, which counts as found. For example, n
        // = 100 marks slots 0 to 99.
        for (int s = 0; s < n; s++) e.putInt(String.valueOf(new CompoundTable().getSlotIds()[s][0]), 1);
        // commit() writes at once, so the next activity setup sees the values.
        e.commit();
    }

    private static Collection openCollection() {
        return Robolectric.buildActivity(Collection.class).setup().get();
    }

    private static View row(Activity a, int list, int i) {
        return ((ViewGroup) a.findViewById(list)).getChildAt(i);
    }

    private static String name(Activity a, int list, int i) {
        return text(row(a, list, i), R.id.collection_substance_recyclerview_substance_name);
    }

    /**
     * For a found slot, tapping the row's first image opens the detail view. For an unknown slot
     * it opens the ad dialog.
     */
    private static void tapRow(Activity a, int i) {
        row(a, LIST, i).findViewById(R.id.collection_substance_recyclerview_imageview1).performClick();
    }

    /**
     * Only works right after a tap that opened an androidx AlertDialog; any other dialog fails the
     * cast.
     */
    private static void watchAd() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The search is depth first and returns at the first TextView whose text equals s. The tests
     * use it to find the snackbar message anywhere under the decor view.
     */
    private static boolean hasText(View v, String s) {
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    @Test
    public void listShowsFoundSeenAndUnknownSlotsUpToTheBeginnerGate() {
        // Slot 0 is found with value 5, slot 1 is seen with value 0, and id 47 with value 3 counts
        // slot 43 as found.
        prefs().edit().putInt("0", 5).putInt("1", 0).putInt("47", 3).commit();
        Collection a = openCollection();
        assertEquals("\u3007", text(row(a, LIST, 0), R.id.collection_substance_recyclerview_status));
        assertEquals("001 methane", name(a, LIST, 0));
        assertEquals("", text(row(a, LIST, 1), R.id.collection_substance_recyclerview_status));
        assertEquals("002 ethane", name(a, LIST, 1));
        assertEquals("003 ???", name(a, LIST, 2));
        assertEquals("044 oxalic acid", name(a, LIST, 43)); // found through its second compound id
        // While in beginner mode only 100 slots are listed. REMAIN then holds 100 - 2 found = 98
        // rows, and the seen ethane is its first.
        assertEquals(100, ((ViewGroup) a.findViewById(LIST)).getChildCount());
        assertEquals(98, ((ViewGroup) a.findViewById(REMAIN)).getChildCount());
        assertEquals("002 ethane", name(a, REMAIN, 0));
        assertEquals("2/100", text(a.getWindow().getDecorView(), R.id.collection_percentage));
        assertTrue(prefs().getBoolean("is_beginner", true));
    }

    @Test
    public void findingEveryBeginnerSlotListsAllAndEndsBeginnerMode() {
        // Once all 100 beginner slots are found, the list grows to all 138 slots and the beginner
        // flag is saved as false.
        findSlots(100);
        Collection a = openCollection();
        assertEquals(138, ((ViewGroup) a.findViewById(LIST)).getChildCount());
        assertEquals("100/138", text(a.getWindow().getDecorView(), R.id.collection_percentage));
        assertFalse(prefs().getBoolean("is_beginner", true));
    }

    @Test
    public void whenAllAreFoundTheRemainingTabRatesTheApp() {
        // With all 138 slots found, the remaining tab turns into a rate-us button that opens a
        // view intent.
        findSlots(138);
        Collection a = openCollection();
        Button tab = a.findViewById(R.id.collection_view_remain_substance_button);
        assertEquals(a.getString(R.string.rate_us), tab.getText().toString());
        tab.performClick();
        a.findViewById(R.id.collection_rate_us_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void tabsSwitchListsAndBackClosesTheDetailFirst() {
        // Slot 0 is found, so tapping row 0 opens its detail and not the ad dialog.
        prefs().edit().putInt("0", 1).commit();
        Collection a = openCollection();
        View list = a.findViewById(R.id.collection_substance_recyclerview_scrollview);
        View remain = a.findViewById(R.id.collection_remain_substance_scrollview);
        a.findViewById(R.id.collection_view_remain_substance_button).performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, remain.getVisibility());
        a.findViewById(R.id.collection_view_substance_collection_button).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, remain.getVisibility());

        tapRow(a, 0);
        View detail = a.findViewById(R.id.collection_substance_draw);
        assertEquals(View.VISIBLE, detail.getVisibility());
        // The first back press only hides the detail. The second starts ChooseMode and finishes
        // the screen.
        a.findViewById(R.id.collection_back_button).performClick();
        assertEquals(View.INVISIBLE, detail.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.collection_back_button).performClick();
        assertEquals(ChooseMode.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void tappingAFoundSlotShowsItsDetail() {
        // Only id 47 is saved, yet the detail shows compound 46's icon, the first id of slot 43.
        prefs().edit().putInt("47", 2).commit();
        Collection a = openCollection();
        tapRow(a, 43);
        View d = a.findViewById(R.id.collection_substance_draw);
        assertEquals("oxalic acid", text(d, R.id.collection_substance_draw_substance_name));
        assertEquals("90.0 g/mol", text(d, R.id.collection_substance_draw_mass));
        // The formula is split into a text part and its subscript; the unused third field is
        // empty.
        assertEquals("(COOH)", text(d, R.id.txt_formula1c));
        assertEquals("2", text(d, R.id.txt_formula2c));
        assertEquals("", text(d, R.id.txt_formula3c));
        Drawable.ConstantState empty = ResourcesCompat.getDrawable(a.getResources(),
                R.drawable.collection_substance_stock_up_empty_slot, null).getConstantState();
        assertNotSame(empty, ((ImageView) a.findViewById(R.id.img_stock1c)).getDrawable().getConstantState());
        assertSame(empty, ((ImageView) a.findViewById(R.id.img_stock2c)).getDrawable().getConstantState());
        assertSame(new CompoundTable().getIcon(46, a.getResources()).getConstantState(),
                ((ImageView) a.findViewById(R.id.collection_substance_draw_image)).getDrawable().getConstantState());
    }

    @Test
    public void aRewardedAdUnlocksAnUnknownSlot() {
        // Nothing is saved, so row 2 is unknown and its tap opens the ad dialog. Watching the ad
        // and idling saves 0 (seen) under "2" and shows the name.
        Collection a = openCollection();
        tapRow(a, 2);
        watchAd();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, prefs().getInt("2", -1));
        assertEquals("003 propane", name(a, LIST, 2));
    }

    /**
     * The first ad is used up, so the second request finds none loaded. Key "3" is never written,
     * and the failure message appears as text in the window.
     */
    @Test
    public void withNoAdLoadedASnackbarSaysSo() {
        Collection a = openCollection();
        tapRow(a, 2);
        watchAd();
        // The second unlock is asked for before the first ad's replacement has loaded.
        tapRow(a, 3);
        watchAd();
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, prefs().getInt("3", -1));
        assertTrue(hasText(a.getWindow().getDecorView(),
                a.getString(R.string.failed_to_load_ad_please_try_again_after_1_minute)));
    }

    private static CreateMode openCreate() {
        // Also sends window focus before the tests touch the part table, as AppStart does.
        return Robolectric.buildActivity(CreateMode.class).setup().windowFocusChanged(true).get();
    }

    /**
     * The part table has six cells per row. For example, kind 13 is row 2, column 1.
     */
    private static View cell(Activity a, int kind) {
        return ((TableRow) ((ViewGroup) a.findViewById(R.id.tbl_layout_partselect)).getChildAt(kind / 6))
                .getChildAt(kind % 6);
    }

    /** Touches the middle of the part table's cell for this kind, as drawn on the screen. */
    private static void tapPart(Activity a, int kind) {
        View cell = cell(a, kind);
        int[] p = new int[2];
        cell.getLocationInWindow(p);
        // getLocationInWindow gives the cell's top-left corner, so adding half the size gives the
        // centre in the coordinates the activity's dispatchTouchEvent uses.
        float x = p[0] + cell.getWidth() / 2f, y = p[1] + cell.getHeight() / 2f;
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertImage(Activity a, int drawable, int view) {
        // Drawables loaded from the same resource share one ConstantState, so assertSame shows
        // which resource the ImageView is showing.
        assertSame(ResourcesCompat.getDrawable(a.getResources(), drawable, null).getConstantState(),
                ((ImageView) a.findViewById(view)).getDrawable().getConstantState());
    }

    @Test
    public void tappingPartCellsFillsSlotsAndDeleteRemovesTheLast() {
        CreateMode a = openCreate();
        // Kinds 1 and 13 fill stock0 and stock1. Kind 16 is ignored in beginner mode, so stock2
        // stays blank, and delete clears only the last filled slot.
        tapPart(a, 1);
        tapPart(a, 13);
        tapPart(a, 16); // not a beginner's part
        assertImage(a, R.drawable.atom_la_he, R.id.img_stock0);
        assertImage(a, R.drawable.atom_la_si, R.id.img_stock1);
        assertImage(a, R.drawable.atom_blank, R.id.img_stock2);
        a.findViewById(R.id.btn_del_part).performClick();
        assertImage(a, R.drawable.atom_blank, R.id.img_stock1);
        // With stock0 filled, the first nine taps fill stock1 to stock9. The tenth finds no free
        // slot and changes nothing, which is why delete and kind 5 then give carbon in stock9.
        for (int i = 0; i < 10; i++) tapPart(a, 2);
        assertImage(a, R.drawable.atom_la_li, R.id.img_stock9);
        a.findViewById(R.id.btn_del_part).performClick();
        tapPart(a, 5);
        assertImage(a, R.drawable.atom_la_c, R.id.img_stock9);
    }

    @Test
    public void lockViewAndLastPartOnlyOnceNoBeginner() {
        CreateMode beginner = openCreate();
        // The view in cell 16 is lock_v itself. It is invisible in beginner mode and visible
        // otherwise, where tapping it adds a part.
        assertSame(cell(beginner, 16), beginner.findViewById(R.id.lock_v));
        assertEquals(View.INVISIBLE, beginner.findViewById(R.id.lock_v).getVisibility());
        prefs().edit().putBoolean("is_beginner", false).commit();
        CreateMode a = openCreate();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lock_v).getVisibility());
        tapPart(a, 16);
        assertImage(a, R.drawable.atom_la_cl, R.id.img_stock0);
    }

    @Test
    public void confirmShowsAndRecordsTheCompoundThenEmptiesTheSlots() {
        // Id 12 is saved as found (4) in advance, to check that confirming it does not lower the
        // value.
        prefs().edit().putInt("12", 4).commit();
        CreateMode a = openCreate();
        View root = a.getWindow().getDecorView();
        tapPart(a, 1);
        tapPart(a, 1);
        // Two kind-1 parts make ethane: the name, the formula spread over five fields, the mass
        // and compound 1's icon are shown. Id "1" is saved as 0, and the slots are emptied.
        a.findViewById(R.id.btn_confirm_parts).performClick();
        assertEquals("ethane", text(root, R.id.txt_newmolecule));
        assertEquals("C2H6", text(root, R.id.txt_h_formula1) + text(root, R.id.txt_h_formula2)
                + text(root, R.id.txt_h_formula3) + text(root, R.id.txt_h_formula4) + text(root, R.id.txt_h_formula5));
        assertEquals("30.0 g/mol", text(root, R.id.txt_h_molarmass));
        assertSame(new CompoundTable().getIcon(1, a.getResources()).getConstantState(),
                ((ImageView) a.findViewById(R.id.img_moleculeimage)).getDrawable().getConstantState());
        assertEquals(0, prefs().getInt("1", -1));
        assertImage(a, R.drawable.atom_blank, R.id.img_stock0);

        tapPart(a, 2);
        tapPart(a, 2);
        a.findViewById(R.id.btn_confirm_parts).performClick();
        assertEquals(4, prefs().getInt("12", -1)); // a found compound stays found

        // A lone kind-1 part makes no compound. The hydrogen message is shown and the formula,
        // mass and image are cleared.
        tapPart(a, 1);
        a.findViewById(R.id.btn_confirm_parts).performClick();
        assertEquals(a.getString(R.string.str_hydrogen), text(root, R.id.txt_newmolecule));
        assertEquals("", text(root, R.id.txt_h_formula1));
        assertEquals("", text(root, R.id.txt_h_molarmass));
        assertImage(a, R.drawable.atom_blank, R.id.img_moleculeimage);
    }

    @Test
    public void sharedSlotsReportTheirBestSavedValue() {
        CompoundTable t = new CompoundTable();
        assertEquals(138, t.getSlotIds().length);
        // Every id of every slot maps back to that slot through getSlotIndexArray.
        for (int s = 0; s < t.getSlotIds().length; s++)
            for (int id : t.getSlotIds()[s]) assertEquals(s, t.getSlotIndexArray()[id]);
        // The result is the highest value saved across slot 43's ids, or -1 when none is saved.
        // For example, 46 = -1, 47 = 0 and 48 = 3 give 3.
        assertEquals(-1, t.getBestSavedValue(43, prefs()));
        prefs().edit().putInt("47", 0).commit();
        assertEquals(0, t.getBestSavedValue(43, prefs()));
        prefs().edit().putInt("48", 3).putInt("46", -1).commit();
        assertEquals(3, t.getBestSavedValue(43, prefs()));
    }

    @Test
    public void namesAndFormulasMatchTheirCompound() {
        assertEquals("chloroethane", new CompoundTable().getCompoundName(17));
        assertEquals("chloroethane", new Substance().get_name(17));
        // Formula arrays alternate text pieces with their subscripts.
        assertArrayEquals(new String[]{"C", "4", "H", "7", "NO", "4"}, new CompoundTable().getFormula(152)); // aspartic acid, 133 g/mol
    }
}
