/*
 * Shows the result of a practice round from the values Practice sends: level name, time as m:ss,
 * mistake count and a score. It saves a per-level best score and play count in the "best_scoreP"
 * preferences. Gacha stones are paid into the "ability" preferences for a new best passing score
 * thresholds and for milestone play counts, and each payment shows a dismissable popup. Two
 * buttons lead back to the level chooser or the mode menu, guarded by navigated.
 */
package com.fenrotia.chempuz.activity;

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

public final class PracticeTimeConfirm extends AppCompatActivity {
    private int navigated;
    private String levelName;
    private int level;
    private int mistakeCount;
    private double score;
    private String timeText;
    private double bestScore;
    private int playedTimes;

    public PracticeTimeConfirm() {
        this.timeText = "";
        this.levelName = "";
    }

    /**
     * Pays only on an exact match with a milestone count, and the counts are distinct, so at most
     * one row pays per run. For example, the 10th play pays 1 stone and the 11th pays nothing.
     */
    private final void showPlayedTimesRewards(int playCount) {
        Integer[][] rewardTable = new Integer[][]{
                new Integer[]{100, 5},
                new Integer[]{50, 3},
                new Integer[]{30, 2},
                new Integer[]{20, 2},
                new Integer[]{10, 1},
                new Integer[]{5, 1},
                new Integer[]{3, 1},
                new Integer[]{1, 1}};
        int rewardRows = rewardTable.length;

        for (int i = 0; i < rewardRows; i++) {
            Integer[] row = rewardTable[i];
            if (row[0] == playCount) {
                FrameLayout layout = findViewById(R.id.home_confirm_time_practice);
                String message = this.levelName + this.getString(R.string.chal_reward3) + playCount + this.getString(R.string.chal_reward2);
                this.addRewardView(layout, row[1], message);
            }
        }

    }

    /**
     * A row pays when its threshold is at least oldBestScore and below newScore. Every threshold in
     * that range pays. For example, newScore 102 and oldBestScore 93 pay 100 and 95, for 2 + 1
     * stones and two popups.
     */
    private final void showScoreRewards(double newScore, double oldBestScore) {
        Integer[][] rewardTable = new Integer[][]{
                new Integer[]{110, 3},
                new Integer[]{105, 3},
                new Integer[]{100, 2},
                new Integer[]{95, 1},
                new Integer[]{90, 1}};
        int rewardRows = rewardTable.length;

        for (int i = 0; i < rewardRows; i++) {
            Integer[] row = rewardTable[i];
            if ((double) row[0] >= oldBestScore && newScore > (double) row[0]) {
                FrameLayout layout = findViewById(R.id.home_confirm_time_practice);
                String message = this.getString(R.string.score_reward_1) + row[0] + this.getString(R.string.score_reward_2);
                this.addRewardView(layout, row[1], message);
            }
        }

    }

    /**
     * Adds the stones to the stored total with commit, which writes before returning. It then
     * stacks a popup on the layout; several rewards in one run give several popups.
     */
    private final void addRewardView(FrameLayout layout, int rewardStones, String message) {

        SharedPreferences preferences = getSharedPreferences("ability", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int stones = preferences.getInt("abiltyGachaStone", 0);
        editor.putInt("abiltyGachaStone", stones + rewardStones);
        editor.commit();

        View rewardView = getLayoutInflater().inflate(R.layout.popup_get_gacha_cube_time, null);
        layout.addView(rewardView);
        TextView messageText = rewardView.findViewById(R.id.txt_gacha_name);
        messageText.setText(message);
        String count = "×" + rewardStones;
        TextView countText = rewardView.findViewById(R.id.txt_get_gacha_stone);
        countText.setText(count);
        Button button = rewardView.findViewById(R.id.home_confirm_dismiss);
        button.setOnClickListener((v) -> onRewardDismissed(layout, rewardView, v));
    }

    /**
     * Disables the button before removing the popup so a quick second tap cannot act on a view
     * that is already gone.
     */
    private static final void onRewardDismissed(FrameLayout homeLayout, View rewardView, View button) {
        button.setEnabled(false);
        button.setClickable(false);
        homeLayout.removeView(rewardView);
    }

    /**
     * Reopens the level chooser on the level just played.
     */
    public final void btnAgainOnClick2(View view) {
        if (0 == this.navigated) {
            this.navigated += 1;
            Intent intent = new Intent(this, PracticeChoose.class);
            intent.putExtra("level_send", this.level);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    public final void btnBackChooseModeOnClick4(View view) {
        if (0 == this.navigated) {
            this.navigated += 1;
            Intent intent = new Intent(this, ChooseMode.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * Level, mistakes, elapsed time and turn come from the intent extras set by Practice, each
     * defaulting to 0 when absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_practice_confirm);
        Intent intent = getIntent();
        this.mistakeCount = intent.getIntExtra("number_mistakes", 0);
        long timeDiff = intent.getLongExtra("dateDif", 0);
        TextView levelTextView = findViewById(R.id.txt_level);
        this.level = intent.getIntExtra("level", 0);
        int[] levelIds = new int[]{
                R.string.practice_show15_1, R.string.practice_show15_2,
                R.string.practice_show15_3, R.string.practice_show15_4,
                R.string.practice_show15_5, R.string.practice_show15_6,
                R.string.practice_show15_7, R.string.practice_show15_8,
                R.string.practice_show15_9, R.string.practice_show15_10,
                R.string.practice_show15_11, R.string.practice_show15_12,
                R.string.practice_show15_13};
        // level must be 0 to 12 to index the 13 level-name strings.
        int resourceId = levelIds[this.level];
        String levelText = getResources().getString(resourceId);
        this.levelName = levelText;
        levelTextView.setText(levelText);
        TextView timeElapsedTextView = findViewById(R.id.txt_time_records);
        // Example: 125000 ms gives minute 2 and second 125 - 120 = 5, which falls into the padding
        // case and shows "2:05".
        int totalMillis = (int) timeDiff;
        int minute = totalMillis / 60000;
        int second = totalMillis / 1000 - minute * 60;
        String minuteStr = minute + ":";
        switch (second) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // pad single-digit seconds
                minuteStr += '0';
            // Cases 0 to 9 fall through into this branch after padding, so every second value
            // reaches the display code.
            default:
                this.timeText = minuteStr + second;
                timeElapsedTextView.setText(this.timeText);
                TextView mistakeTextView = findViewById(R.id.txt_mistake_count);
                String mistakeText = String.valueOf(this.mistakeCount);
                mistakeTextView.setText(mistakeText);
                TextView scoreTextView = findViewById(R.id.txt_score_records);
                int turn = intent.getIntExtra("turn", 0);
                // Example: 10 turns, 50 seconds and 2 mistakes give 6 * (200 - 50 - 10) / 10 =
                // 84.0. Each question is worth 20 points before scaling, and each second and each
                // mistake costs 1 and 5 points.
                double resultScore = 6 * (20 * turn - timeDiff / 1000.0 - 5 * this.mistakeCount) / turn;
                // Truncates to one decimal, so 84.37 becomes 84.3; a negative result is then
                // raised to 0.0.
                double roundedScore = (double) (int) (resultScore * 10) / 10;
                if (roundedScore <= 0.0) {
                    roundedScore = 0.0;
                }

                this.score = roundedScore;
                String scoreText = String.valueOf(this.score);
                scoreTextView.setText(scoreText);
                SharedPreferences bestScorePreferences = getSharedPreferences("best_scoreP", MODE_PRIVATE);
                SharedPreferences.Editor editor = bestScorePreferences.edit();
                String storedBestScore = bestScorePreferences.getString(String.valueOf(this.level), "");
                Objects.requireNonNull(storedBestScore);
                // With no stored best, bestScore stays 0.0, so the first positive score becomes
                // the best and pays every threshold below it.
                if (!Objects.equals(storedBestScore, "")) {
                    this.bestScore = Double.parseDouble(storedBestScore);
                }

                if (this.score > this.bestScore) {
                    String levelKey = String.valueOf(this.level);
                    String newBestScore = String.valueOf(this.score);
                    editor.putString(levelKey, newBestScore);
                    this.showScoreRewards(this.score, this.bestScore);
                }

                // The play count is stored as a string per level. It starts from "0", so the first
                // run counts as 1. A recreated screen counts and pays nothing again.
                String storedPlayedTimes = bestScorePreferences.getString("played_times" + this.level, "0");
                Objects.requireNonNull(storedPlayedTimes);
                this.playedTimes = Integer.parseInt(storedPlayedTimes) + (savedInstanceState == null ? 1 : 0);
                String key = "played_times" + this.level;
                String playedTimesText = String.valueOf(this.playedTimes);
                editor.putString(key, playedTimesText);
                // One commit writes the new best score and the play count together.
                editor.commit();
                if (savedInstanceState == null) this.showPlayedTimesRewards(this.playedTimes);
                TextView bestScoreTextView = findViewById(R.id.txt_best_score);
                // Read after the commit, so a best set in this run is already shown; with no score
                // saved yet the text is empty.
                String bestScoreText = bestScorePreferences.getString(String.valueOf(this.level), "");
                bestScoreTextView.setText(bestScoreText);
        }
    }
}
