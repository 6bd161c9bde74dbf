/*
 * Shows two leaderboards, all-time and monthly, each as a vertical list of rows built from one row
 * layout. onCreate first puts a header row at index 0 of both lists, starts the banner ad request,
 * then asks a new UserInfoRepository for the top and monthly scores. Each callback appends one row
 * per entry below the header and hides that list's progress indicator. The two tab buttons switch
 * which scroll view is visible and dim the other tab's button, and all button handlers share
 * clickLock.
 */
package com.fenrotia.chempuz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotia.chempuz.R;
import com.fenrotia.chempuz.function.UserInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.UserInfoRepository;

public final class Ranking extends AppCompatActivity {
    /**
     * 0 means taps are accepted. The navigation handlers set it to 1 and finish the activity
     * without resetting it, so a second tap before the screen closes is ignored; the tab handlers
     * reset it to 0 at once.
     */
    private int clickLock;

    /**
     * Fills list_ranking_all from loadTopScores. Rows follow the order of the list the repository
     * hands over, and the rank text is the position plus one, so the first entry shows 1 whatever
     * its score.
     */
    private final void loadAllRanking() {
        final LinearLayout rankingList = this.findViewById(R.id.list_ranking_all);
        (new UserInfoRepository()).loadTopScores(new Function1<List<? extends UserInfo>, Unit>() {
            // An empty list adds no rows but still hides the progress indicator, leaving only the
            // header row.
            public final void onUserInfoList(List<? extends UserInfo> userInfoList) {
                int i = 0;

                for (UserInfo user : userInfoList) {
                    View record = Ranking.this.getLayoutInflater().inflate(R.layout.ranking_row, null);
                    // Appended after the header that onCreate inserted at index 0.
                    rankingList.addView(record);
                    TextView cell = record.findViewById(R.id.txt_ranking_rank);
                    cell.setText(String.valueOf(i + 1));
                    cell = record.findViewById(R.id.txt_ranking_name);
                    cell.setText(user.getName());
                    cell = record.findViewById(R.id.txt_ranking_score);
                    cell.setText(String.valueOf(user.getScore()));
                    ++i;
                }

                Ranking.this.findViewById(R.id.progress_ranking_all).setVisibility(View.GONE);
            }

            // Kotlin function types need a Unit return, so invoke delegates to the row builder and
            // returns Unit.INSTANCE.
            public Unit invoke(List<? extends UserInfo> userInfoList) {
                this.onUserInfoList(userInfoList);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Same row building as loadAllRanking, but it fills list_ranking_month and shows getScoreMonth
     * instead of getScore.
     */
    private final void loadMonthlyRanking() {
        final LinearLayout rankingList = this.findViewById(R.id.list_ranking_month);
        (new UserInfoRepository()).loadMonthlyScores(new Function1<List<? extends UserInfo>, Unit>() {
            public final void onUserInfoList(List<? extends UserInfo> userInfoList) {
                int i = 0;
                for (UserInfo userInfo : userInfoList) {
                    View record = Ranking.this.getLayoutInflater().inflate(R.layout.ranking_row, null);
                    rankingList.addView(record);
                    TextView cell = record.findViewById(R.id.txt_ranking_rank);
                    cell.setText(String.valueOf(i + 1));
                    cell = record.findViewById(R.id.txt_ranking_name);
                    cell.setText(userInfo.getName());
                    cell = record.findViewById(R.id.txt_ranking_score);
                    // The stored month value carries another number above 100000; for example
                    // 12302500.0 % 100000 gives 2500.0, which is shown with its decimal.
                    Double scoreMonth = userInfo.getScoreMonth();
                    // A null month score throws NullPointerException here, which ends the loop, so
                    // later rows are missing and the month progress indicator stays visible.
                    Objects.requireNonNull(scoreMonth);
                    // Only the part below 100000 is this month's score
                    cell.setText(String.valueOf(scoreMonth.doubleValue() % 100000));
                    ++i;
                }

                Ranking.this.findViewById(R.id.progress_ranking_month).setVisibility(View.GONE);
            }

            public Unit invoke(List<? extends UserInfo> userInfoList) {
                this.onUserInfoList(userInfoList);
                return Unit.INSTANCE;
            }
        });
    }

    private static final void onMobileAdsInitialized(InitializationStatus status) {
    }

    /**
     * Returns to ChooseMode with a fade and finishes this screen; clickLock stays 1, so repeat
     * taps are dropped.
     */
    public final void btnBackChooseModeOnClick7(View view) {
        if (this.clickLock == 0) {
            ++this.clickLock;
            Intent intent = new Intent(this, ChooseMode.class);
            this.startActivity(intent);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            this.finish();
        }

    }

    /**
     * Shows the all-time list and fades the month tab button to half alpha. Both lists stay in the
     * layout and only their visibility flips, so neither loses its loaded rows.
     */
    public final void btnShowRankingAllOnClick(View view) {
        if (this.clickLock == 0) {
            ++this.clickLock;
            this.findViewById(R.id.scroll_ranking_all).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btn_ranking_all).setAlpha(1.0F);
            this.findViewById(R.id.scroll_ranking_month).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.btn_ranking_month).setAlpha(0.5F);
            this.clickLock = 0;
        }

    }

    /**
     * Mirror of btnShowRankingAllOnClick: the month list becomes visible and the all-time tab is
     * dimmed.
     */
    public final void btnShowShowRankingMonthOnClick(View view) {
        if (this.clickLock == 0) {
            ++this.clickLock;
            this.findViewById(R.id.scroll_ranking_all).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.btn_ranking_all).setAlpha(0.5F);
            this.findViewById(R.id.scroll_ranking_month).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btn_ranking_month).setAlpha(1.0F);
            this.clickLock = 0;
        }

    }

    /**
     * Opens UserRegistration the same way the back button opens ChooseMode, with the same one-tap
     * guard.
     */
    public final void btnToUserRegistration(View view) {
        if (this.clickLock == 0) {
            ++this.clickLock;
            Intent intent = new Intent(this, UserRegistration.class);
            this.startActivity(intent);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            this.finish();
        }

    }

    /**
     * Empty override: the system back key does nothing, so this screen is left only through its
     * buttons.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ranking);
        // The header reuses the data row layout so that its three columns line up with the
        // entries; index 0 keeps it above any rows the callbacks append.
        View rankingTitle = this.getLayoutInflater().inflate(R.layout.ranking_row, null);
        ((TextView)rankingTitle.findViewById(R.id.txt_ranking_rank)).setText(R.string.ranking_header_rank);
        ((TextView)rankingTitle.findViewById(R.id.txt_ranking_name)).setText(R.string.ranking_header_name);
        ((TextView)rankingTitle.findViewById(R.id.txt_ranking_score)).setText(R.string.ranking_header_score);
        ((LinearLayout)this.findViewById(R.id.list_ranking_all)).addView(rankingTitle, 0);
        // A view can have only one parent, so a second header is inflated for the monthly list.
        rankingTitle = this.getLayoutInflater().inflate(R.layout.ranking_row, null);
        ((TextView)rankingTitle.findViewById(R.id.txt_ranking_rank)).setText(R.string.ranking_header_rank);
        ((TextView)rankingTitle.findViewById(R.id.txt_ranking_name)).setText(R.string.ranking_header_name);
        ((TextView)rankingTitle.findViewById(R.id.txt_ranking_score)).setText(R.string.ranking_header_score);
        ((LinearLayout)this.findViewById(R.id.list_ranking_month)).addView(rankingTitle, 0);
        MobileAds.initialize(this, status -> onMobileAdsInitialized(status));
        AdView adView = this.findViewById(R.id.ad_view_ranking);
        AdRequest adRequest = (new AdRequest.Builder()).build();
        adView.loadAd(adRequest);
        // Both loads start only after the headers are in place, so appended rows land below them.
        this.loadAllRanking();
        this.loadMonthlyRanking();
    }
}
