package com.fenrotia.chempuz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
    private int clickLock;

    private final void loadAllRanking() {
        final LinearLayout b = (LinearLayout)this.findViewById(2131231157);
        (new UserInfoRepository()).loadTopScores(new Function1<List<? extends UserInfo>, Unit>() {
            public final void onUserInfoList(List<? extends UserInfo> userInfoList) {
                int i = 0;

                for (UserInfo user : userInfoList) {
                    View record = Ranking.this.getLayoutInflater().inflate(2131427448, (ViewGroup)null);
                    b.addView(record);
                    TextView cell = (TextView)record.findViewById(2131231482);
                    String text = String.valueOf(i + 1);
                    cell.setText(text);
                    cell = (TextView)record.findViewById(2131231478);
                    String name = user.getName();
                    cell.setText(name);
                    cell = (TextView)record.findViewById(2131231483);
                    text = String.valueOf(user.getScore());
                    cell.setText(text);
                    ++i;
                }

                ((ProgressBar)Ranking.this.findViewById(2131231281)).setVisibility(8);
            }

            public Unit invoke(List<? extends UserInfo> userInfoList) {
                this.onUserInfoList(userInfoList);
                return Unit.INSTANCE;
            }
        });
    }

    private final void loadMonthlyRanking() {
        final LinearLayout b = (LinearLayout)this.findViewById(2131231158);
        (new UserInfoRepository()).loadMonthlyScores(new Function1<List<? extends UserInfo>, Unit>() {
            public final void onUserInfoList(List<? extends UserInfo> userInfoList) {
                int i = 0;
                for (UserInfo userInfo : userInfoList) {
                    View record = Ranking.this.getLayoutInflater().inflate(2131427448, (ViewGroup)null);
                    b.addView(record);
                    TextView cell = (TextView)record.findViewById(2131231482);
                    String text = String.valueOf(i + 1);
                    cell.setText(text);
                    cell = (TextView)record.findViewById(2131231478);
                    String name = userInfo.getName();
                    cell.setText(name);
                    cell = (TextView)record.findViewById(2131231483);
                    Double scoreMonth = userInfo.getScoreMonth();
                    Objects.requireNonNull(scoreMonth);
                    // Only the part below 100000 is this month's score
                    text = String.valueOf(scoreMonth.doubleValue() % 100000);
                    cell.setText(text);
                    ++i;
                }

                ((ProgressBar)Ranking.this.findViewById(2131231282)).setVisibility(8);
            }

            public Unit invoke(List<? extends UserInfo> userInfoList) {
                this.onUserInfoList(userInfoList);
                return Unit.INSTANCE;
            }
        });
    }

    private static final void onMobileAdsInitialized(InitializationStatus status) {
    }

    public final void btnBackChooseModeOnClick7(View view) {
        if (this.clickLock == 0) {
            ++this.clickLock;
            Intent intent = new Intent(this, ChooseMode.class);
            this.startActivity(intent);
            this.overridePendingTransition(17432576, 17432577);
            this.finish();
        }

    }

    public final void btnShowRankingAllOnClick(View view) {
        if (this.clickLock == 0) {
            ++this.clickLock;
            this.findViewById(2131231291).setVisibility(0);
            this.findViewById(2131230880).setAlpha(1.0F);
            this.findViewById(2131231292).setVisibility(4);
            this.findViewById(2131230881).setAlpha(0.5F);
            this.clickLock = 0;
        }

    }

    public final void btnShowShowRankingMonthOnClick(View view) {
        if (this.clickLock == 0) {
            ++this.clickLock;
            this.findViewById(2131231291).setVisibility(4);
            this.findViewById(2131230880).setAlpha(0.5F);
            this.findViewById(2131231292).setVisibility(0);
            this.findViewById(2131230881).setAlpha(1.0F);
            this.clickLock = 0;
        }

    }

    public final void btnToUserRegistration(View view) {
        if (this.clickLock == 0) {
            ++this.clickLock;
            Intent intent = new Intent(this, UserRegistration.class);
            this.startActivity(intent);
            this.overridePendingTransition(17432576, 17432577);
            this.finish();
        }

    }

    public void onBackPressed() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131427447);
        View rankingTitle = this.getLayoutInflater().inflate(2131427448, (ViewGroup)null);
        ((TextView)rankingTitle.findViewById(2131231482)).setText(2131755284);
        ((TextView)rankingTitle.findViewById(2131231478)).setText(2131755261);
        ((TextView)rankingTitle.findViewById(2131231483)).setText(2131755297);
        ((LinearLayout)this.findViewById(2131231157)).addView(rankingTitle, 0);
        rankingTitle = this.getLayoutInflater().inflate(2131427448, (ViewGroup)null);
        ((TextView)rankingTitle.findViewById(2131231482)).setText(2131755284);
        ((TextView)rankingTitle.findViewById(2131231478)).setText(2131755261);
        ((TextView)rankingTitle.findViewById(2131231483)).setText(2131755297);
        ((LinearLayout)this.findViewById(2131231158)).addView(rankingTitle, 0);
        MobileAds.initialize(this, status -> onMobileAdsInitialized(status));
        AdView mAdView = (AdView)this.findViewById(2131230827);
        AdRequest adRequest = (new AdRequest.Builder()).build();
        mAdView.loadAd(adRequest);
        this.loadAllRanking();
        this.loadMonthlyRanking();
    }
}
