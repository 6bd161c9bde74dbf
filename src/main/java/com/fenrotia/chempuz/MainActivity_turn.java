/*
 * Runs a twenty-turn puzzle round on a six-by-six board of piece images: the player drags across
 * pieces, and a path that Translate maps to a substance adds that substance's molecular weight to
 * the score and replaces the traced pieces with new ones. onCreate loads views, drawables, sounds,
 * the saved difficulty and the starting layout, then fades the board in and unlocks input through
 * the count flag once the last cell's animation ends. onWindowFocusChanged measures the board
 * geometry that judge.Trajectory uses to map touch coordinates to cells. onTouchEvent shares the
 * trajectory array across down, move and up events, fading traced cells and restoring them on
 * release. Each found substance is marked in the "collection" preferences, and after the twentieth
 * success the score and substance list go to Score_confirm, with an interstitial ad shown if one
 * was loaded at turn ten.
 */
package com.fenrotia.chempuz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;

import game.FieldData;

//変数の宣言
public class MainActivity_turn extends AppCompatActivity {

    //他のクラス
    Judge judge = new Judge();
    Substance substance = new Substance();
    /**
     * Piece type for each of the 36 cells in row-major order (6 × row + column); each value
     * indexes draw_list and draw_list_t directly, so it has to lie in 0..15.
     */
    int[] parts_indexes;	//各パーツに対応するピースを割り振るための配列

    //各変数の宣言
    int[] circle_position = new int[4];	//0：円の直径と同じ長さ、1：盤面スペース縦、2：盤面開始位置の横の長さ、3：盤面開始位置の縦の長さ
    /**
     * Slots 0..35 hold cell indices in the order they were traced and slot 36 holds the path
     * length, so filling the array with zeros empties the path; judge.Trajectory takes the current
     * array and returns the updated one.
     */
    int[] trajectory = new int[37];	//0～35：触ったパーツ、36：触った数
    /**
     * Cell image views in the same row-major order as parts_indexes.
     */
    ImageView[] img_list = new ImageView[36];
    Drawable[] draw_list = new Drawable[16];
    /**
     * Each transparent drawable sits at the same index as its opaque counterpart in draw_list, so
     * a cell is faded or restored by swapping between the two arrays with the same piece type.
     */
    Drawable[] draw_list_t = new Drawable[16];	//透明バージョン
    /**
     * Nine formula slots; a substance's formula list is written into them starting at index 0.
     */
    TextView[] txt_list = new TextView[9];
    /**
     * score is a double because each success adds a molecular weight, and turn counts only
     * successful paths, not rejected ones.
     */
    double score = 0; int turn = 0;	//点数とターン数
    /**
     * One substance number per successful turn: turn n (1..20) writes slot n − 1.
     */
    int[] substance_numbers = new int[20];

    //効果音用変数
    SoundPool soundPool;
    /**
     * Sample IDs returned by soundPool.load, played from onTouchEvent and the back button.
     */
    int sound_cancel, sound_advance, sound_retreat, sound_correct;

    //難易度変数
    boolean is_beginner = true;

    //連打防止用変数
    int count = 1;

    //インターステイシャル広告用変数
    private InterstitialAd mInterstitialAd;

    //画面遷移時に呼ばれるメソッド
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.turn_activity_main);

        //広告SDKの初期化とバナー広告の読み込み
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //リストの初期化と初期のパーツ配置を取得
        FieldData list = new FieldData(true);
        // A new int array is already zero; this keeps trajectory[36] at 0 so the first touch
        // starts from an empty path.
        Arrays.fill(trajectory, 0);
        // Starting piece type for every cell of the board.
        parts_indexes = list.createParts();

        //image viewをimg_list配列に入れる
        img_list[0] = (ImageView) findViewById(R.id.img0); img_list[1] = (ImageView) findViewById(R.id.img1);
        img_list[2] = (ImageView) findViewById(R.id.img2); img_list[3] = (ImageView) findViewById(R.id.img3);
        img_list[4] = (ImageView) findViewById(R.id.img4); img_list[5] = (ImageView) findViewById(R.id.img5);
        img_list[6] = (ImageView) findViewById(R.id.img6); img_list[7] = (ImageView) findViewById(R.id.img7);
        img_list[8] = (ImageView) findViewById(R.id.img8); img_list[9] = (ImageView) findViewById(R.id.img9);
        img_list[10] = (ImageView) findViewById(R.id.img10); img_list[11] = (ImageView) findViewById(R.id.img11);
        img_list[12] = (ImageView) findViewById(R.id.img12); img_list[13] = (ImageView) findViewById(R.id.img13);
        img_list[14] = (ImageView) findViewById(R.id.img14); img_list[15] = (ImageView) findViewById(R.id.img15);
        img_list[16] = (ImageView) findViewById(R.id.img16); img_list[17] = (ImageView) findViewById(R.id.img17);
        img_list[18] = (ImageView) findViewById(R.id.img18); img_list[19] = (ImageView) findViewById(R.id.img19);
        img_list[20] = (ImageView) findViewById(R.id.img20); img_list[21] = (ImageView) findViewById(R.id.img21);
        img_list[22] = (ImageView) findViewById(R.id.img22); img_list[23] = (ImageView) findViewById(R.id.img23);
        img_list[24] = (ImageView) findViewById(R.id.img24); img_list[25] = (ImageView) findViewById(R.id.img25);
        img_list[26] = (ImageView) findViewById(R.id.img26); img_list[27] = (ImageView) findViewById(R.id.img27);
        img_list[28] = (ImageView) findViewById(R.id.img28); img_list[29] = (ImageView) findViewById(R.id.img29);
        img_list[30] = (ImageView) findViewById(R.id.img30); img_list[31] = (ImageView) findViewById(R.id.img31);
        img_list[32] = (ImageView) findViewById(R.id.img32); img_list[33] = (ImageView) findViewById(R.id.img33);
        img_list[34] = (ImageView) findViewById(R.id.img34); img_list[35] = (ImageView) findViewById(R.id.img35);

        //imageをdraw_list配列に入れる
        draw_list[0] = this.getResources().getDrawable(R.drawable.part0);
        draw_list[1] = this.getResources().getDrawable(R.drawable.part1);
        draw_list[2] = this.getResources().getDrawable(R.drawable.part2);
        draw_list[3] = this.getResources().getDrawable(R.drawable.part3);
        draw_list[4] = this.getResources().getDrawable(R.drawable.part4);
        draw_list[5] = this.getResources().getDrawable(R.drawable.part5);
        draw_list[6] = this.getResources().getDrawable(R.drawable.part6);
        draw_list[7] = this.getResources().getDrawable(R.drawable.part7);
        draw_list[8] = this.getResources().getDrawable(R.drawable.part8);
        draw_list[9] = this.getResources().getDrawable(R.drawable.part9);
        draw_list[10] = this.getResources().getDrawable(R.drawable.part10);
        draw_list[11] = this.getResources().getDrawable(R.drawable.part11);
        draw_list[12] = this.getResources().getDrawable(R.drawable.part12);
        draw_list[13] = this.getResources().getDrawable(R.drawable.part13);
        draw_list[14] = this.getResources().getDrawable(R.drawable.part14);
        draw_list[15] = this.getResources().getDrawable(R.drawable.part15);

        //透明なimageをdraw_list_t配列に入れる
        draw_list_t[0] = this.getResources().getDrawable(R.drawable.part0t);
        draw_list_t[1] = this.getResources().getDrawable(R.drawable.part1t);
        draw_list_t[2] = this.getResources().getDrawable(R.drawable.part2t);
        draw_list_t[3] = this.getResources().getDrawable(R.drawable.part3t);
        draw_list_t[4] = this.getResources().getDrawable(R.drawable.part4t);
        draw_list_t[5] = this.getResources().getDrawable(R.drawable.part5t);
        draw_list_t[6] = this.getResources().getDrawable(R.drawable.part6t);
        draw_list_t[7] = this.getResources().getDrawable(R.drawable.part7t);
        draw_list_t[8] = this.getResources().getDrawable(R.drawable.part8t);
        draw_list_t[9] = this.getResources().getDrawable(R.drawable.part9t);
        draw_list_t[10] = this.getResources().getDrawable(R.drawable.part10t);
        draw_list_t[11] = this.getResources().getDrawable(R.drawable.part11t);
        draw_list_t[12] = this.getResources().getDrawable(R.drawable.part12t);
        draw_list_t[13] = this.getResources().getDrawable(R.drawable.part13t);
        draw_list_t[14] = this.getResources().getDrawable(R.drawable.part14t);
        draw_list_t[15] = this.getResources().getDrawable(R.drawable.part15t);

        //TextViewをtxt_list配列に入れる
        txt_list[0] = (TextView) findViewById(R.id.txt_formula1);
        txt_list[1] = (TextView) findViewById(R.id.txt_formula2);
        txt_list[2] = (TextView) findViewById(R.id.txt_formula3);
        txt_list[3] = (TextView) findViewById(R.id.txt_formula4);
        txt_list[4] = (TextView) findViewById(R.id.txt_formula5);
        txt_list[5] = (TextView) findViewById(R.id.txt_formula6);
        txt_list[6] = (TextView) findViewById(R.id.txt_formula7);
        txt_list[7] = (TextView) findViewById(R.id.txt_formula8);
        txt_list[8] = (TextView) findViewById(R.id.txt_formula9);

        //セーブデータの読み込み
        SharedPreferences savedata = getSharedPreferences("collection", MODE_PRIVATE);
        // Read from the same "collection" file in which found substances are later marked; the
        // value is passed to Translate when a path is checked.
        is_beginner = savedata.getBoolean("is_beginner", true);

        //効果音を出力するためのおまじない
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // The pool allows up to four sounds at once on the music stream, and this makes the device
        // volume keys control that stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //効果音の読み込み
        sound_cancel = soundPool.load(this, R.raw.cancel2, 1);
        sound_advance = soundPool.load(this, R.raw.tap, 1);
        sound_retreat = soundPool.load(this,R.raw.poka02,1);
        sound_correct = soundPool.load(this,R.raw.poka03,1);


        //ランダムなピースを出すとともにアニメーションを行う（タテとヨコ2重ループ）
        for (int i=0;i<6;i++) {  //タテループ
            for (int j=0;j<6;j++) {  //ヨコループ
                //ピース出現
                img_list[6 * i + j].setImageDrawable(draw_list[parts_indexes[6 * i + j]]);

                //アニメーション作成
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(500);
                animation.setFillAfter(true);
                // Cells appear 80 ms apart in row-major order, so cell 35 starts at 2800 ms and
                // ends at 3300 ms, later than any other cell.
                animation.setStartOffset(80 * (6 * i + j));

                //アニメーション終了を検知し、各種操作の受付を許可する
                if (i == 5 & j == 5) {
                    // Only the last cell's animation gets a listener because it ends after all the
                    // others; until then count stays 1 and touches and the back button are
                    // ignored.
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Unlocks input; count is checked in onTouchEvent and
                            // btn_back_Choose_mode_onClick2.
                            count = 0;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                img_list[6 * i + j].startAnimation(animation);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded samples when the activity is destroyed.
        soundPool.release();
    }

    //レイアウト完成後に呼ばれるメソッド
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change after layout, when view sizes and positions are available;
        // until it runs, circle_position stays all zeros.
        super.onWindowFocusChanged(hasFocus);

        //画像の直径を取得
        View layout_0 = findViewById(R.id.relative_layout_img0);
        // Width of the first cell's container, used as the cell diameter.
        circle_position[0] = layout_0.getWidth();

        //盤面の縦の長さを取得
        View row = findViewById(R.id.table_row_0);
        circle_position[1] = row.getHeight();

        //盤面の開始位置を取得
        float table_x = 0, table_y = 0;
        LinearLayout linear_layout = (LinearLayout) findViewById(R.id.linear_layout_puzzle);
        TableLayout table_layout = (TableLayout) findViewById(R.id.table_layout_puzzle);
        // The table's position is relative to its parent layout, so adding both offsets gives the
        // board origin stored in circle_position[2] and [3] for judge.Trajectory.
        table_x += linear_layout.getX();
        table_x += table_layout.getX();
        table_y += linear_layout.getY();
        table_y += table_layout.getY();
        circle_position[2] = (int)table_x;
        circle_position[3] = (int)table_y;
    }

    //タッチした場所に対応するイベントが呼ばれるメソッド
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // count is 1 until the opening animation ends and again after the back button is pressed,
        // so no touch is handled in those periods.
        if(count==0) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:  //押したとき

                    //触れているパーツを更新
                    trajectory = judge.Trajectory(event.getX(), event.getY(), circle_position, trajectory);

                    //もし１つも触れていなかったらすぐに終了
                    if (trajectory[36] == 0)
                        return false;

                    // A press plays the advance sound at half volume, while growth during a move
                    // plays it at full volume.
                    soundPool.play(sound_advance, 0.5f, 0.5f, 1, 0, 1.0f);
                    //変更したパーツを配列の要素順に薄くする
                    for (int i = 0; i < trajectory[36]; i++) {
                        // Fades each cell on the path by swapping in its transparent drawable.
                        img_list[trajectory[i]].setImageDrawable(draw_list_t[parts_indexes[trajectory[i]]]);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:  //動かした時

                    //前回触れていたパーツを戻す
                    int previous_length = trajectory[36];
                    // Only the most recent cell is restored before the path is recomputed; any
                    // cell still on the path is faded again by the loop below. An empty path has
                    // nothing to restore.
                    if (previous_length != 0) {
                        img_list[trajectory[previous_length - 1]].setImageDrawable(draw_list[parts_indexes[trajectory[previous_length - 1]]]);
                    }
                    //触れているパーツを更新
                    trajectory = judge.Trajectory(event.getX(), event.getY(), circle_position, trajectory);

                    // Comparing the lengths before and after picks the sound: a path going from 3
                    // to 4 cells plays advance, from 4 to 3 plays retreat, and an unchanged length
                    // plays nothing.
                    if (previous_length < trajectory[36]) {
                        soundPool.play(sound_advance, 1.0f, 1.0f, 1, 0, 1.0f);
                    } else if (previous_length > trajectory[36]) {
                        soundPool.play(sound_retreat, 1.0f, 1.0f, 1, 0, 1.0f);
                    }

                    //変更したパーツを配列の要素順に薄くする
                    for (int i = 0; i < trajectory[36]; i++) {
                        img_list[trajectory[i]].setImageDrawable(draw_list_t[parts_indexes[trajectory[i]]]);
                    }

                    break;
                case MotionEvent.ACTION_UP:  //離したとき

                    //触れていたパーツを更新
                    trajectory = judge.Trajectory(event.getX(), event.getY(), circle_position, trajectory);

                    //もしパーツに触れていなかったら終了
                    if (trajectory[36] == 0)
                        return false;

                    //変更したパーツを配列の要素順に戻す
                    for (int i = 0; i < trajectory[36]; i++) {
                        // Every traced cell is made opaque again before the check, so a rejected
                        // path leaves the board looking as before.
                        img_list[trajectory[i]].setImageDrawable(draw_list[parts_indexes[trajectory[i]]]);
                    }

                    //パーツ番号を取得し物質名に関する処理を行う
                    Translate translate = new Translate(is_beginner);
                    // indexes holds the piece types along the path; substance_number is -1 when
                    // they match no substance.
                    int[] indexes = translate.trajectory_to_indexes(trajectory,parts_indexes);
                    int substance_number = translate.indexes_to_substance_number(indexes);

                    //もし該当する物質がないならすぐに終了
                    if (substance_number == -1) {
                        soundPool.play(sound_cancel, 1.8f, 1.8f, 1, 0, 1.0f);
                        if (turn == 20) {
                            Intent intent = new Intent(MainActivity_turn.this, Score_confirm.class);
                            intent.putExtra("score", score);                    //スコアデータを送る
                            intent.putExtra("substance_numbers", substance_numbers);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            showAd();
                            finish();

                            break;
                        } else {
                            //リストを初期化し終了
                            // Cleared, so the next stroke starts from a fresh trajectory.
                            Arrays.fill(trajectory, 0);
                            return false;
                        }
                    }

                    //正解の効果音を鳴らす
                    soundPool.play(sound_correct, 0.6f, 0.6f, 1, 0, 1.0f);

                    //ターン数を増やし残りターン数を表示
                    turn++;
                    // turn counts successes only, so after the 7th found substance the view shows
                    // 13.
                    TextView txt_remain_turn = (TextView) findViewById(R.id.txt_remain_turn);
                    txt_remain_turn.setText(String.valueOf(20 - turn));

                    //物質番号を記録しこれまで作った物質一覧画面に記録
                    substance_numbers[turn - 1] = substance_number;
                    TextView txt_substance_name = (TextView) findViewById(R.id.txt_substance_name);
                    txt_substance_name.setText(substance.get_name(substance_number));
                    SharedPreferences savedata = getSharedPreferences("collection", MODE_PRIVATE);
                    SharedPreferences.Editor editor = savedata.edit();
                    // Marks the substance as collected with its number as the key; finding it
                    // again rewrites the same value, and apply saves without blocking.
                    editor.putInt(String.valueOf(substance_number), 1);
                    editor.apply();

                    //化学式表示
                    String[] chemical_formula_list = substance.get_chemical_formula_list(substance_number);

                    //一度化学式を全部空白にする
                    for (int i = 0; i < txt_list.length; i++) {
                        // Clearing first stops lines from a longer previous formula from staying
                        // on screen.
                        txt_list[i].setText("");
                    }
                    //化学式を表示する
                    for (int i = 0; i < chemical_formula_list.length; i++) {
                        // Relies on the formula list having at most nine entries, one per text
                        // view.
                        txt_list[i].setText(chemical_formula_list[i]);
                    }

                    //得点表示
                    score += substance.get_molecular_weight(substance_number);
                    TextView txt_score = (TextView) findViewById(R.id.txt_score);
                    // String.valueOf on the double shows a decimal form, so a substance of weight
                    // 18 as the first find shows 18.0.
                    txt_score.setText(String.valueOf(score));

                    //触れたパーツを新しいパーツに変更
                    FieldData list = new FieldData(true);
                    // Draws one new piece type per traced piece, using indexes.length as the path
                    // length, so a three-cell path gets three new pieces written to those cells in
                    // path order.
                    int[] changed_indexes = list.shuffleParts(indexes.length);
                    for (int i = 0; i < indexes.length; i++) {
                        img_list[trajectory[i]].setImageDrawable(draw_list[changed_indexes[i]]);
                        // parts_indexes changes along with the image so later paths are read
                        // against the new pieces.
                        parts_indexes[trajectory[i]] = changed_indexes[i];
                    }

                    //10ターン目でインタースティシャル広告をロードする
                    if (turn == 10) {
                        // Loading at turn ten leaves the remaining turns for the ad to arrive
                        // before showAd runs at turn twenty.
                        load_interstitial_ad();
                    }

                    //20ターン目なら結果画面に移動
                    if (turn == 20) {
                        // The result screen receives the total score and all 20 substance numbers.
                        Intent intent = new Intent(MainActivity_turn.this, Score_confirm.class);
                        intent.putExtra("score", score);                    //スコアデータを送る
                        intent.putExtra("substance_numbers", substance_numbers);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        // showAd runs after the next activity starts and shows nothing if the
                        // turn-ten load was skipped or has not delivered an ad.
                        showAd();
                        finish();

                        break;
                    }

                    //リストを初期化
                    Arrays.fill(trajectory, 0);

                    break;
            }
            // Handled events also return false, so the activity never reports a touch as consumed.
            return false;
        }
        return false;
    }


    //モード選択に戻るボタンを押したときに呼ばれるメソッド
    public void btn_back_Choose_mode_onClick2(View view) {
        if(count==0) {
            // Setting count to 1 blocks a second tap and any further touches while the screen
            // changes.
            count++;
            soundPool.play(sound_cancel, 1.8f, 1.8f, 1, 0, 1.0f);
            Intent intent = new Intent(MainActivity_turn.this, Choose_mode.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    //インターステイシャル広告のロードをするメソッド
    public void load_interstitial_ad() {
        AdRequest adRequest = new AdRequest.Builder().build();

        //3分の1の確率で広告をロード
        if ((int) (Math.random() * 3) == 0) {
            // When the random draw skips this load, mInterstitialAd stays null and showAd does
            // nothing.
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failed load leaves no ad, so showAd skips showing.
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    //インターステイシャル広告を再生するメソッド
    public void showAd() {
        // The load completes asynchronously, so the ad may still be missing when the round ends.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(MainActivity_turn.this);
        }
    }


    //Androidのバックキーを無効化
    @Override
    public void onBackPressed() {

    }

}
