/*
 * Robolectric tests that drive ShowAbility, GachaResult and PuzzleGame through their views and
 * check the "ability" and "daily_bonus" preferences those screens leave behind. Ability's cost
 * rules are also tested directly. Each test seeds preferences, opens a screen with setup, clicks
 * views, and reads texts, icon resource ids and stored counts. Helpers idle the main looper before
 * looking for snackbars, and they pass intents from one started activity to the next.
 */
package com.fenrotia.chempuz;

import static com.fenrotia.chempuz.Screens.prefs;
import static com.fenrotia.chempuz.Screens.text;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.billing.Ability;
import app.billing.BillingManager;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenrotia.chempuz.activity.GachaResult;
import com.fenrotia.chempuz.activity.PuzzleGame;
import com.fenrotia.chempuz.activity.ShowAbility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The ability screen, its gacha, ad gem and gem purchase, and Ability's rules. */
@RunWith(RobolectricTestRunner.class)
public class AbilityTest {
    /**
     * Key of the stone count in the "ability" preferences; the tests read it to check the stones
     * spent and given.
     */
    private static final String STONE = "abiltyGachaStone";

    private static ShowAbility open() {
        return Robolectric.buildActivity(ShowAbility.class).setup().get();
    }

    /** Texts of the snackbars on the screen. */
    private static List<String> snackbars(ShowAbility a) {
        // Idling the main looper first runs posted work, so a snackbar just shown is in the view
        // tree.
        shadowOf(getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the whole view tree depth first and collects the text of every view with the material
     * snackbar text id.
     */
    private static void collect(View v, List<String> texts) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    private static int drawnTotal() {
        int total = 0;
        // Sums the counts of indexes 1..34, the ones a gacha can raise, leaving out index 0 and
        // other keys.
        for (int i = 1; i <= 34; i++) total += prefs("ability").getInt(String.valueOf(i), 0);
        return total;
    }

    private static int resId(View image) {
        // The shadow records the resource id the drawable was created from, so icons are compared
        // by id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gridShowsFoundAbilitiesAndTappingOneSelectsIt() {
        // Index 5 at count 3 is selected, so its icon is part4 and its cost is 200 - 200 * 2 / 20
        // = 180. Index 34 at count 12 is above the max level of 10 and shows MAX. Index 6 has no
        // count, so it shows the undiscovered icon, dimmed and without a click listener.
        prefs("ability").edit().putInt("0", 1).putInt("5", 3).putInt("34", 12)
                .putInt("current_ability_index", 5).putInt(STONE, 7).commit();
        ShowAbility a = open();
        View selected = a.findViewById(R.id.ability_5), missing = a.findViewById(R.id.ability_6);
        assertEquals(R.drawable.part4, resId(selected));
        assertEquals(R.drawable.undiscovered_ability, resId(missing));
        assertEquals(1f, selected.getAlpha(), 0f);
        assertEquals(0.6f, missing.getAlpha(), 0f);
        assertFalse(missing.hasOnClickListeners());
        assertEquals("7", text(a, R.id.abilityGachaStone_count));
        assertEquals("Place OH", text(a, R.id.ability_name));
        assertEquals("Level 3", text(a, R.id.ability_level));
        assertEquals("180 g/mol of compounds to charge", text(a, R.id.ability_cost));

        // Selecting another ability stores its index and moves full opacity from the old icon to
        // the new one.
        a.findViewById(R.id.ability_34).performClick();
        assertEquals(34, prefs("ability").getInt("current_ability_index", 0));
        assertEquals(0.6f, selected.getAlpha(), 0f);
        assertEquals(1f, a.findViewById(R.id.ability_34).getAlpha(), 0f);
        assertEquals("One more move", text(a, R.id.ability_name));
        assertEquals("Effect: Gives you one more move.", text(a, R.id.ability_description));
        assertEquals("Level MAX", text(a, R.id.ability_level));
    }

    @Test
    public void gachaWithTooFewStonesSaysSo() {
        // Nine stones are one short of a ten-draw, so only a snackbar appears and no dialog opens.
        prefs("ability").edit().putInt(STONE, 9).commit();
        ShowAbility a = open();
        a.findViewById(R.id.btnTenGacha).performClick();
        assertTrue(snackbars(a).contains("Not enough gems."));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Draws n through the dialog and GachaResult, then goes back; returns the new ShowAbility. */
    private static ShowAbility draw(ShowAbility a, int button, int n) {
        // Confirms the dialog and checks that GachaResult is started with the expected number and
        // lists n rows. It then opens ShowAbility from the intent that the back button starts.
        a.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(n, next.getIntExtra("number", 0));
        GachaResult result = Robolectric.buildActivity(GachaResult.class, next).setup().get();
        assertEquals(n, ((ViewGroup) result.findViewById(R.id.gacha_result_list)).getChildCount());
        result.findViewById(R.id.btnBackShowAbility).performClick();
        return Robolectric.buildActivity(ShowAbility.class, shadowOf(result).getNextStartedActivity()).setup().get();
    }

    @Test
    public void gachaOneAndTenSpendStonesAndRaiseAbilities() {
        // Eleven stones pay for one draw and then ten, leaving 0; each draw adds one count, so the
        // total reaches 11, and every index drawn at least once becomes tappable.
        prefs("ability").edit().putInt(STONE, 11).commit();
        ShowAbility a = draw(open(), R.id.btnOneGacha, 1);
        assertEquals(1, drawnTotal());
        assertEquals("10", text(a, R.id.abilityGachaStone_count));
        a = draw(a, R.id.btnTenGacha, 10);
        assertEquals(11, drawnTotal());
        assertEquals("0", text(a, R.id.abilityGachaStone_count));
        for (int i = 1; i <= 34; i++) {
            if (prefs("ability").getInt(String.valueOf(i), 0) == 0) continue;
            View icon = a.findViewById(a.getResources().getIdentifier("ability_" + i, "id", a.getPackageName()));
            assertTrue(icon.hasOnClickListeners());
        }
    }

    @Test
    public void recreatedGachaResultShowsTheSameRowsAndTakesNothing() {
        prefs("ability").edit().putInt(STONE, 1).commit();
        ActivityController<GachaResult> c = Robolectric.buildActivity(GachaResult.class,
                new Intent(RuntimeEnvironment.getApplication(), GachaResult.class).putExtra("number", 1)).setup();
        String name = text(c.get(), R.id.gacha_result_name);
        // recreate saves and restores the instance state, so the drawn indexes come back: the
        // stones stay at 0 rather than being taken again, the total stays 1, and the same row is
        // shown.
        c.recreate();
        assertEquals(0, prefs("ability").getInt(STONE, 0));
        assertEquals(1, drawnTotal());
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.gacha_result_list)).getChildCount());
        assertEquals(name, text(c.get(), R.id.gacha_result_name));
    }

    @Test
    public void adGivesOneStoneOnceADay() {
        ShowAbility a = open();
        View ad = a.findViewById(R.id.adButtonLayout);
        // The first tap grants one stone and sets the daily flag; the second tap is refused.
        ad.performClick();
        assertEquals(1, prefs("ability").getInt(STONE, 0));
        assertEquals("1", text(a, R.id.abilityGachaStone_count));
        assertTrue(prefs("daily_bonus").getBoolean("isGemReceivedByAd", false));
        ad.performClick();
        assertTrue(snackbars(a).contains("You have already received today's gem from an ad."));
        // A new day while the screen stays open: the shown ad is gone and no new one was loaded.
        prefs("daily_bonus").edit().putBoolean("isGemReceivedByAd", false).commit();
        ad.performClick();
        assertTrue(snackbars(a).contains("The ad is not ready yet. Please try again later."));
        assertEquals(1, prefs("ability").getInt(STONE, 0));
    }

    @Test
    public void gemPurchaseBuysNothingWithoutPlayStore() throws Exception {
        ShowAbility a = open();
        // In this test environment both buttons buy nothing: no stone is added and no activity is
        // started.
        a.findViewById(R.id.gem1ButtonLayout).performClick();
        a.findViewById(R.id.gem10ButtonLayout).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, prefs("ability").getInt(STONE, 0));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("1 gem", text(a, R.id.gem1Title));
        // A purchase reported to the billing listener is consumed before a stone is added: refused here.
        Purchase bought = new Purchase("{\"productId\":\"gem1\",\"purchaseToken\":\"t\",\"purchaseState\":0}", "");
        // Response code 0 is the billing library's OK code.
        new BillingManager(a, a).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(bought));
        assertTrue(snackbars(a).contains("The purchase could not be completed."));
        assertEquals(0, prefs("ability").getInt(STONE, 0));
    }

    @Test
    public void gachaDetailPopupOpensClosesAndLinksToRates() {
        ShowAbility a = open();
        View popup = a.findViewById(R.id.gachaDetailPopup);
        // The popup is shown and hidden by its two buttons, and under the default locale the
        // detail button opens a view intent to the English rate page.
        a.findViewById(R.id.btnShowPopup).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        a.findViewById(R.id.btnClosePopup).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        a.findViewById(R.id.gachaDetailBtn).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().endsWith("gacha_rate_en.html"));
    }

    @Test
    @Config(qualifiers = "ja")
    public void ratesLinkIsJapaneseInJapanese() {
        // The ja qualifier switches resources to Japanese, which selects the Japanese rate page.
        ShowAbility a = open();
        a.findViewById(R.id.gachaDetailBtn).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("gacha_rate_ja.html"));
    }

    @Test
    public void abilityLevelLowersCostAndChargeMakesItReady() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Worked costs: 200 at level 1, 200 - 90 = 110 at level 10, and a count of 25 clamped to
        // level 10; a count of 0 at index 17 is taken as level 1, so 300.
        assertEquals(200, new Ability(1, res, 1).getCost());
        assertEquals(110, new Ability(1, res, 10).getCost());
        assertEquals(110, new Ability(1, res, 25).getCost());
        assertEquals(300, new Ability(17, res, 0).getCost());
        assertEquals(10, new Ability(33, res, 3).getMaxLevel());
        Ability move = new Ability(34, res, 1);
        assertEquals(500, move.getMaxCharge());
        // 450 is below the cost of 500, and adding 60 reaches 510 and readiness; index 0 costs 0,
        // so a new object with zero charge is ready.
        move.setCharge(450);
        assertFalse(move.isReady());
        move.setCharge(move.getCharge() + 60);
        assertTrue(move.isReady());
        assertTrue(new Ability(0, res, 1).isReady());
    }

    @Test
    public void puzzleGameUsesTheSelectedAbility() {
        // With index 34 selected at count 1, the game's charge bar has a maximum equal to its cost
        // of 500, and the ability button shows its icon.
        prefs("ability").edit().putInt("current_ability_index", 34).putInt("34", 1).commit();
        PuzzleGame game = Robolectric.buildActivity(PuzzleGame.class).setup().get();
        assertEquals(500, ((ProgressBar) game.findViewById(R.id.pb_ability_charge)).getMax());
        assertEquals(R.drawable.ability_one_more_move, resId(game.findViewById(R.id.btn_ability)));
    }
}
