/*
 * Runs the ability collection screen: a grid of ability icons, the selected ability's details, the
 * gacha stone balance, and ways to earn or buy stones. The "ability" preferences hold the shared
 * state: per-ability levels keyed by index, the selected index and the stone count. onCreate reads
 * that state, and selectAbility and addGachaStones write it. Stones come from one rewarded ad
 * while the daily_bonus flag is unset, or from gem purchases reported through the BillingManager
 * callbacks. Spending goes through a confirm dialog that hands the count to GachaResult, and the
 * busy field keeps selection, popups and navigation from overlapping.
 */
package com.fenrotia.chempuz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.fenrotia.chempuz.R;

import app.billing.Ability;
import common.AbilityData;
import app.billing.BillingManager;
import common.GemProduct;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.snackbar.Snackbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.List;
import java.util.Locale;

public final class ShowAbility extends AppCompatActivity implements BillingManager.Callback {

    /**
     * Package-visible, unlike the other keys, so other classes in this package can read and write
     * the same stone-count entry in the "ability" preferences.
     */
    static final String ABILITY_GACHA_STONE = "abiltyGachaStone";
    private static final String ABILITY = "ability";
    private static final String DAILY_BONUS = "daily_bonus";
    private static final String IS_GEM_RECEIVED_BY_AD = "isGemReceivedByAd";
    private static final String REWARDED_ID = "YOUR_REWARDED_AD_UNIT_ID";
    private static final String CURRENT_ABILITY_INDEX = "current_ability_index";
    private static final String GACHA_RATE_JA = "https://gacha-info.example/gacha_rate_ja.html";
    private static final String GACHA_RATE_EN = "https://gacha-info.example/gacha_rate_en.html";

    /**
     * 0 means idle, and any other value makes selection, gacha, detail-page and back-navigation
     * handlers return early. The popup holds it at 1 until closed. Navigation leaves it set
     * because the activity finishes right after.
     */
    private int busy;
    private AbilityData abilityData;
    /**
     * Index into imgViewIds of the highlighted ability, restored from CURRENT_ABILITY_INDEX and 0
     * when nothing was saved.
     */
    private int selectedIndex;
    private RewardedAd rewardedAd;
    /**
     * Position i holds the ImageView id for ability i, so ability indexes and grid cells share one
     * numbering.
     */
    private int[] imgViewIds;
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ability);

        SharedPreferences shPref = getSharedPreferences(ABILITY, Context.MODE_PRIVATE);
        // Read before setupAbilityGrid so the grid can draw the saved selection at full opacity.
        selectedIndex = shPref.getInt(CURRENT_ABILITY_INDEX, 0);

        setupAbilityGrid();

        TextView abilityGachaStoneCount = findViewById(R.id.abilityGachaStone_count);
        abilityGachaStoneCount.setText(String.valueOf(shPref.getInt(ABILITY_GACHA_STONE, 0)));

        // Fills the detail panel for the restored selection. busy is still 0 here, so the call is
        // not skipped.
        selectAbility(selectedIndex);

        Button closePopupBtn;
        Locale currentLocale = Locale.getDefault();
        // Only the language is compared, so every Japanese locale variant gets the Japanese button
        // art and all other languages get the English art.
        if (currentLocale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            Button gachaDetailBtn = findViewById(R.id.gachaDetailBtn);
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.gacha_detail_ja, null);
            gachaDetailBtn.setBackground(d);

            closePopupBtn = findViewById(R.id.btnClosePopup);
            Drawable backButton = ResourcesCompat.getDrawable(getResources(), R.drawable.btn_close_popup_ja, null);
            closePopupBtn.setBackground(backButton);
        } else {
            Button gachaDetailBtn = findViewById(R.id.gachaDetailBtn);
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.gacha_detail_en, null);
            gachaDetailBtn.setBackground(d);

            closePopupBtn = findViewById(R.id.btnClosePopup);
            Drawable backButton = ResourcesCompat.getDrawable(getResources(), R.drawable.btn_close_popup_en, null);
            closePopupBtn.setBackground(backButton);
        }

        // The activity is both context and callback, so billing results arrive in
        // onProductDetailsLoaded, onPurchaseConsumed and onFailure below.
        billingManager = new BillingManager(this, this);

        LinearLayout adButtonLayout = findViewById(R.id.adButtonLayout);
        adButtonLayout.setOnClickListener(v -> onAdButtonClick(v));

        LinearLayout gem1ButtonLayout = findViewById(R.id.gem1ButtonLayout);
        // A tap only starts the purchase flow; stones are credited later, when onPurchaseConsumed
        // reports the consumed product.
        gem1ButtonLayout.setOnClickListener(v ->
                billingManager.launchBillingFlow(GemProduct.GEM1.getProductId()));

        LinearLayout gem10ButtonLayout = findViewById(R.id.gem10ButtonLayout);
        gem10ButtonLayout.setOnClickListener(v ->
                billingManager.launchBillingFlow(GemProduct.GEM10.getProductId()));

        // The ad is loaded only while the reward is unclaimed. Otherwise rewardedAd stays null,
        // and the ad button just shows the already-claimed message.
        if (!getSharedPreferences(DAILY_BONUS, Context.MODE_PRIVATE).getBoolean(IS_GEM_RECEIVED_BY_AD, false)) {
            loadRewardedAd();
        }
    }

    private void setupAbilityGrid() {
        abilityData = new AbilityData();

        imgViewIds = new int[] {
                R.id.ability_0,  R.id.ability_1,  R.id.ability_2,  R.id.ability_3,
                R.id.ability_4,  R.id.ability_5,  R.id.ability_6,  R.id.ability_7,  R.id.ability_8,  R.id.ability_9,
                R.id.ability_10, R.id.ability_11, R.id.ability_12, R.id.ability_13, R.id.ability_14,
                R.id.ability_15, R.id.ability_16, R.id.ability_17, R.id.ability_18, R.id.ability_19,
                R.id.ability_20, R.id.ability_21, R.id.ability_22, R.id.ability_23, R.id.ability_24,
                R.id.ability_25, R.id.ability_26, R.id.ability_27, R.id.ability_28, R.id.ability_29,
                R.id.ability_30, R.id.ability_31, R.id.ability_32, R.id.ability_33, R.id.ability_34,
                R.id.ability_35
        };

        SharedPreferences shPref = getSharedPreferences(ABILITY, Context.MODE_PRIVATE);

        // A stored level of 0 under key String.valueOf(i) marks ability i as undiscovered. Every
        // cell starts dimmed to 0.6.
        for (int i = 0; i < 35; i++) {
            ImageView img = findViewById(imgViewIds[i]);
            img.setAlpha(0.6f);

            // Only discovered abilities get their icon and a click listener, so undiscovered cells
            // show a placeholder and cannot be selected.
            if (shPref.getInt(String.valueOf(i), 0) != 0) {
                img.setImageDrawable(abilityData.getDrawable(i, getResources()));
                final int index = i;
                img.setOnClickListener(v -> selectAbility(index));

                // The saved selection is raised to full opacity, and every other cell stays at
                // 0.6.
                if (i == selectedIndex) {
                    img.setAlpha(1f);
                }
            } else {
                Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.undiscovered_ability, null);
                assert d != null;
                img.setImageDrawable(d);
            }
        }
    }

    private void selectAbility(final int index) {
        // Taps are ignored while busy is set, for example while the detail popup is open; busy is
        // reset to 0 at the end.
        if (busy != 0) return;
        busy = 1;

        ((ImageView) findViewById(imgViewIds[selectedIndex])).setAlpha(0.6f);
        selectedIndex = index;
        ((ImageView) findViewById(imgViewIds[selectedIndex])).setAlpha(1f);

        SharedPreferences shPref = getSharedPreferences(ABILITY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shPref.edit();
        editor.putInt(CURRENT_ABILITY_INDEX, index);
        // apply writes in the background; the index is what onCreate restores next time.
        editor.apply();

        // The level comes from the same per-index key the grid uses to decide discovery.
        Ability ability = new Ability(index, getResources(),
                shPref.getInt(String.valueOf(index), 0));

        TextView abilityName = findViewById(R.id.ability_name);
        abilityName.setText(ability.getName());

        String text = getString(R.string.ability_description_none) + ability.getDescription();
        TextView abilityDescription = findViewById(R.id.ability_description);
        abilityDescription.setText(text);

        // Shows the count until it reaches the maximum. For example, count 3 with max 5 gives the
        // level prefix plus "3", and count 5 gives the prefix plus "MAX".
        String lvl = ability.getCount() < ability.getMaxLevel() ?
                getString(R.string.ability_level_none) + ability.getCount() :
                getString(R.string.ability_level_none) + "MAX";
        TextView abilityLevel = findViewById(R.id.ability_level);
        abilityLevel.setText(lvl);

        TextView abilityCost = findViewById(R.id.ability_cost);
        abilityCost.setText(ability.getCost() + getString(R.string.ability_costPeriod_none));

        busy = 0;
    }

    /**
     * Builds the confirm-dialog text around the amount. The English branch adds a singular or
     * plural noun: 1 gives " ability" and " gem", and 10 gives " abilities" and " gems". The
     * Japanese branch adds none.
     */
    private String getGemRewardText(int amount) {
        Locale currentLocale = Locale.getDefault();
        if (currentLocale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            return "" + getString(R.string.abilityDisplayFirst_none) + amount
                    + getString(R.string.abilityDisplaySecond_none) + amount
                    + getString(R.string.abilityDisplayThird_none);
        } else {
            return "" + getString(R.string.abilityDisplayFirst_none) + amount
                    + (amount == 1 ? " ability" : " abilities")
                    + getString(R.string.abilityDisplaySecond_none) + amount
                    + (amount == 1 ? " gem" : " gems")
                    + getString(R.string.abilityDisplayThird_none);
        }
    }

    /**
     * Adds amount to the stored stone count and refreshes the counter label; used for both ad
     * rewards and consumed gem purchases.
     */
    private void addGachaStones(int amount) {
        SharedPreferences shPref = getSharedPreferences(ABILITY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shPref.edit();
        editor.putInt(ABILITY_GACHA_STONE, shPref.getInt(ABILITY_GACHA_STONE, 0) + amount);
        // commit writes synchronously, so the read inside the runnable already sees the new total,
        // for example 3 + 10 = 13.
        editor.commit();

        // Posted to the UI thread so the label update is safe when this runs from a billing
        // callback.
        runOnUiThread(() ->
                ((TextView) findViewById(R.id.abilityGachaStone_count))
                        .setText(String.valueOf(shPref.getInt(ABILITY_GACHA_STONE, 0)))
        );
    }

    /**
     * Loading is asynchronous. Until onAdLoaded runs, rewardedAd is null and showRewardedAd only
     * shows the ad-not-loaded message.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(
                this,
                REWARDED_ID,
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failed load leaves the field null, and nothing here retries.
                        rewardedAd = null;
                    }
                });
    }

    private void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Nothing to do
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the field after dismissal stops the same ad from being shown again,
                    // and this class loads no new one afterwards.
                    rewardedAd = null;
                }
            });

            if (rewardedAd != null) {
                // The reward listener is where the stone is granted; closing the ad early without
                // earning skips onRewardEarned.
                rewardedAd.show(ShowAbility.this, rewardItem ->
                        onRewardEarned());
            }
        } else {
            Snackbar.make(findViewById(R.id.abilityLayout),
                            getResources().getString(R.string.adNotLoaded_none),
                            Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /** Called when the user earns a reward for watching the ad. */
    private void onRewardEarned() {
        // The layout is disabled around the two writes and enabled again once both commits have
        // finished.
        findViewById(R.id.abilityLayout).setEnabled(false);

        addGachaStones(1);

        // Committed synchronously so onAdButtonClick and the next onCreate see the claim at once
        // and refuse a second reward.
        SharedPreferences.Editor editor = getSharedPreferences(DAILY_BONUS, MODE_PRIVATE).edit();
        editor.putBoolean(IS_GEM_RECEIVED_BY_AD, true);
        editor.commit();

        findViewById(R.id.abilityLayout).setEnabled(true);
    }

    private void onAdButtonClick(View view) {
        view.setEnabled(false);
        // Re-enables the button after 2000 ms so rapid double taps cannot start two ad shows.
        new Handler(Looper.getMainLooper()).postDelayed(() -> view.setEnabled(true), 2_000);

        boolean isGemReceivedByAd = getSharedPreferences(DAILY_BONUS, Context.MODE_PRIVATE)
                .getBoolean(IS_GEM_RECEIVED_BY_AD, false);
        if (isGemReceivedByAd) {
            Snackbar.make(findViewById(R.id.abilityLayout),
                            getResources().getString(R.string.adRewardFinish_none),
                            Snackbar.LENGTH_LONG)
                    .show();
        } else {
            showRewardedAd();
        }
    }

    /**
     * Sets busy and never clears it, because finish() closes this activity right after navigation.
     */
    private void openGachaResult(int number) {
        if (busy != 0) return;
        busy = 1;

        Intent gachaResult = new Intent(this, GachaResult.class);
        // The "number" extra carries the gacha count chosen by the caller, 1 or 10.
        gachaResult.putExtra("number", number);
        startActivity(gachaResult);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Only checks that the balance covers the count; this method does not change the stored stone
     * count.
     */
    private void confirmGachaPurchase(int gachaCount) {
        if (busy != 0) return;

        SharedPreferences shPref = getSharedPreferences(ABILITY, Context.MODE_PRIVATE);
        int currentStones = shPref.getInt(ABILITY_GACHA_STONE, 0);

        // For example, with 5 stones a ten-gacha shows the stone-shortage snackbar and no dialog.
        if (currentStones < gachaCount) {
            Snackbar.make(findViewById(R.id.abilityLayout),
                            getResources().getString(R.string.stoneShort_none),
                            Snackbar.LENGTH_LONG)
                    .show();
            return;
        }

        TextView messageView = new TextView(this);
        messageView.setText(getGemRewardText(gachaCount));
        messageView.setTextSize(20);
        messageView.setTextColor(ContextCompat.getColor(this, R.color.black));
        messageView.setPadding(24, 48, 24, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog has only a positive button, so dismissing it any other way does nothing.
        builder.setView(messageView)
                .setPositiveButton(getString(R.string.btn_use), (dialog, id) ->
                        openGachaResult(gachaCount));

        builder.create();
        builder.show();
    }

    /**
     * busy goes from 0 to 1 and stays there while this activity finishes, so a second tap cannot
     * start ChooseMode twice.
     */
    public void btnBackChooseModeOnClick6(View view) {
        if (busy == 0) {
            busy++;
            startActivity(new Intent(this, ChooseMode.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * Opening the popup sets busy to 1, which blocks selection, gacha and the rate page until
     * btnClosePopupOnClick resets it.
     */
    public void btnShowPopupOnClick(View view) {
        if (busy == 0) {
            busy = 1;
            ((ConstraintLayout) findViewById(R.id.gachaDetailPopup)).setVisibility(View.VISIBLE);
        }
    }

    public void btnClosePopupOnClick(View view) {
        // Acts only when busy is exactly 1, the value the popup set.
        if (busy == 1) {
            ((ConstraintLayout) findViewById(R.id.gachaDetailPopup)).setVisibility(View.GONE);
            busy = 0;
        }
    }

    /**
     * The same 2000 ms debounce as the ad button; confirmGachaPurchase still applies its own busy
     * check.
     */
    public void btnOneGachaOnClick(View view) {
        view.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> view.setEnabled(true), 2_000);
        confirmGachaPurchase(1);
    }

    public void btnTenGachaOnClick(View view) {
        view.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> view.setEnabled(true), 2_000);
        confirmGachaPurchase(10);
    }

    public void btnToGachaDetailPage(View view) {
        // Ignored while the popup or a navigation holds busy.
        if (busy != 0) return;

        view.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> view.setEnabled(true), 2_000);

        Intent intent;
        Locale currentLocale = Locale.getDefault();
        // The rate page follows the same language test as the button art in onCreate.
        if (currentLocale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GACHA_RATE_JA));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GACHA_RATE_EN));
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void onProductDetailsLoaded(List<ProductDetails> productDetailsList) {
        // Needs at least two entries. Position 0 fills the gem1 labels and position 1 the gem10
        // labels, and with fewer entries the labels stay as they are.
        if (productDetailsList.size() > 1) {
            runOnUiThread(() -> {
                ((TextView) findViewById(R.id.gem1Title)).setText(productDetailsList.get(0).getTitle());
                ProductDetails.OneTimePurchaseOfferDetails gem1Offer = productDetailsList.get(0).getOneTimePurchaseOfferDetails();
                ((TextView) findViewById(R.id.gem1Price)).setText(
                        gem1Offer != null ? gem1Offer.getFormattedPrice() : null);
                ((TextView) findViewById(R.id.gem10Title)).setText(productDetailsList.get(1).getTitle());
                ProductDetails.OneTimePurchaseOfferDetails gem10Offer = productDetailsList.get(1).getOneTimePurchaseOfferDetails();
                ((TextView) findViewById(R.id.gem10Price)).setText(
                        gem10Offer != null ? gem10Offer.getFormattedPrice() : null);
            });
        }
    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        // Only the first product id is checked. An id matching neither gem product credits no
        // stones.
        String productId = purchase.getProducts().get(0);
        if (productId.equals(GemProduct.GEM1.getProductId())) {
            addGachaStones(1);
        } else if (productId.equals(GemProduct.GEM10.getProductId())) {
            addGachaStones(10);
        }
    }

    @Override
    public void onFailure() {
        // Any billing failure reported by BillingManager ends up in this single generic snackbar.
        Snackbar.make(findViewById(R.id.abilityLayout),
                        getResources().getString(R.string.purchaseFailed_none),
                        Snackbar.LENGTH_LONG)
                .show();
    }

}
