/*
 * Shows the result of a finished puzzle run, which arrives in the Intent as a score and an array
 * of substance numbers. onCreate compares the score with the all-time and monthly bests, kept as
 * strings in SharedPreferences, and stores any new best. It grants gacha-stone rewards through
 * popups for thresholds passed for the first time, and it sends the bests to UserInfoRepository
 * when either one changed. It then shows the score, the stored bests and the compound names from
 * CompoundTable, while clickLock guards the two buttons that leave for PuzzleGame or ChooseMode.
 */
package com.fenrotia.chempuz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrotia.chempuz.R;

import java.util.Objects;

import kotlin.text.StringsKt;

import app.billing.CompoundTable;
import data.MonthScoreCalculator;
import app.billing.UserInfoRepository;

public final class ScoreConfirm extends AppCompatActivity {
    /**
     * Score from the "score" extra, or 0 when the extra is absent.
     */
    private double finalScore;
    private int clickLock;

    /**
     * Called only when finalScore beats the previous best. A threshold pays out when the old best
     * had not passed it (threshold >= bestScore) and the new score is strictly above it. Example:
     * with a best of 1200 and a score of 2600, the thresholds 2500, 2000 and 1500 pay 10 + 5 + 3 =
     * 18 stones in three popups, and 1000 is skipped because 1200 had already passed it.
     */
    private final void showScoreRewards(double finalScore, double bestScore) {
        // Each row: score threshold, number of gacha stones awarded for passing it
        Integer[][] rewards = new Integer[][]{{4000, 10}, {3500, 10}, {3000, 10}, {2500, 10}, {2000, 5}, {1500, 3}, {1000, 2}, {500, 1}};

        // The bound 8 matches the number of rows in rewards, so a new row also needs a new bound.
        for(int i = 0; i < 8; ++i) {
            Integer[] reward = rewards[i];
            int threshold = reward[0];
            if (threshold >= bestScore && finalScore > threshold) {
                View content = this.findViewById(R.id.score_confirm_root);
                String rewardTitle = this.getString(R.string.score_reward_1) + threshold + this.getString(R.string.score_reward_2);
                // Each award adds its own popup to the root FrameLayout. Several popups stack, and
                // the lowest threshold, added last, is drawn on top.
                this.addRewardView((FrameLayout)content, reward[1], rewardTitle);
            }
        }

    }

    /**
     * Credits the stones before it shows the popup, so they are kept even if the popup is never
     * closed. Each call reads and then writes the count, so several awards in one run add up.
     */
    private final void addRewardView(final FrameLayout layout, int rewardAmount, String rewardTitle) {
        SharedPreferences shareData = this.getSharedPreferences("ability", Context.MODE_PRIVATE);
        SharedPreferences.Editor shareDataEdit = shareData.edit();
        int currentStones = shareData.getInt("abiltyGachaStone", 0);
        shareDataEdit.putInt("abiltyGachaStone", currentStones + rewardAmount);
        // commit writes synchronously, so the next call reads the updated count.
        shareDataEdit.commit();
        final View rewardView = this.getLayoutInflater().inflate(R.layout.popup_gacha_reward, null);
        layout.addView(rewardView);
        ((TextView)rewardView.findViewById(R.id.txt_reward_title)).setText(rewardTitle);
        TextView amountTextView = rewardView.findViewById(R.id.txt_reward_count);
        amountTextView.setText("×" + rewardAmount);
        ((Button)rewardView.findViewById(R.id.btn_close_reward)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View closeButton) {
                ScoreConfirm.onRewardCloseClick(layout, rewardView, closeButton);
            }
        });
    }

    /**
     * Disables the button before removing the popup, so a repeated tap does nothing; other stacked
     * popups stay in place.
     */
    private static final void onRewardCloseClick(FrameLayout layout, View rewardView, View closeButton) {
        closeButton.setEnabled(false);
        closeButton.setClickable(false);
        layout.removeView(rewardView);
    }

    /**
     * Starts a new PuzzleGame; clickLock stays 1 after finish, so repeat taps are ignored.
     */
    public final void btnAgainOnclick(View view) {
        if (this.clickLock == 0) {
            ++this.clickLock;
            Intent intent = new Intent(this, PuzzleGame.class);
            this.startActivity(intent);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            this.finish();
        }

    }

    public final void btnToChooseModeOnclick(View view) {
        if (this.clickLock == 0) {
            ++this.clickLock;
            Intent intent = new Intent(this, ChooseMode.class);
            this.startActivity(intent);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            this.finish();
        }

    }

    /**
     * The back key does nothing; this screen is left only through its two buttons.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.score_confirm);
        Intent intent = this.getIntent();
        this.finalScore = intent.getDoubleExtra("score", 0);
        int[] substanceNumbers = intent.getIntArrayExtra("substance_numbers");
        // A missing substance_numbers extra throws here, before any score is stored.
        Objects.requireNonNull(substanceNumbers);
        SharedPreferences shareData = this.getSharedPreferences("best_score", Context.MODE_PRIVATE);
        SharedPreferences.Editor shareDataEdit = shareData.edit();
        String storedText = shareData.getString("best_score", "0");
        Objects.requireNonNull(storedText);
        // The best score is kept as text; the default "0" makes the first positive score a new
        // best.
        double bestScore = Double.parseDouble(storedText);
        boolean updateFlag = false;
        if (this.finalScore > bestScore) {
            shareDataEdit.putString("best_score", String.valueOf(this.finalScore));
            // Called with the old best before bestScore is overwritten, because the reward check
            // needs the previous value.
            this.showScoreRewards(this.finalScore, bestScore);
            bestScore = this.finalScore;
            updateFlag = true;
        }

        storedText = shareData.getString("best_score_month", "0");
        Objects.requireNonNull(storedText);
        double scoreMonth = Double.parseDouble(storedText);
        // Example month value: if calculate returns 12345, the long cast and /100 give 123, times
        // 100000 gives 12300000, and a score of 2500 makes 12302500. A larger key therefore beats
        // any smaller one, and within the same key the higher score wins, as long as scores stay
        // below 100000.
        MonthScoreCalculator monthScoreCalculator = new MonthScoreCalculator();
        String finalDate = this.getSharedPreferences("daily_bonus", Context.MODE_PRIVATE).getString("final_date", "2022-06-02");
        Objects.requireNonNull(finalDate);
        // Date-based key divided by 100 in the high digits, this score below 100000
        double newMonthScore = (long)monthScoreCalculator.calculate(finalDate) / 100 * 100000 + this.finalScore;
        double monthBest = scoreMonth;
        if (newMonthScore > scoreMonth) {
            shareDataEdit.putString("best_score_month", String.valueOf(newMonthScore));
            updateFlag = true;
            monthBest = newMonthScore;
        }

        // One commit writes both best keys together, so the reads below see the new values.
        shareDataEdit.commit();
        // Sends only when an all-time or monthly best changed; bestScore and monthBest hold the
        // new values at this point.
        if (updateFlag) {
            UserInfoRepository userInfoRepository = new UserInfoRepository();
            // Falls back to the nickname_none string when no nickname has been stored.
            String nickname = shareData.getString("nickname", this.getResources().getString(R.string.nickname_none));
            Objects.requireNonNull(nickname);
            userInfoRepository.saveUserInfo(nickname, bestScore, monthBest);
        }

        ((TextView)this.findViewById(R.id.score_confirm_final)).setText(String.valueOf(this.finalScore));
        ((TextView)this.findViewById(R.id.score_confirm_best)).setText(shareData.getString("best_score", "0"));
        TextView monthScoreView = this.findViewById(R.id.score_confirm_month);
        String monthText = shareData.getString("best_score_month", "0");
        Objects.requireNonNull(monthText);
        double monthValue = Double.parseDouble(monthText);
        // The remainder removes the key part, so a stored 12302500.0 shows as 2500.0.
        monthScoreView.setText(String.valueOf(monthValue % 100000));
        CompoundTable compoundTable = new CompoundTable();
        String listNames = "";

        for(int i = 0; i < substanceNumbers.length; ++i) {
            int substance = substanceNumbers[i];
            // trimIndent drops the blank first and last lines and the shared indent, so each
            // compound name ends up on its own line.
            listNames = listNames + StringsKt.trimIndent("\n                " + compoundTable.getCompoundName(substance) + "\n                \n                ");
        }

        ((TextView)this.findViewById(R.id.score_confirm_compounds)).setText(listNames);
    }
}
