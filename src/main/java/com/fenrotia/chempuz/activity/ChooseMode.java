/*
 * Home menu activity. On each creation it seeds first-run preferences, counts its creations in
 * "shown", and uses that count to decide on a review request, the how-to-play button and a
 * promotion banner. It then starts an NTP sync whose success runs the daily gem check and reward
 * popup. The "collection", "ability", "shown" and "daily_bonus" preference files are its shared
 * state. Every screen change except the video link goes through launchActivity, which allows one
 * transition and then finishes this activity.
 */
package com.fenrotia.chempuz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrotia.chempuz.R;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ktx.AuthKt;
import com.google.firebase.ktx.Firebase;

import kotlin.collections.CollectionsKt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import com.lyft.kronos.AndroidClockFactory;
import com.lyft.kronos.KronosClock;
import com.lyft.kronos.SyncListener;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import util.DayCounter;
import app.billing.QuestionSelector;

public final class ChooseMode
        extends AppCompatActivity {
    /**
     * Set in onCreate before syncInBackground starts; checkDailyBonus throws
     * UninitializedPropertyAccessException if it reads this while it is still null.
     */
    private KronosClock kronosClock;

    /**
     * launchActivity acts only while this is 0, so a double tap starts just one activity. Nothing
     * resets it, and the activity finishes after the first launch.
     */
    private int tapLocked;

    /**
     * Dims the tapped view to half alpha as feedback, starts the target with a fade and closes
     * this menu.
     */
    private final void launchActivity(View view, Class target) {
        if (this.tapLocked == 0) {
            ++this.tapLocked;
            view.setAlpha(0.5F);
            Intent intent = new Intent(this, target);
            this.startActivity(intent);
            // The transition override has to come right after startActivity so the fade applies to
            // that transition.
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            this.finish();
        }

    }

    private final void onPuzzleClick(View view) {
        this.launchActivity(view, PuzzleGame.class);
    }

    private final void onAbilityClick(View view) {
        this.launchActivity(view, ShowAbility.class);
    }

    private final void onCollectionClick(View view) {
        this.launchActivity(view, Collection.class);
    }

    private final void onRankingClick(View view) {
        Class target;
        // A null getCurrentUser() sends the user to UserRegistration instead of Ranking.
        if (AuthKt.getAuth(Firebase.INSTANCE).getCurrentUser() == null) {
            target = UserRegistration.class;
        } else {
            target = Ranking.class;
        }

        this.launchActivity(view, target);
    }

    /**
     * Skips launchActivity, so it takes no tap lock and the menu stays open behind the video.
     */
    public final void btnHowToPlayOnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/watch?v=Opg3efibPO0")));
    }

    /**
     * Like the handler below, it goes through launchActivity and shares its single-tap lock.
     */
    public final void btnToPracticeOnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.launchActivity(view, PracticeChoose.class);
    }

    public final void btnToCreateOnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.launchActivity(view, CreateMode.class);
    }

    /**
     * 前回の日付から日が変わっていたら、1日1回のボーナスを付与する
     */
    private final void checkDailyBonus() {
        // SimpleDateFormat with no explicit time zone uses the device's default zone, so a new day
        // starts at local midnight of the synced time.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (this.kronosClock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kronosClock");
        }
        // The date comes from kronosClock.getCurrentTimeMs(), not from the device clock.
        String date = format.format(new Date(this.kronosClock.getCurrentTimeMs()));
        SharedPreferences sp = this.getSharedPreferences("daily_bonus", Context.MODE_PRIVATE);
        // This default applies before any bonus is stored, so the first successful sync on any
        // other day grants a bonus.
        String finalDate = sp.getString("final_date", "2022-06-02");
        if (finalDate != null) {
            DayCounter counter = new DayCounter();
            Intrinsics.checkNotNullExpressionValue(date, "date");
            // The two dates are compared as DayCounter day numbers, and any difference grants the
            // bonus. A clock that moves back a day counts too.
            int today = counter.toDayNumber(date);
            int lastDay = (new DayCounter()).toDayNumber(finalDate);
            Editor editor = sp.edit();
            if (today != lastDay) {
                // final_date is saved before the popup, so a later sync on the same day finds no
                // change and grants nothing more. The ad flag is cleared for the new day.
                editor.putBoolean("isGemReceivedByAd", false);
                editor.putString("final_date", date);
                editor.apply();
                View homeView = this.findViewById(R.id.home_mode_choose);
                Intrinsics.checkNotNullExpressionValue(homeView, "findViewById(R.id.home_mode_choose)");
                String message = this.getString(R.string.msg_daily_gem);
                Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.msg_daily_gem)");

                this.showGachaReward((FrameLayout)homeView, 1, message);
            }
        }

    }

    /**
     * Adds count to "abiltyGachaStone" in the "ability" file: a stored 3 with count 1 becomes 4.
     * The key is spelled exactly as it is stored. The stone is saved before the popup, so it is
     * kept even if the popup never appears. runOnUiThread is needed because the caller runs inside
     * the Kronos sync callback, which syncInBackground can run off the main thread.
     */
    private final void showGachaReward(FrameLayout homeLayout, int count, String text) {
        SharedPreferences prefs = this.getSharedPreferences("ability", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("abiltyGachaStone", prefs.getInt("abiltyGachaStone", 0) + count);
        editor.apply();
        this.runOnUiThread(() -> addRewardView(this, text, count, homeLayout));
    }

    /**
     * Inflates the popup without a parent, so the FrameLayout gives it default layout params when
     * it is added. The count label reads "×" plus the number, for example "×1".
     */
    private static final void addRewardView(final ChooseMode activity, String text, int count, final FrameLayout homeLayout) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(homeLayout, "homeLayout");

        // レイアウトインフレータを取得
        LayoutInflater inflater = activity.getLayoutInflater();

        // レイアウトファイルからカスタムViewをインフレート
        View rewardView = inflater.inflate(R.layout.popup_gacha_reward, null);


        // カスタムView内のTextViewを取得して値を設定
        TextView gachaTxt = rewardView.findViewById(R.id.txt_reward_title);
        gachaTxt.setText(text);

        ((TextView)rewardView.findViewById(R.id.txt_reward_count)).setText("×" + count);
        Button closeButton = rewardView.findViewById(R.id.btn_close_reward);

        // Each listener removes only the popup it was created with, so several popups can be
        // closed one at a time.
        closeButton.setOnClickListener((v2) -> dismissRewardView(homeLayout, rewardView, v2));
        homeLayout.addView(rewardView);
    }

    /**
     * The close button is disabled before the view is removed, so a second tap does nothing.
     */
    private static final void dismissRewardView(FrameLayout homeLayout, View rewardView, View closeButton) {
        Intrinsics.checkNotNullParameter(homeLayout, "homeLayout");
        closeButton.setEnabled(false);
        closeButton.setClickable(false);
        homeLayout.removeView(rewardView);
    }

    /**
     * super is not called, so the back button neither finishes nor leaves this screen.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_choose_mode);
        SharedPreferences collection = getSharedPreferences("collection", Context.MODE_PRIVATE);
        SharedPreferences ability = getSharedPreferences("ability", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor;

        // Runs once: it stores 0 in "collection" for every id in rows 0 and 10 of getIds(), keyed
        // by the id as text (id 101 gives key "101"). commit() writes these entries and the flag
        // together in one synchronous save before the rest of onCreate runs.
        if (!collection.getBoolean("isInitialized", false)) {
            prefEditor = collection.edit();
            QuestionSelector selector = new QuestionSelector();
            int[] firstIds = selector.getIds()[0];
            int length = firstIds.length;

            int index;
            for(index = 0; index < length; ++index) {
                int id = firstIds[index];
                prefEditor.putInt(String.valueOf(id), 0);
            }

            int[] secondIds = selector.getIds()[10];
            length = secondIds.length;

            for(index = 0; index < length; ++index) {
                int id = secondIds[index];
                prefEditor.putInt(String.valueOf(id), 0);
            }

            prefEditor.putBoolean("isInitialized", true);
            prefEditor.commit();
        }

        // Key "0" in "ability" is set to 1 on every creation, not just the first.
        prefEditor = ability.edit();
        prefEditor.putInt("0", 1);
        prefEditor.apply();

        // 起動回数を数える
        SharedPreferences shown = this.getSharedPreferences("shown", Context.MODE_PRIVATE);
        // count is the value before this creation's increment. The first creation sees 0, so count
        // 20 is the 21st creation. onCreate counts every creation of this activity, including
        // returns from other screens.
        int count = shown.getInt("count1", 0);
        Editor editor = shown.edit();
        editor.putInt("count1", count + 1);
        editor.apply();

        // 起動20回目と100回目にレビューを依頼する
        if (count == 20 || count == 100) {
            final ReviewManager manager = ReviewManagerFactory.create(this);
            Intrinsics.checkNotNullExpressionValue(manager, "create(this)");
            // The request is asynchronous. On success ReviewRequestListener launches the flow with
            // the returned ReviewInfo. No failure listener is attached, so a failed request does
            // nothing.
            Task request = manager.requestReviewFlow();
            final Function1 listener = new ReviewRequestListener(manager, this);
            request.addOnSuccessListener((result) -> invokeCallback(listener, result));
        }

        // 現状は日本語以外、ヘルプ表示しない
        if (count <= 3 && Intrinsics.areEqual(Locale.getDefault().getLanguage(), Locale.JAPANESE.getLanguage())) {
            View howToPlay = this.findViewById(R.id.btn_how_to_play);
            Intrinsics.checkNotNullExpressionValue(howToPlay, "findViewById<Button>(R.id.btn_how_to_play)");
            howToPlay.setVisibility(View.VISIBLE);
        }

        // 他アプリの紹介バナー
        // The banner shows on counts 5 to 75 in steps of 10, Japanese locale only. 5/45, 15/55 and
        // 25/65 share images, and 35 and 75 use the default. openStoreLink pairs counts the same
        // way, so keep both switches in step.
        if (CollectionsKt.listOf(new Integer[]{5, 15, 25, 35, 45, 55, 65, 75}).contains(Integer.valueOf(count)) && Intrinsics.areEqual(Locale.getDefault().getLanguage(), Locale.JAPANESE.getLanguage())) {
            final FrameLayout homeLayout = this.findViewById(R.id.home_mode_choose);
            View bannerView = this.getLayoutInflater().inflate(R.layout.banner_promotion, null);
            Button closeButton = bannerView.findViewById(R.id.btn_close_banner);

            // Closing removes the banner without opening anything.
            closeButton.setOnClickListener((v2) -> dismissBanner(homeLayout, bannerView, v2));
            ImageView bannerImage = bannerView.findViewById(R.id.img_banner);
            int imageRes;
            switch (count) {
                case 5:
                    imageRes = R.drawable.promo_banner_4;
                    break;
                case 15:
                    imageRes = R.drawable.promo_banner_3;
                    break;
                case 25:
                    imageRes = R.drawable.promo_banner_1;
                    break;
                case 45:
                    imageRes = R.drawable.promo_banner_4;
                    break;
                case 55:
                    imageRes = R.drawable.promo_banner_3;
                    break;
                case 65:
                    imageRes = R.drawable.promo_banner_1;
                    break;
                default:
                    imageRes = R.drawable.promo_banner_2;
            }

            bannerImage.setImageResource(imageRes);
            Button openButton = bannerView.findViewById(R.id.btn_open_banner);

            // The same count picks the store link, so the opened app matches the banner image
            // shown.
            openButton.setOnClickListener((v2) -> openStoreLink(count, this, homeLayout, bannerView, v2));
            homeLayout.addView(bannerView);
        }

        // The clock syncs against the single NTP host ntp.nict.jp.
        List hosts = CollectionsKt.listOf("ntp.nict.jp");
        this.kronosClock = AndroidClockFactory.createKronosClock(this, new SyncListener()
                {
                    @Override
                    public void onStartSync(String host) {
                        Intrinsics.checkNotNullParameter(host, "host");
                    }

                    @Override
                    public void onSuccess(long offset, long responseTime) {
                        // The daily bonus is checked only after a successful sync. If the sync
                        // fails, no bonus is granted on this creation.
                        checkDailyBonus();
                    }

                    @Override
                    public void onError(String host, Throwable throwable) {
                        Intrinsics.checkNotNullParameter(host, "host");
                        Intrinsics.checkNotNullParameter(throwable, "throwable");
                    }
                }, hosts);
        if (this.kronosClock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kronosClock");
        }

        // The sync runs in the background, so onCreate finishes and the buttons work before the
        // bonus check runs.
        this.kronosClock.syncInBackground();
        FrameLayout puzzleButton = this.findViewById(R.id.btn_puzzle);
        puzzleButton.setOnClickListener((v2) -> handlePuzzleClick(this, v2));
        LinearLayout abilityButton = this.findViewById(R.id.btn_ability);
        abilityButton.setOnClickListener((v2) -> { handleAbilityClick(this, v2);});
        LinearLayout collectionButton = this.findViewById(R.id.btn_collection);
        collectionButton.setOnClickListener((v2) -> { handleCollectionClick(this, v2);});
        LinearLayout rankingButton = this.findViewById(R.id.btn_ranking);
        rankingButton.setOnClickListener((v2) -> { handleRankingClick(this, v2);});
    }

    /**
     * Each static handler checks its arguments and forwards to the matching instance method, which
     * takes the tap lock in launchActivity.
     */
    private static final void handlePuzzleClick(ChooseMode activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullExpressionValue(view, "view");

        activity.onPuzzleClick(view);
    }

    private static final void handleAbilityClick(ChooseMode activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullExpressionValue(view, "view");

        activity.onAbilityClick(view);
    }

    private static final void handleCollectionClick(ChooseMode activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullExpressionValue(view, "view");

        activity.onCollectionClick(view);
    }

    private static final void handleRankingClick(ChooseMode activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullExpressionValue(view, "view");

        activity.onRankingClick(view);
    }

    /**
     * Adapts the review Task's success listener to a Function1 so ReviewRequestListener receives
     * the ReviewInfo.
     */
    private static final void invokeCallback(Function1 callback, Object result) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        callback.invoke(result);
    }

    /**
     * Same removal as dismissRewardView, for the promotion banner.
     */
    private static final void dismissBanner(FrameLayout homeLayout, View bannerView, View closeButton) {
        closeButton.setEnabled(false);
        closeButton.setClickable(false);
        homeLayout.removeView(bannerView);
    }

    /**
     * Maps count to a store page using the same pairs as the banner images: 5/45, 15/55 and 25/65
     * share links, and the default covers 35 and 75. The link opens through ACTION_VIEW, then the
     * banner is removed and the menu stays open.
     */
    private static final void openStoreLink(int count, ChooseMode activity, FrameLayout homeLayout, View bannerView, View openButton) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        String url;

        switch (count) {
            case 5:
                url = "https://play.google.com/store/apps/details?id=com.fenrotia.zyouhou";
                break;
            case 15:
                url = "https://play.google.com/store/apps/details?id=com.fenrotia.physicsformula";
                break;
            case 25:
                url = "https://play.google.com/store/apps/details?id=com.fenrotia.mathbattle";
                break;
            case 35:
                url = "https://play.google.com/store/apps/details?id=com.fenrotia.ouchiseibutsu";
                break;
            case 45:
                url = "https://play.google.com/store/apps/details?id=com.fenrotia.zyouhou";
                break;
            case 55:
                url = "https://play.google.com/store/apps/details?id=com.fenrotia.physicsformula";
                break;
            case 65:
                url = "https://play.google.com/store/apps/details?id=com.fenrotia.mathbattle";
                break;
            default:
                url = "https://play.google.com/store/apps/details?id=com.fenrotia.ouchiseibutsu";
        }

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        activity.startActivity(intent);
        openButton.setEnabled(false);
        openButton.setClickable(false);
        homeLayout.removeView(bannerView);
    }
}
