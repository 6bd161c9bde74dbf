/*
 * Level selection screen for practice, with thirteen buttons covering all, levels 1 to 10, others
 * and weak points. Tapping a button runs show_level_p, which shows that level's name, example
 * text, best score and play count from the "best_scoreP" preferences, then moves the highlight.
 * The confirm button starts Practice with the highlighted index, and count blocks further actions
 * once the back button has been used.
 */
package com.fenrotia.chempuz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class Practice_choose extends AppCompatActivity {

    SoundPool soundPool;
    int sound_tap, sound_cancel, sound_correct;
    /**
     * Index, 0 to 12, of the highlighted button. It is also the level sent to Practice.
     */
    int focused_btn = 0;
    /**
     * Becomes nonzero after the back button is used, which then blocks every other action on this
     * screen.
     */
    int count = 0;
    ImageView[] focused_imageViews = new ImageView[13];
    ImageView[] btn_imageViews = new ImageView[13];

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_practice);

        focused_imageViews[ 0] = (ImageView) findViewById(R.id.img_all_focused);
        focused_imageViews[ 1] = (ImageView) findViewById(R.id.img_1_focused);
        focused_imageViews[ 2] = (ImageView) findViewById(R.id.img_2_focused);
        focused_imageViews[ 3] = (ImageView) findViewById(R.id.img_3_focused);
        focused_imageViews[ 4] = (ImageView) findViewById(R.id.img_4_focused);
        focused_imageViews[ 5] = (ImageView) findViewById(R.id.img_5_focused);
        focused_imageViews[ 6] = (ImageView) findViewById(R.id.img_6_focused);
        focused_imageViews[ 7] = (ImageView) findViewById(R.id.img_7_focused);
        focused_imageViews[ 8] = (ImageView) findViewById(R.id.img_8_focused);
        focused_imageViews[ 9] = (ImageView) findViewById(R.id.img_9_focused);
        focused_imageViews[10] = (ImageView) findViewById(R.id.img_10_focused);
        focused_imageViews[11] = (ImageView) findViewById(R.id.img_others_focused);
        focused_imageViews[12] = (ImageView) findViewById(R.id.img_weak_focused);

        btn_imageViews[ 0] = (ImageView) findViewById(R.id.img_all_onP_choose);
        btn_imageViews[ 1] = (ImageView) findViewById(R.id.img_1_onP_choose);
        btn_imageViews[ 2] = (ImageView) findViewById(R.id.img_2_onP_choose);
        btn_imageViews[ 3] = (ImageView) findViewById(R.id.img_3_onP_choose);
        btn_imageViews[ 4] = (ImageView) findViewById(R.id.img_4_onP_choose);
        btn_imageViews[ 5] = (ImageView) findViewById(R.id.img_5_onP_choose);
        btn_imageViews[ 6] = (ImageView) findViewById(R.id.img_6_onP_choose);
        btn_imageViews[ 7] = (ImageView) findViewById(R.id.img_7_onP_choose);
        btn_imageViews[ 8] = (ImageView) findViewById(R.id.img_8_onP_choose);
        btn_imageViews[ 9] = (ImageView) findViewById(R.id.img_9_onP_choose);
        btn_imageViews[10] = (ImageView) findViewById(R.id.img_10_onP_choose);
        btn_imageViews[11] = (ImageView) findViewById(R.id.img_others_onP_choose);
        btn_imageViews[12] = (ImageView) findViewById(R.id.img_weak_onP_choose);
        // Each button carries its own index as a tag, so one kind of listener can pass the right
        // level to show_level_p.
        for(int i = 0; i < btn_imageViews.length; i++){
            btn_imageViews[i].setTag(i);
            btn_imageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_level_p((int)v.getTag());
                }
            });
        }

        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        sound_cancel = soundPool.load(this, R.raw.cancel2, 1);
        sound_tap = soundPool.load(this, R.raw.tap, 1);
        sound_correct = soundPool.load(this, R.raw.poka03, 1);

        Intent intent = getIntent();
        // Preselects the level passed in, for example the one just played when returning from
        // Practice or the result screen.
        focused_btn = intent.getIntExtra("level_send", 0);
        show_level_p(focused_btn);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        soundPool.release();
    }

    public void btn_to_Practice(View v){
        if(count== 0) {
            soundPool.play(sound_correct, 0.6f, 0.6f, 1, 0, 1);
            Intent intent = new Intent(this, Practice.class);
            intent.putExtra("level_send", focused_btn);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    public void show_level_p(int send_index){
        if(count == 0) {
            soundPool.play(sound_tap, 0.8f, 0.8f, 1, 0, 1);
            String english_Or_japanese_best = "Best Score : ";
            String english_Or_japanese_played = "played : ";
            String plural_or_single_time = " times";
            // Outside the Japan locale, three buttons switch to English images and the English
            // labels stay in use. In the Japan locale, the layout's own images are kept and the
            // labels become Japanese.
            if(!Locale.getDefault().equals(Locale.JAPAN)){
                btn_imageViews[ 0].setImageDrawable(getResources().getDrawable(R.drawable.btn_all_en));
                btn_imageViews[11].setImageDrawable(getResources().getDrawable(R.drawable.btn_others_en));
                btn_imageViews[12].setImageDrawable(getResources().getDrawable(R.drawable.btn_weak_points_en));
            }
            else{
                english_Or_japanese_best = "ベストスコア：";
                english_Or_japanese_played = "プレイ回数：";
                plural_or_single_time = "回";
            }
            // Thirteen names, indexed directly by send_index from 0 to 12.
            int[] levels = new int[]{R.string.level0, R.string.level1, R.string.level2, R.string.level3, R.string.level4, R.string.level5, R.string.level6,
                    R.string.level7, R.string.level8, R.string.level9, R.string.level10, R.string.level11, R.string.level12};
            TextView translation = (TextView) findViewById(R.id.txt_show_level_p);
            translation.setText(getResources().getString(levels[send_index]));

            TextView score = (TextView) findViewById(R.id.txt_score_p);
            SharedPreferences best_score_each_level = getSharedPreferences("best_scoreP", MODE_PRIVATE);
            String str_number_level = String.valueOf(send_index);
            // Best scores are stored as strings keyed by the level index, and "---" is shown when
            // no best score has been stored yet.
            score.setText(english_Or_japanese_best + " " + best_score_each_level.getString(str_number_level, "---"));

            TextView plays = (TextView) findViewById(R.id.txt_played_p);
            // The play count is written under "played_times" plus the level index by the result
            // screen, and shows 0 before the first finished round.
            plays.setText(english_Or_japanese_played + best_score_each_level.getString("played_times" + send_index, "0") + plural_or_single_time);

            // Only eleven examples exist, for indexes 1 to 11, hence the offset of one. Example:
            // index 3 reads levels_ex[2], which is level3ex.
            int[] levels_ex = new int[]{R.string.level1ex, R.string.level2ex, R.string.level3ex, R.string.level4ex, R.string.level5ex, R.string.level6ex,
                    R.string.level7ex, R.string.level8ex, R.string.level9ex, R.string.level10ex, R.string.level11ex};
            TextView example = (TextView) findViewById(R.id.txt_show_ex);
            // The all and weak-points choices have no example text.
            if(send_index == 0 || send_index == 12) {
                example.setText("");
            }
            else{
                example.setText(getResources().getString(levels_ex[send_index-1]));
            }

            // Hides the old highlight before focused_btn changes. On the first call both indexes
            // are the same, so that view is hidden and then shown again.
            focused_imageViews[focused_btn].setVisibility(View.INVISIBLE);
            focused_btn = send_index; focused_imageViews[focused_btn].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves for the mode screen. count is set first so other buttons are blocked during the
     * transition.
     */
    public void btn_back_Choose_mode_onClick3(View v){
        if(count== 0) {
            count += 1;
            soundPool.play(sound_cancel, 1.8f, 1.8f, 1, 0, 1);
            Intent intent3 = new Intent(this, Choose_mode.class);
            startActivity(intent3);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        return;
    }

}
