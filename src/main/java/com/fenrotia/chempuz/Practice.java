/*
 * Runs one practice round in which the player taps grid circles to build a part sequence of up to
 * ten parts and then confirms it against the current question. The confirmed sequence becomes a
 * substance number, and the answer is judged right when that substance's name equals the
 * question's name. Shared state drives everything: trajectory holds the taps and their count, turn
 * indexes the question list, and number_mistakes and dateS feed the result screen.
 * onWindowFocusChanged must measure the grid before taps can be mapped to circles. Each wrong
 * answer bumps a per-question counter in the "practice_error" preferences, and the same
 * preferences are handed to Sequence when the question list is built.
 */
package com.fenrotia.chempuz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;

public class Practice extends AppCompatActivity {

    SoundPool soundPool;
    int sound_cancel, sound_advance, sound_retreat, sound_correct;
    /**
     * circle_position holds the cell width, the row height and the grid's x and y offsets, in that
     * order. onWindowFocusChanged fills it and judge.Circle reads it, so it stays all zero until
     * the window first gets focus.
     */
    int[] indexes_for_question, circle_position = new int[4];
    ImageView[] img_list = new ImageView[10];
    Drawable[] draw_list = new Drawable[16];
    TextView[] txt_list = new TextView[9];
    /**
     * Slots 0 to 9 hold the tapped circle indexes in tap order, and slot 36 holds how many are
     * filled. The cap of ten in onTouchEvent keeps every other slot unused.
     */
    int[] trajectory = new int[37];
    int turn = 0;
    int level;
    int number_mistakes = 0;
    /**
     * Set when the activity object is built, so the reported time runs from screen creation to the
     * last correct answer.
     */
    Date dateS = new Date();
    /**
     * Becomes nonzero on the first navigation away, so a second tap during the fade cannot start
     * another activity.
     */
    int move_to_another = 0;
    Judge judge = new Judge();
    private InterstitialAd mInterstitialAd;
    Translate translate = new Translate();
    Substance substance = new Substance();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice);

        img_list[ 0] = (ImageView) findViewById(R.id.img_stock0);
        img_list[ 1] = (ImageView) findViewById(R.id.img_stock1);
        img_list[ 2] = (ImageView) findViewById(R.id.img_stock2);
        img_list[ 3] = (ImageView) findViewById(R.id.img_stock3);
        img_list[ 4] = (ImageView) findViewById(R.id.img_stock4);
        img_list[ 5] = (ImageView) findViewById(R.id.img_stock5);
        img_list[ 6] = (ImageView) findViewById(R.id.img_stock6);
        img_list[ 7] = (ImageView) findViewById(R.id.img_stock7);
        img_list[ 8] = (ImageView) findViewById(R.id.img_stock8);
        img_list[ 9] = (ImageView) findViewById(R.id.img_stock9);

        draw_list[ 0] = getResources().getDrawable(R.drawable.part0);
        draw_list[ 1] = getResources().getDrawable(R.drawable.part1);
        draw_list[ 2] = getResources().getDrawable(R.drawable.part2);
        draw_list[ 3] = getResources().getDrawable(R.drawable.part3);
        draw_list[ 4] = getResources().getDrawable(R.drawable.part4);
        draw_list[ 5] = getResources().getDrawable(R.drawable.part5);
        draw_list[ 6] = getResources().getDrawable(R.drawable.part6);
        draw_list[ 7] = getResources().getDrawable(R.drawable.part7);
        draw_list[ 8] = getResources().getDrawable(R.drawable.part8);
        draw_list[ 9] = getResources().getDrawable(R.drawable.part9);
        draw_list[10] = getResources().getDrawable(R.drawable.part10);
        draw_list[11] = getResources().getDrawable(R.drawable.part11);
        draw_list[12] = getResources().getDrawable(R.drawable.part12);
        draw_list[13] = getResources().getDrawable(R.drawable.part13);
        draw_list[14] = getResources().getDrawable(R.drawable.part14);
        draw_list[15] = getResources().getDrawable(R.drawable.part15);

        txt_list[0] = (TextView) findViewById(R.id.txt_h_formula1);
        txt_list[1] = (TextView) findViewById(R.id.txt_h_formula2);
        txt_list[2] = (TextView) findViewById(R.id.txt_h_formula3);
        txt_list[3] = (TextView) findViewById(R.id.txt_h_formula4);
        txt_list[4] = (TextView) findViewById(R.id.txt_h_formula5);
        txt_list[5] = (TextView) findViewById(R.id.txt_h_formula6);
        txt_list[6] = (TextView) findViewById(R.id.txt_h_formula7);
        txt_list[7] = (TextView) findViewById(R.id.txt_h_formula8);
        txt_list[8] = (TextView) findViewById(R.id.txt_h_formula9);

        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        sound_cancel = soundPool.load(this, R.raw.cancel2, 1);
        sound_advance = soundPool.load(this, R.raw.tap, 1);
        sound_retreat = soundPool.load(this, R.raw.poka02, 1);
        sound_correct = soundPool.load(this, R.raw.poka03, 1);

        // The tap count starts at zero, meaning an empty answer.
        trajectory[36] = 0;

        Intent intent = getIntent();
        level = intent.getIntExtra("level_send", 0);
        Sequence sequence = new Sequence();
        // The error preferences passed here are the same file the wrong-answer branch writes, so
        // past mistakes are available when the question order is built.
        indexes_for_question = sequence.make_sequence_for_each_level(level, getSharedPreferences("practice_error", MODE_PRIVATE));
        ((TextView)findViewById(R.id.txt_substance_question)).setText(new Substance().get_name(indexes_for_question[turn]));

        // The ad SDK is initialised before the banner request, and the completion callback does
        // nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        soundPool.release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus change, gained or lost, so the values are measured again each
        // time. The grid origin is the linear layout's position plus the table's position inside
        // it.
        circle_position[0] = findViewById(R.id.relative_layout_img_p0).getWidth();
        circle_position[1] = findViewById(R.id.tbl_row_0).getHeight();
        LinearLayout LAYOUT = (LinearLayout)findViewById(R.id.linear_layout_practice);
        TableLayout GAME = (TableLayout)findViewById(R.id.tbl_layout_practice);
        circle_position[2] = (int)(LAYOUT.getX() + GAME.getX());
        circle_position[3] = (int)(LAYOUT.getY() + GAME.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press counts, so a drag cannot add several parts.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            int circle = judge.Circle((int)event.getX(), (int)event.getY(), circle_position);
            // Circle returns -1 for a miss. Indexes above 15 have no drawable in draw_list, and
            // ten taps fill every img_list slot. Example: with two taps stored, tapping circle 7
            // sets the count to 3 and trajectory[2] to 7, and img_list[2] shows part7.
            if((-1 != circle) && (circle <= 15) && (trajectory[36] < 10)){
                soundPool.play(sound_advance, 1, 1, 1, 0, 1);
                trajectory[36] += 1;
                trajectory[trajectory[36] - 1] = circle;
                img_list[trajectory[36] - 1].setImageDrawable(draw_list[circle]);
            }
        }
        // Returning false reports the event as not consumed.
        return false;
    }

    public void btn_del_parts(View v){
        // Removes only the last tap. Example: a count of 3 drops to 2, and slot 2 is zeroed and
        // its image cleared.
        if(trajectory[36] >= 1){
            soundPool.play(sound_retreat, 1, 1, 1, 0, 1);
            trajectory[36] -= 1;
            trajectory[trajectory[36]] = 0;
            img_list[trajectory[36]].setImageDrawable(getResources().getDrawable(R.drawable.transparent_circle));
        }
    }


    public void btn_confirm_parts(View v){
        // An empty answer is ignored without a sound or a mistake.
        if(trajectory[36] < 1){
            return;
        }

        // compare questions with answer submitted
        int[] indexes_for_answer = new int[trajectory[36]];
        // Copies just the filled slots, so the array length equals the number of taps.
        for(int i = 0; i < trajectory[36]; i++){
            indexes_for_answer[i] = trajectory[i];
        }
        // The answer is compared by substance name, so any part sequence that maps to a substance
        // with the question's name counts as correct.
        int number_of_answer = translate.indexes_to_substance_number(indexes_for_answer);

        // if correct
        if(substance.get_name(number_of_answer).equals(substance.get_name(indexes_for_question[turn]))){
            soundPool.play(sound_correct, 0.6f, 0.6f, 1, 0, 1);
            turn += 1;
            // The question just answered was the last one.
            if(indexes_for_question.length == turn){
                if(move_to_another == 0){
                    move_to_another += 1;
                    Date dateF = new Date();
                    // Elapsed milliseconds since dateS, which the result screen turns into m:ss
                    // and uses in the score.
                    long dateDifference = dateF.getTime() - dateS.getTime();
                    Intent intent = new Intent(this, Practice_time_confirm.class);
                    intent.putExtra("number_mistakes", number_mistakes);
                    intent.putExtra("dateDif", dateDifference);
                    intent.putExtra("turn", turn);
                    intent.putExtra("level", level);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Shows the interstitial only if one was loaded earlier in the round. This
                    // happens after the result screen is started and before this one finishes.
                    showAd();
                    finish();
                }
                return;
            }

            // if preparing inter ad
            if(turn == Math.min(indexes_for_question.length - 5, 5)){
                load_interstitial_ad();
            }

            // Clears all ten answer slots, then shows the next question and removes the formula
            // and structure hint left by any earlier wrong answer.
            for(int i = 0; i < 10; i++){
                img_list[i].setImageDrawable(getResources().getDrawable(R.drawable.transparent_circle));
            }
            ((TextView)findViewById(R.id.txt_substance_question)).setText(substance.get_name(indexes_for_question[turn]));
            trajectory[36] = 0;
            for(int i = 0; i < txt_list.length; i++){
                txt_list[i].setText("");
            }
            ((ImageView)findViewById(R.id.img_structure_formula_p)).setImageDrawable(getResources().getDrawable(R.drawable.transparent_circle));
        }

        // if wrong
        else{
            // turn is not advanced, so the same question stays and the player must build it again.
            soundPool.play(sound_cancel, 1.8f, 1.8f, 1, 0, 1);
            number_mistakes += 1;
            for(int i = 0; i < 10; i++){
                img_list[i].setImageDrawable(getResources().getDrawable(R.drawable.transparent_circle));
            }
            // Resets the tap count so the next answer starts empty.
            trajectory[36] = 0;

            // show the answer
            String[] chemical_formula_list = substance.get_chemical_formula_list(indexes_for_question[turn]);
            // Each formula line goes into its own hint TextView, which assumes the list has at
            // most nine entries, the size of txt_list.
            for(int i = 0; i < chemical_formula_list.length; i++){
                txt_list[i].setText(chemical_formula_list[i]);
            }
            Resources resources = getResources();
            Substance substance = new Substance();
            Drawable drawable = substance.translate_substance_number_to_drawable(indexes_for_question[turn], resources);
            ((ImageView)findViewById(R.id.img_structure_formula_p)).setImageDrawable(drawable);

            // add to wrong_questions_list in preference
            SharedPreferences wrong_questions_list = getSharedPreferences("practice_error", MODE_PRIVATE);
            SharedPreferences.Editor editor = wrong_questions_list.edit();
            String str_index = String.valueOf(indexes_for_question[turn]);
            int times_of_wrong_answer = wrong_questions_list.getInt(str_index, 0);
            editor.putInt(str_index, times_of_wrong_answer + 1);
            // apply writes asynchronously and does not block the UI.
            editor.apply();
        }
    }

    /**
     * Returns to level selection with this round's level preselected.
     */
    public void btn_back_Practice_choose_onClick(View v){
        if(move_to_another == 0){
            move_to_another += 1;
            soundPool.play(sound_cancel, 1.8f, 1.8f, 1, 0, 1);
            Intent intent = new Intent(this, Practice_choose.class);
            intent.putExtra("level_send", level);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * The system back key does nothing here, so the round can only be left through the on-screen
     * back button or by finishing it.
     */
    @Override
    public void onBackPressed(){
        return;
    }

    /**
     * A load is attempted with probability one in three. The callback either stores the ad for
     * showAd or clears it when loading fails.
     */
    public void load_interstitial_ad(){
        AdRequest adRequest = new AdRequest.Builder().build();
        if((int)(Math.random() * 3) == 0) {
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    mInterstitialAd = null;
                }
            });
        }
    }

    /**
     * Shows the ad only if the load callback has already stored one.
     */
    public void showAd(){
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }

}
