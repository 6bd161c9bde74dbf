/*
 * Shows the end-of-game result: it reads the score and the found substance numbers from the
 * launching Intent, compares the score with the best score kept in the "best_score" preferences,
 * saves it when higher, and lists the names of the found substances. Its buttons either open a
 * share page built by TweetText from the score and the previous best, or leave for Choose_mode or
 * MainActivity_turn. A shared counter lets only the first of those two leave taps act.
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

//スコアを表示しツイートボタンを表示させる
public class Score_confirm extends AppCompatActivity {
    SoundPool soundPool;
    int sound_cancel;
    int sound_correct;
    //得点
    double score = 0.0;
    /**
     * Best score as it stood before this result. It stays 0 when none is saved, and it is this
     * older value, not the updated one, that goes into the share text.
     */
    double old_best_score = 0;

    /**
     * Counts leave taps. Both leave buttons act only while it is 0, so a quick second tap cannot
     * start a second activity.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_score);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //サウンドプールの作成
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        sound_cancel = soundPool.load(this, R.raw.cancel2, 1);
        sound_correct = soundPool.load(this, R.raw.poka03, 1);

        Intent intent = getIntent();
        score = intent.getDoubleExtra("score", 0.0);
        int[] substance_numbers = intent.getIntArrayExtra("substance_numbers");
        SharedPreferences preference = getSharedPreferences("best_score", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        String str_score = preference.getString("best_score", "");// キーbest_scoreの値を取得、取得できない場合は空文字を取得
        // The best score is stored as a string. An empty string means nothing is saved yet, so
        // parsing is skipped and old_best_score keeps 0.
        if(!str_score.equals("")) old_best_score = Double.parseDouble(str_score);
        // ベストスコア更新の場合、ベストスコアに追加
        if(score > old_best_score) editor.putString("best_score", String.valueOf(score));
        // commit writes synchronously, so the read for txt_best_score below already sees the new
        // best. Example: a score of 12.0 over a saved "8.0" shows 12.0 in both fields.
        editor.commit();

        TextView txt_final_score = findViewById(R.id.txt_final_score);
        txt_final_score.setText(String.valueOf(score));
        TextView txt_best_score = findViewById(R.id.txt_best_score);
        txt_best_score.setText(preference.getString("best_score", ""));

        Substance substance = new Substance();
        String str_name_of_compounds = "";
        // One name per line, in the order the numbers arrived.
        for(int i=0; i<substance_numbers.length; i++) {
            str_name_of_compounds += substance.get_name(substance_numbers[i]) + "\n";
        }
        TextView txt_compound_found_in_game = findViewById(R.id.txt_compound_found_in_game);
        txt_compound_found_in_game.setText(str_name_of_compounds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    //ツイートボタンを押したときに呼び出される
    public void btn_tweet_pz_score_onClick(View view){
        //ボタンのタッチを無効化
        view.setEnabled(false);
        //ボタンのタッチを2秒後にまた有効化
        Handler handler = new Handler();
        // Re-enables the button after 2000 ms, so repeated taps within that time cannot open
        // several share pages.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 2000);
        TweetText tweetText = new TweetText(getResources());
        String str_encoded_url = tweetText.get_tweet_puzzle(score, old_best_score);
        Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(str_encoded_url));//ブラウザで開く
        startActivity(tweetIntent);
    }
    //ホームに戻る
    public void btn_to_Choose_mode_onClick(View view){
        if(count==0) {
            count ++;
            soundPool.play(sound_cancel,1.8f,1.8f,1,0,1);
            Intent intent = new Intent(this, Choose_mode.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }
    //もう一度遊ぶ
    public void btn_again_onClick(View view){
        if(count==0) {
            count++;
            soundPool.play(sound_correct,0.6f,0.6f,1,0,1);
            Intent intent = new Intent(this, MainActivity_turn.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }
    //バックキーを無効化
    @Override
    public void onBackPressed() {
    }
}
