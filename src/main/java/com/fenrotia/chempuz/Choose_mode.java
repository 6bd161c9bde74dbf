/*
 * Menu screen that opens the puzzle, collection or practice screen, or an external store page.
 * Each of the three navigation handlers plays a tap, dims its own button, starts the next screen
 * with a fade and finishes this one. The shared count field lets only the first of those taps act.
 * The sound pool lives from onCreate to onDestroy, and the back key is swallowed.
 */
package com.fenrotia.chempuz;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Choose_mode extends AppCompatActivity {
    /**
     * Shared by the three navigation handlers. The first one sets it to 1 and nothing resets it,
     * so a second tap during the fade-out cannot start another screen.
     */
    int count = 0;
    SoundPool soundPool;
    int sound_tap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_choose);

        // One stream is enough for the single tap sound. The next line makes the volume keys
        // adjust the music stream it plays on while this screen is shown.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        sound_tap = soundPool.load(this,R.raw.tap,1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    /**以下メニュー画面に移る*/
    public void btn_to_MainActivity_turn_onClick(View v){
        if(count == 0){
            count++;
            soundPool.play(sound_tap, 0.8f, 0.8f, 1, 0, 1.0f);
            Button button_menu=(Button)findViewById(R.id.btn_puzzle);
            // Tap feedback before the screen changes: the pressed button gets the pressed
            // background and translucent black text.
            button_menu.setBackground(getResources().getDrawable(R.drawable.btn_home_screen_t));
            button_menu.setTextColor(0x88000000);
            Intent intent = new Intent(this, MainActivity_turn.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            //前画面のフェイドアウト終了.
            finish();
        }
    }

    public void btn_to_Collection_onClick(View v){
        if(count == 0){
            count++;
            soundPool.play(sound_tap, 0.8f, 0.8f, 1, 0, 1.0f);
            Button button_menu=(Button)findViewById(R.id.btn_collection);
            button_menu.setBackground(getResources().getDrawable(R.drawable.btn_home_screen_t));
            button_menu.setTextColor(0x88000000);
            Intent intent = new Intent(this, Collection.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    public void btn_to_Practice_choose_onClick(View v){
        if(count == 0){
            count++;
            soundPool.play(sound_tap, 0.8f, 0.8f, 1, 0, 1.0f);
            Button button_menu=(Button)findViewById(R.id.btn_practice);
            button_menu.setBackground(getResources().getDrawable(R.drawable.btn_home_screen_t));
            button_menu.setTextColor(0x88000000);
            Intent intent = new Intent(this, Practice_choose.class);
            startActivity(intent);
            //ここで画面on
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            //前画面のフェイドアウト終了.
            finish();
        }
    }

    /**以下他アプリレビューの遷移画面*/
    public void btn_to_PR_onClick(View v){
        // Not guarded by count and does not finish this screen, so the menu is still here after
        // the viewer is closed.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")
        );
        startActivity(intent);
    }

    /**以下戻るボタンをブロックする部分*/
    @Override
    public void onBackPressed() {
        //何もしてはいけない
    }
}
