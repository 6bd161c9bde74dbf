/*
 * Shows the result of a finished practice round from the mistakes, elapsed milliseconds, question
 * count and level passed in. It formats the time as m:ss, computes a score, and saves a new best
 * score and an increased play count as strings in the "best_scoreP" preferences, which the level
 * selection screen reads. Buttons open a tweet link, return to the mode screen, or go back to
 * level selection.
 */
package com.fenrotia.chempuz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Practice_time_confirm extends AppCompatActivity {

    SoundPool soundPool;
    int sound_cancel, sound_correct;
    double score = 0, old_best_score = 0;
    int played_times = 0, number_mistakes = 0, level;
    String str_time = "", str_level = "";
    int count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_time_practice);

        Intent intent = getIntent();
        number_mistakes = intent.getIntExtra("number_mistakes", 0);
        long dateDifference = intent.getLongExtra("dateDif", 0);

        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        sound_cancel = soundPool.load(this, R.raw.cancel2, 1);
        sound_correct = soundPool.load(this, R.raw.poka03, 1);

        TextView txt_show_level = (TextView)findViewById(R.id.txt_show_level_confirm);
        level = intent.getIntExtra("level", 0);
        int[] levels = new int[]{R.string.level0, R.string.level1, R.string.level2, R.string.level3, R.string.level4, R.string.level5, R.string.level6,
                R.string.level7, R.string.level8, R.string.level9, R.string.level10, R.string.level11, R.string.level12};
        // The level name is kept in str_level for the tweet text.
        txt_show_level.setText(str_level = getResources().getString(levels[level]));

        TextView txt_show_time = (TextView)findViewById(R.id.txt_your_time);
        int time = (int)dateDifference;
        // Example: 125400 ms gives 2 minutes, and 125 - 120 gives 5 seconds.
        int minutes = time / 60000; int seconds = time / 1000 - 60 * minutes;
        // Seconds below ten get a leading zero, so the example reads "2:05".
        str_time = ""; str_time += minutes + ":"; if(seconds == 0 || seconds == 1 || seconds == 2 || seconds == 3 || seconds == 4 || seconds == 5 || seconds == 6 || seconds == 7 || seconds == 8 || seconds == 9){ str_time += "0"; } str_time += seconds;
        txt_show_time.setText(str_time);

        ((TextView)findViewById(R.id.txt_number_of_mistakes)).setText(String.valueOf(number_mistakes));

        int turn = intent.getIntExtra("turn", 0);
        TextView txt_show_score = (TextView)findViewById(R.id.txt_your_score);
        // The score is (turn*20 - seconds - mistakes*5) * 6 / turn, cut down to one decimal place
        // by multiplying by ten, truncating to int and dividing by ten. Example: 10 questions,
        // 95.5 s and 2 mistakes give 94.5 * 6 / 10 = 56.7. Anything at or below zero becomes 0.
        score = (int)((turn * 20 - (double)dateDifference / 1000 - number_mistakes * 5) * (double)6 / turn * 10) / (double)10; if(score <= 0){ score = 0; }
        txt_show_score.setText(String.valueOf(score));

        SharedPreferences best_score_each_level = getSharedPreferences("best_scoreP", MODE_PRIVATE);
        SharedPreferences.Editor editor = best_score_each_level.edit();
        String str_number_level = String.valueOf(level);
        String str_best_score = best_score_each_level.getString(str_number_level, "");
        // An empty string means no best score yet, so old_best_score stays 0.
        if(!str_best_score.equals("")){ old_best_score = Double.parseDouble(str_best_score); }
        // Only a strictly higher score replaces the stored best, so a first score of 0 is never
        // stored.
        if(score > old_best_score){ editor.putString(str_number_level, String.valueOf(score)); }

        String plays_key = "played_times" + level;
        // The play count is stored as a string and starts from "0".
        played_times = Integer.parseInt(best_score_each_level.getString(plays_key, "0"));
        // A recreated screen counts nothing again.
        if(savedInstanceState == null) ++played_times;
        // commit writes synchronously, so the best score read back below already includes any new
        // value.
        editor.putString(plays_key, String.valueOf(played_times)); editor.commit();

        TextView txt_show_best_score = (TextView)findViewById(R.id.txt_best_score_p);
        // Shows the stored best, which is the new score when it beat the old one, or empty text
        // when no best score has been stored.
        txt_show_best_score.setText(best_score_each_level.getString(str_number_level, ""));
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        soundPool.release();
    }

    /**
     * The button is disabled for two seconds so repeated taps do not open the link several times.
     */
    public void btn_tweet_pr_score_onClick(View v){
        v.setEnabled(false);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 2000);

        TweetText tw = new TweetText(getResources());
        // TweetText builds the link from the score, the previous best, the play count, the
        // mistakes, the time and the level name, and ACTION_VIEW opens it in another app.
        String url = tw.get_tweet_practice(score, old_best_score, played_times, number_mistakes, str_time, str_level);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    /**
     * count blocks this button and the again button after the first tap.
     */
    public void btn_back_Choose_mode_onClick4(View v){
        if(count== 0) {
            count += 1;
            soundPool.play(sound_cancel, 1.8f, 1.8f, 1, 0, 1);
            Intent intent2 = new Intent(this, Choose_mode.class);
            startActivity(intent2);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * Returns to level selection with the same level preselected.
     */
    public void btn_again_onClick2(View v){
        if(count== 0) {
            count += 1;
            soundPool.play(sound_correct, 0.6f, 0.6f, 1, 0, 1);
            Intent intent2 = new Intent(this, Practice_choose.class);
            intent2.putExtra("level_send", level);
            startActivity(intent2);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

}
