/*
 * Collection screen that lists obtained and still-missing substances, using per-substance counts
 * saved in the "collection" preferences. onCreate walks the substance indexes once and builds one
 * row per distinct entry in an all list. Entries not yet obtained also get a row in an
 * undiscovered list. It then shows an obtained/total counter and loads a banner ad. Two tab
 * buttons swap the visible list. Tapping a row fills a detail popup through btn_to_detail_onClick,
 * and the back button closes that popup before it leaves the screen.
 */
package com.fenrotia.chempuz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class Collection extends AppCompatActivity {
    /**
     * Set to 1 when the back handler leaves for the menu, which blocks a repeated tap. It goes
     * back to 0 when that handler only closed the popup.
     */
    int count = 0;
    SoundPool soundPool;
    int sound_cancel;
    int sound_tap;
    int sound_correct;
    /**
     * Ten formula lines at most; btn_to_detail_onClick writes line k into slot k, so a longer
     * formula list would overrun this array.
     */
    TextView[] txt_list = new TextView[10];//化学式用のtextviewのマルチ変数
    /**
     * Ten structure-part slots in the detail popup, filled in order from the chosen substance's
     * part indexes.
     */
    ImageView[] img_list = new ImageView[10];//マルチ変数
    /**
     * Part images 0 to 15; every index returned by substance_number_to_indexes must fall in this
     * range.
     */
    Drawable[] draw_list = new Drawable[16];
    /**
     * Distinct entries obtained at least once. With every_count it forms the counter text and the
     * shared tweet.
     */
    int substance_count = 0;
    /**
     * Distinct entries, those with check_repetition 0, that the loop in onCreate reached before it
     * ended or broke.
     */
    int every_count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection);

        //xmlとの対応づけ
        txt_list[0] = (TextView)findViewById(R.id.txt_formula1c);
        txt_list[1] = (TextView)findViewById(R.id.txt_formula2c);
        txt_list[2] = (TextView)findViewById(R.id.txt_formula3c);
        txt_list[3] = (TextView)findViewById(R.id.txt_formula4c);
        txt_list[4] = (TextView)findViewById(R.id.txt_formula5c);
        txt_list[5] = (TextView)findViewById(R.id.txt_formula6c);
        txt_list[6] = (TextView)findViewById(R.id.txt_formula7c);
        txt_list[7] = (TextView)findViewById(R.id.txt_formula8c);
        txt_list[8] = (TextView)findViewById(R.id.txt_formula9c);
        txt_list[9] = (TextView)findViewById(R.id.txt_formula10c);
        img_list[0] = (ImageView)findViewById(R.id.img_stock0c);
        img_list[1] = (ImageView)findViewById(R.id.img_stock1c);
        img_list[2] = (ImageView)findViewById(R.id.img_stock2c);
        img_list[3] = (ImageView)findViewById(R.id.img_stock3c);
        img_list[4] = (ImageView)findViewById(R.id.img_stock4c);
        img_list[5] = (ImageView)findViewById(R.id.img_stock5c);
        img_list[6] = (ImageView)findViewById(R.id.img_stock6c);
        img_list[7] = (ImageView)findViewById(R.id.img_stock7c);
        img_list[8] = (ImageView)findViewById(R.id.img_stock8c);
        img_list[9] = (ImageView)findViewById(R.id.img_stock9c);
        draw_list[0] = getResources().getDrawable(R.drawable.part0);
        draw_list[1] = getResources().getDrawable(R.drawable.part1);
        draw_list[2] = getResources().getDrawable(R.drawable.part2);
        draw_list[3] = getResources().getDrawable(R.drawable.part3);
        draw_list[4] = getResources().getDrawable(R.drawable.part4);
        draw_list[5] = getResources().getDrawable(R.drawable.part5);
        draw_list[6] = getResources().getDrawable(R.drawable.part6);
        draw_list[7] = getResources().getDrawable(R.drawable.part7);
        draw_list[8] = getResources().getDrawable(R.drawable.part8);
        draw_list[9] = getResources().getDrawable(R.drawable.part9);
        draw_list[10] = getResources().getDrawable(R.drawable.part10);
        draw_list[11] = getResources().getDrawable(R.drawable.part11);
        draw_list[12] = getResources().getDrawable(R.drawable.part12);
        draw_list[13] = getResources().getDrawable(R.drawable.part13);
        draw_list[14] = getResources().getDrawable(R.drawable.part14);
        draw_list[15] = getResources().getDrawable(R.drawable.part15);

        //音の配置
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC,0);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        sound_cancel = soundPool.load(this,R.raw.cancel2,1);
        sound_tap = soundPool.load(this,R.raw.tap,1);
        sound_correct = soundPool.load(this,R.raw.poka03,1);
        //以下コレクションのTextViewへの格納(その為のSubstanceとTranslateクラスの宣言)
        SharedPreferences pref_collection = getSharedPreferences("collection", MODE_PRIVATE);
        //全物質数を取得する為に、生成してみる
        Substance substance = new Substance();
        Translate translate = new Translate();
        // SUBSTANCE_LEN bounds the loop. EASY_SUBSTANCE_LEN is the first index past the beginner
        // set, and the unlock check runs there.
        int all_substance = translate.SUBSTANCE_LEN;
        int beginner_end_number = translate.EASY_SUBSTANCE_LEN;

        //ここでScrollView直下のLinearLayoutに動的にぼたんを追加していく.
        for(int i = 0; i < all_substance; i++) {//ユーザーがみた物質のみを見せる
            // When the loop reaches the first non-beginner index, a missing beginner entry stops
            // it, so harder substances are neither listed nor counted. Example: 8 beginner entries
            // with 7 obtained shows 7/8 and only beginner rows. Otherwise is_beginner is saved as
            // false and the loop continues.
            if(i == beginner_end_number) {//ユーザーがすべての初級問題をクリアしたかをチェック
                if(every_count != substance_count){
                    break;//物質数のwhile文も終了
                }
                else{
                    SharedPreferences.Editor editor = pref_collection.edit();
                    editor.putBoolean("is_beginner", false);
                    editor.apply();
                }
            }
            LinearLayout linear_layout_all = (LinearLayout) findViewById(R.id.linear_layout_all);
            LinearLayout linear_layout_undiscovered = (LinearLayout) findViewById(R.id.linear_layout_undiscovered);
            View add_view = getLayoutInflater().inflate(R.layout.substance_name_btn_part, null);
            View add_view2 = getLayoutInflater().inflate(R.layout.substance_name_btn_part, null);
            // Only indexes marked 0 get a row. Indexes marked -1 are added into the preceding
            // entry's count below and get no row of their own.
            if(substance.check_repetition(i) == 0){
                every_count++;
                //case等式の初めを0に
                int pre_count = 0;
                // Saved counts are keyed by the index as a decimal string and default to 0 when
                // never saved.
                pre_count += pref_collection.getInt(String.valueOf(i),0);
                //後続の物質が同じ構造の繰り返しのとき、その獲得数も加える

                if(i < all_substance-1 && (substance.check_repetition(i+1) == -1)) {
                    pre_count += pref_collection.getInt(String.valueOf(i + 1),0);
                    if(i < all_substance-2 && (substance.check_repetition(i+2) == -1)){
                        pre_count += pref_collection.getInt(String.valueOf(i + 2),0);
                    }
                }
                // Not obtained: the row goes into both lists with its check mark text cleared.
                // Both copies still open the detail popup.
                if(pre_count == 0){
                    linear_layout_all.addView(add_view);
                    TextView check_circle_view = add_view.findViewById(R.id.txt_check_circle);
                    check_circle_view.setText("");
                    TextView name_view = add_view.findViewById(R.id.txt_show_substance_name);
                    name_view.setText(substance.get_name(i));
                    ImageView img_view = add_view.findViewById(R.id.btn_to_detail);
                    // The index travels as the view tag so the click handler can recover which
                    // substance was tapped.
                    img_view.setTag(String.valueOf(i));
                    img_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // タグから物質番号を取得して詳細を表示
                            btn_to_detail_onClick(Integer.parseInt((String) v.getTag()));

                        }
                    });

                    linear_layout_undiscovered.addView(add_view2);
                    TextView check_circle_view2 = add_view2.findViewById(R.id.txt_check_circle);
                    check_circle_view2.setText("");
                    TextView name_view2 = add_view2.findViewById(R.id.txt_show_substance_name);
                    name_view2.setText(substance.get_name(i));
                    ImageView img_view2 = add_view2.findViewById(R.id.btn_to_detail);
                    img_view2.setTag(String.valueOf(i));
                    img_view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // タグから物質番号を取得して詳細を表示
                            btn_to_detail_onClick(Integer.parseInt((String) v.getTag()));

                        }
                    });
                }
                else{
                    // Obtained: counted and added only to the all list, keeping the layout's own
                    // check mark text.
                    substance_count++;
                    linear_layout_all.addView(add_view);
                    TextView name_view = add_view.findViewById(R.id.txt_show_substance_name);
                    name_view.setText(substance.get_name(i));
                    ImageView img_view = add_view.findViewById(R.id.btn_to_detail);
                    img_view.setTag(String.valueOf(i));
                    img_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // タグから物質番号を取得して詳細を表示
                            btn_to_detail_onClick(Integer.parseInt((String) v.getTag()));

                        }
                    });

                }
            }
        }
        // After a beginner break the two counts differ, so this holds only when every reached
        // entry was obtained. It then renames the undiscovered tab and replaces that list with a
        // message whose review text opens the app's store page.
        if(substance_count == every_count){//ユーザーが全ての物質を獲得したときの処理
            //ボタンをお祝い用へ変更
            Button now_show = (Button) findViewById(R.id.btn_show_substance_remain);
            now_show.setText(R.string.message);

                LinearLayout linear_layout_undiscovered = (LinearLayout) findViewById(R.id.linear_layout_undiscovered);
                linear_layout_undiscovered.removeAllViews();
                View add_view = getLayoutInflater().inflate(R.layout.message_part, null);
                View txt_view = add_view.findViewById((R.id.txt_review));
                txt_view.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.fenrotia.chempuz")
                        );
                        startActivity(intent);
                    }
                });
                linear_layout_undiscovered.addView(add_view);
            }

        // Starts on the all tab with the undiscovered list and the detail popup hidden.
        findViewById(R.id.scroll_view_all).setVisibility(View.VISIBLE);
        findViewById(R.id.scroll_view_all).bringToFront();//画面前面へ。
        findViewById(R.id.scroll_view_undiscovered).setVisibility(View.INVISIBLE);
        findViewById(R.id.linear_layout_collection_popup).setVisibility(View.INVISIBLE);
        //以下獲得物質数
        String str_count = substance_count+"/"+every_count;
        TextView count_view = findViewById(R.id.txt_made_substance_number);
        count_view.setText(str_count);
        //admobspace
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

    /**"未入手の物質がある"表示に切り替える*/
    public void btn_show_substance_remain_onClick(View v){
        // The visible list's tab button is drawn at full opacity and the other at half. Switching
        // tabs also hides any open popup.
        soundPool.play(sound_tap, 0.8f, 0.8f, 1, 0, 1.0f);
        findViewById(R.id.scroll_view_all).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_show_substance_collection).setAlpha(0.5f);
        findViewById(R.id.scroll_view_undiscovered).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_show_substance_remain).setAlpha(1f);
        findViewById(R.id.linear_layout_collection_popup).setVisibility(View.INVISIBLE);
    }

    /**"未入手の物質表示"から"獲得済みの物質表示"に切り替える*/
    public void btn_show_substance_collection_onClick(View v){
        soundPool.play(sound_tap, 0.8f, 0.8f, 1, 0, 1.0f);
        findViewById(R.id.scroll_view_all).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_show_substance_collection).setAlpha(1f);
        findViewById(R.id.scroll_view_undiscovered).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_show_substance_remain).setAlpha(0.5f);
        findViewById(R.id.linear_layout_collection_popup).setVisibility(View.INVISIBLE);
    }

    /**戻るボタンは何もしない*/
    @Override
    public void onBackPressed() {
    }

    /**以下メニュー画面に移る*/
    public void btn_back_Choose_mode_onClick(View v){
        // If the popup is open, the tap only closes it and resets count so the button works again.
        // Otherwise count stays 1 and the menu replaces this screen.
        if(count == 0) {
            count++;
            soundPool.play(sound_cancel, 1.8f, 1.8f, 1, 0, 1.0f);
            //もし、物質詳細忌まで移動して、戻るボタンが押された場合
            if(findViewById(R.id.linear_layout_collection_popup).getVisibility() == View.VISIBLE){
                findViewById(R.id.linear_layout_collection_popup).setVisibility(View.INVISIBLE);
                count=0;
            }else{
                Intent intent = new Intent(Collection.this, Choose_mode.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }
    }

    /**以下bigpracticeでコレクションした物質のツイッターシェア*/
    public void btn_tweet_collection_onClick(View v){
        // Disabled for two seconds by a delayed post, so repeated taps cannot open several share
        // windows.
        v.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                v.setEnabled(true);
            }
        }, 2000);
        //ツイートする文字列をいったん格納
        TweetText tweetText = new TweetText(getResources());
        // Uses the counts computed in onCreate, so the text matches the on-screen counter. The
        // string is opened as a URI by whichever app handles it.
        String tweet_text = tweetText.get_tweet_collection(substance_count,every_count);
        //ツイッター連携(通知音なし)
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(tweet_text));
        startActivity(intent);

    }

    /**以下ボタンが押されたときqの動作※リスト方式*/
    public void btn_to_detail_onClick(int i) {
        // Fills the detail popup for substance i. Each row's listener calls this with the index
        // read from its tag.
        soundPool.play(sound_correct, 0.6f, 0.6f, 1, 0, 1.0f);
        //物質の名前、構造、分子式を取得するための設定
        Resources res = getResources();
        Substance substance = new Substance();
        Drawable img_substance = substance.translate_substance_number_to_drawable(i,res);

        String substance_name = substance.get_name(i);
        findViewById(R.id.linear_layout_collection_popup).setVisibility(View.VISIBLE);
        TextView substance_name_view = findViewById(R.id.txt_substance_name_detail);
        substance_name_view.setText(substance_name);
        //ここから詳細ボタン

        //TextViewに化学式を入力したもの達の文字のリセット
        String[] str_array = substance.get_chemical_formula_list(i);
        // All ten lines are cleared first, so lines from a previously shown substance with more
        // lines disappear.
        for(int k=0;k<txt_list.length;k++){
            txt_list[k].setText("");
        }
        for(int k=0;k<str_array.length;k++){
            txt_list[k].setText(str_array[k]);
        }
        //分子構造の部分の画像をリセット
        for(int m=0;m<10;m++){
            // The same reset for the ten part slots; a transparent circle makes unused slots look
            // empty.
            img_list[m].setImageDrawable(getResources().getDrawable(R.drawable.transparent_circle));
        }

        Translate translate = new Translate();

        // Value k picks one of the sixteen part images for slot k. More than ten values, or a
        // value outside 0 to 15, would throw.
        int[] num_array = translate.substance_number_to_indexes(i);
        for(int k=0;k<num_array.length;k++) {
            img_list[k].setImageDrawable(draw_list[num_array[k]]);
        }
        ImageView image_view = findViewById(R.id.img_structure_formula);
        image_view.setImageDrawable(img_substance);
    }

}
