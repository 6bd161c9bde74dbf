package com.fenrotia.chempuz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Mode-selection screen. Navigation buttons start another activity and finish this one, and the
 * back key is ignored, so the screen is only left through these buttons.
 */
public final class ChooseMode
        extends AppCompatActivity {
    private KronosClock kronosClock;

    /**
     * Raised by the first launch and never lowered, so only the first tap on any navigation button
     * starts an activity. Later taps before finish() takes effect do nothing.
     */
    private int tapLocked;

    private final void launchActivity(View view, Class target) {
        if (this.tapLocked == 0) {
            ++this.tapLocked;
            view.setAlpha(0.5F);
            Intent intent = new Intent((Context)this, target);
            this.startActivity(intent);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing after starting keeps this screen off the back stack.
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
     * Unlike the other buttons, this ignores tapLocked and leaves this screen open.
     */
    public final void btnHowToPlayOnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/watch?v=Opg3efibPO0")));
    }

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
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (this.kronosClock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kronosClock");
        }
        // The date comes from kronosClock.getCurrentTimeMs(), not from the device clock.
        String date = format.format(new Date(this.kronosClock.getCurrentTimeMs()));
        SharedPreferences sp = this.getSharedPreferences("daily_bonus", 0);
        // A missing final_date falls back to a fixed default date.
        String finalDate = sp.getString("final_date", "2022-06-02");
        if (finalDate != null) {
            DayCounter counter = new DayCounter();
            Intrinsics.checkNotNullExpressionValue(date, "date");
            int today = counter.toDayNumber(date);
            int lastDay = (new DayCounter()).toDayNumber(finalDate);
            Editor editor = sp.edit();
            // Any change in the day number counts as a new day, whether it goes forward or
            // backward.
            if (today != lastDay) {
                // The new date is stored together with the reset, so later syncs on the same day
                // grant nothing more.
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
     * Adds count to the stored stones before the reward view is shown. For example, 3 stored plus
     * 1 becomes 4. runOnUiThread lets this be called from the sync callback.
     */
    private final void showGachaReward(FrameLayout homeLayout, int count, String text) {
        SharedPreferences prefs = this.getSharedPreferences("ability", 0);
        Editor editor = prefs.edit();
        editor.putInt("abiltyGachaStone", prefs.getInt("abiltyGachaStone", 0) + count);
        editor.apply();
        this.runOnUiThread(() -> addRewardView(this, text, count, homeLayout));
    }

    private static final void addRewardView(final ChooseMode this$0, String text, int count, final FrameLayout homeLayout) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(text, "$text");
        Intrinsics.checkNotNullParameter(homeLayout, "$homeLayout");

        // レイアウトインフレータを取得
        LayoutInflater inflater = this$0.getLayoutInflater();

        // レイアウトファイルからカスタムViewをインフレート
        View rewardView = inflater.inflate(R.layout.popup_gacha_reward, (ViewGroup)null);


        // カスタムView内のTextViewを取得して値を設定
        TextView gachaTxt = rewardView.findViewById(R.id.txt_reward_title);
        gachaTxt.setText(text);

        // For example, a count of 1 shows "×1".
        StringBuilder cntTxt = (new StringBuilder()).append("×");
        ((TextView)rewardView.findViewById(R.id.txt_reward_count)).setText(cntTxt.append(count).toString());
        Button closeButton = (Button)rewardView.findViewById(R.id.btn_close_reward);

        closeButton.setOnClickListener((v2) -> dismissRewardView(homeLayout, rewardView, v2));
        homeLayout.addView(rewardView);
    }

    private static final void dismissRewardView(FrameLayout $homeLayout, View $sv, View it) {
        Intrinsics.checkNotNullParameter($homeLayout, "$homeLayout");
        // The close button is disabled first, so a second tap cannot act on the view after it is
        // removed.
        it.setEnabled(false);
        it.setClickable(false);
        $homeLayout.removeView($sv);
    }

    /**
     * Back press is swallowed on purpose.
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
        SharedPreferences collection = getSharedPreferences("collection", 0);
        SharedPreferences ability = getSharedPreferences("ability", 0);
        SharedPreferences.Editor prefEditor;
        int x = 0;

        // Runs only once. Every id in groups 0 and 10 is stored as a string key with value 0, and
        // isInitialized is written in the same synchronous commit.
        if (!collection.getBoolean("isInitialized", false)) {
            prefEditor = collection.edit();
            QuestionSelector selector = new QuestionSelector();
            int[] firstGroup = selector.getIds()[0];
            int[] firstIds = firstGroup;
            int length = firstGroup.length;

            int index;
            for(index = 0; index < length; ++index) {
                int id = firstIds[index];
                prefEditor.putInt(String.valueOf(id), 0);
            }

            int[] secondGroup = selector.getIds()[10];
            int[] secondIds = secondGroup;
            length = secondGroup.length;

            // x is still 0 here, so the whole second group is covered. After that, x holds each
            // id.
            for(index = x; index < length; ++index) {
                x = secondIds[index];
                prefEditor.putInt(String.valueOf(x), 0);
            }

            prefEditor.putBoolean("isInitialized", true);
            prefEditor.commit();
        }

        prefEditor = ability.edit();
        // Key "0" is set to 1 on every launch.
        prefEditor.putInt("0", 1);
        prefEditor.apply();

        // 起動回数を数える
        SharedPreferences shown = this.getSharedPreferences("shown", 0);
        // count is the value before this launch's increment: 0 on the first launch, so 20 means
        // the 21st launch.
        int count = shown.getInt("count1", 0);
        Editor editor = shown.edit();
        editor.putInt("count1", count + 1);
        editor.apply();

        // 起動20回目と100回目にレビューを依頼する
        if (count == 20 || count == 100) {
            final ReviewManager manager = ReviewManagerFactory.create(this);
            Intrinsics.checkNotNullExpressionValue(manager, "create(this)");
            // Only success is handled. If the request fails, no review is shown and nothing
            // retries.
            Task t = manager.requestReviewFlow();
            final Function1 listener = new ReviewRequestListener(manager, this);
            t.addOnSuccessListener((result) -> invokeCallback(listener, result));
        }

        // 現状は日本語以外、ヘルプ表示しない
        if (count <= 3 && Intrinsics.areEqual(Locale.getDefault().getLanguage(), Locale.JAPANESE.getLanguage())) {
            View howToPlay = this.findViewById(R.id.btn_how_to_play);
            Intrinsics.checkNotNullExpressionValue(howToPlay, "findViewById<Button>(R.id.btn_how_to_play)");
            howToPlay.setVisibility(0);
        }

        // 他アプリの紹介バナー
        Object banner;
        // The banner shows on counts 5 to 75 in steps of 10, Japanese locale only. 5/45, 15/55 and
        // 25/65 share images, and 35 and 75 use the default. openStoreLink pairs counts the same
        // way, so keep both switches in step.
        if (CollectionsKt.listOf(new Integer[]{5, 15, 25, 35, 45, 55, 65, 75}).contains(Integer.valueOf(count)) && Intrinsics.areEqual(Locale.getDefault().getLanguage(), Locale.JAPANESE.getLanguage())) {
            final FrameLayout homeLayout = (FrameLayout)this.findViewById(R.id.home_mode_choose);
            View bannerView = this.getLayoutInflater().inflate(R.layout.banner_promotion, (ViewGroup)null);
            Button closeButton = (Button)bannerView.findViewById(R.id.btn_close_banner);

            closeButton.setOnClickListener((v2) -> dismissBanner(homeLayout, bannerView, v2));
            ImageView bannerImage = (ImageView)bannerView.findViewById(R.id.img_banner);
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
            banner = bannerView.findViewById(R.id.btn_open_banner);

            ((Button)banner).setOnClickListener((v2) -> openStoreLink(count, this, homeLayout, bannerView, v2));
            homeLayout.addView(bannerView);
        }

        AndroidClockFactory clockFactory = AndroidClockFactory.INSTANCE;
        String host = "ntp.nict.jp";
        List hosts = CollectionsKt.listOf(host);
        banner = AndroidClockFactory.createKronosClock(this, new SyncListener()
                {
                    @Override
                    public void onStartSync(String host) {
                        Intrinsics.checkNotNullParameter(host, "host");
                    }

                    // The daily bonus is checked only after a successful sync. Errors are ignored,
                    // so no network time means no bonus.
                    @Override
                    public void onSuccess(long offset, long responseTime) {
                        checkDailyBonus();
                    }

                    @Override
                    public void onError(String host, Throwable throwable) {
                        Intrinsics.checkNotNullParameter(host, "host");
                        Intrinsics.checkNotNullParameter(throwable, "throwable");
                    }
                }, hosts);
        this.kronosClock = (KronosClock)banner;
        if (this.kronosClock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kronosClock");
        }

        this.kronosClock.syncInBackground();
        FrameLayout puzzleButton = (FrameLayout)this.findViewById(R.id.btn_puzzle);
        puzzleButton.setOnClickListener((v2) -> handlePuzzleClick(this, v2));
        LinearLayout abilityButton = (LinearLayout)this.findViewById(R.id.btn_ability);
        abilityButton.setOnClickListener((v2) -> { handleAbilityClick(this, v2);});
        LinearLayout collectionButton = (LinearLayout)this.findViewById(R.id.btn_collection);
        collectionButton.setOnClickListener((v2) -> { handleCollectionClick(this, v2);});
        LinearLayout rankingButton = (LinearLayout)this.findViewById(R.id.btn_ranking);
        rankingButton.setOnClickListener((v2) -> { handleRankingClick(this, v2);});
    }

    private static final void handlePuzzleClick(ChooseMode this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(it, "it");

        this$0.onPuzzleClick(it);
    }

    private static final void handleAbilityClick(ChooseMode this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(it, "it");

        this$0.onAbilityClick(it);
    }

    private static final void handleCollectionClick(ChooseMode this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(it, "it");

        this$0.onCollectionClick(it);
    }

    private static final void handleRankingClick(ChooseMode this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(it, "it");

        this$0.onRankingClick(it);
    }

    private static final void invokeCallback(Function1 callback, Object result) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(result);
    }

    private static final void dismissBanner(FrameLayout $homeLayout, View $sv, View it) {
        it.setEnabled(false);
        it.setClickable(false);
        $homeLayout.removeView($sv);
    }

    /**
     * The link is chosen by count and mirrors the banner image pairing. The banner is removed
     * after the store opens.
     */
    private static final void openStoreLink(int count, ChooseMode this$0, FrameLayout $homeLayout, View $sv, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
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
        this$0.startActivity(intent);
        it.setEnabled(false);
        it.setClickable(false);
        $homeLayout.removeView($sv);
    }
}
