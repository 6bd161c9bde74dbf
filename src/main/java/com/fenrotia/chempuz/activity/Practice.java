/*
 * Runs one practice round of compound-building questions and hands the results to
 * PracticeTimeConfirm. onCreate picks the question list through QuestionSelector and shows the
 * first compound name. onWindowFocusChanged measures the board so onTouchEvent can map taps to
 * parts through Judge.Circle. Picked parts collect in selectedParts, which btnDelPart can undo.
 * btnConfirmParts matches the picks against the current question and advances, finishes the round,
 * or shows a formula hint and records the mistake. A banner ad loads at start, and an interstitial
 * may load partway through and show when the round ends.
 */
package com.fenrotia.chempuz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fenrotia.chempuz.Judge;
import com.fenrotia.chempuz.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;
import java.util.Objects;

import app.billing.CompoundTable;
import app.billing.PatternLookup;
import app.billing.QuestionSelector;

public final class Practice extends AppCompatActivity {
    // board width, board height, board x offset, board y offset
    private int[] boardBounds = new int[4];
    // chosen part indexes in the first slots; slot 36 holds how many are chosen
    private int[] selectedParts = new int[37];
    /**
     * Set when the activity object is built; btnConfirmParts subtracts it from the finish time to
     * get the elapsed milliseconds sent to the result screen.
     */
    private Date startTime = new Date();
    /**
     * Counts wrong confirms for this round only; the per-compound history goes to the
     * "practice_error" preferences instead.
     */
    private int mistakeCount;
    private Judge partHitTester = new Judge();
    private PatternLookup answerEvaluator = new PatternLookup();
    /**
     * Guard against double navigation: each navigation handler only acts while this is 0 and
     * raises it first, so repeated taps start at most one next screen.
     */
    private int navigated;
    private CompoundTable elementLibrary = new CompoundTable();
    /**
     * Compound ids for this round, filled once in onCreate; questionIndex walks through it and
     * reaching its length ends the round.
     */
    private int[] indexesForQuestion;
    private int level;
    private ImageView[] imgList;
    private Drawable[] drawList;
    private TextView[] txtList;
    private int questionIndex;
    /**
     * Stays null until an interstitial load succeeds, and is reset to null when a load fails.
     */
    private InterstitialAd interstitialAd;

    private final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // (int) (Math.random() * 3) is 0, 1 or 2, so an interstitial is requested on about one
        // call in three.
        if (((int) (Math.random() * 3)) == 0) {
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    Practice.this.interstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Practice.this.interstitialAd = null;
                }
            });
        }
    }

    private static final void onAdsInitialized(InitializationStatus initStatus) {
    }
    
    /**
     * Shows the interstitial only if a load has finished successfully; otherwise the round ends
     * without one.
     */
    private final void showInterstitialAd() {
        InterstitialAd interstitial = this.interstitialAd;
        if (interstitial != null) {
            interstitial.show(this);
        }
    }

    /**
     * Returns to PracticeChoose with the same level so the chooser reopens on it, then finishes
     * this screen.
     */
    public final void btnBackPracticeChooseOnClick(View view) {
        if (0 == this.navigated) {
            this.navigated += 1;
            Intent intent = new Intent(this, PracticeChoose.class);
            intent.putExtra("level_send", this.level);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * Left empty so the system back action does nothing; leaving goes through the on-screen
     * buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Needs at least one pick. The copied picks go to PatternLookup.findPatternIndex, and the
     * answer counts as right when that pattern's compound name equals the question's name.
     * Comparing names rather than ids lets any pattern with the same name pass.
     */
    public final void btnConfirmParts(View view) {
        if (this.selectedParts[36] < 1) {
            return;
        }
        int n = this.selectedParts[36];
        int[] selectedSlice = new int[n];
        for (int i = 0; i < n; i++) {
            selectedSlice[i] = this.selectedParts[i];
        }
        int answerIndex = this.answerEvaluator.findPatternIndex(selectedSlice);
        if (Objects.equals(this.elementLibrary.getCompoundName(answerIndex), this.elementLibrary.getCompoundName(this.indexesForQuestion[this.questionIndex]))) {
            this.questionIndex += 1;
            // The last question was just answered, so the mistake count, elapsed time, question
            // count and level go to the result screen.
            if (this.indexesForQuestion.length == this.questionIndex) {
                if (0 == this.navigated) {
                    this.navigated += 1;
                    long elapsedTime = new Date().getTime() - this.startTime.getTime();
                    Intent confirmIntent = new Intent(this, PracticeTimeConfirm.class);
                    confirmIntent.putExtra("number_mistakes", this.mistakeCount);
                    confirmIntent.putExtra("dateDif", elapsedTime);
                    confirmIntent.putExtra("turn", this.questionIndex);
                    confirmIntent.putExtra("level", this.level);
                    startActivity(confirmIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Called after startActivity so any loaded interstitial appears over the
                    // transition to the result screen.
                    showInterstitialAd();
                    finish();
                    return;
                }
            } else {
                // Starts the interstitial load partway through the round. With 15 questions,
                // min(10, 5) = 5 loads it after the fifth correct answer; with 8 questions, min(3,
                // 5) = 3 loads it after the third.
                if (this.questionIndex == Math.min(this.indexesForQuestion.length - 5, 5)) {
                    loadInterstitialAd();
                }

                // Clears all 10 pick slots to the blank part image before the next question.
                for (int i = 0; i < 10; i++) {
                    this.imgList[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.p_35, null));
                }

                TextView questionText = findViewById(R.id.txt_question);
                questionText.setText(this.elementLibrary.getCompoundName(this.indexesForQuestion[this.questionIndex]));
                this.selectedParts[36] = 0;
                // Empties every hint field, since a hint shown after an earlier mistake would
                // otherwise stay visible on the new question.
                int formulaSize = this.txtList.length;

                for (int i = 0; i < formulaSize; i++) {
                    this.txtList[i].setText("");
                }

                ((ImageView) findViewById(R.id.img_alongside_data)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.p_35, null));
            }
        } else {
            // Wrong answer: the picks are cleared and the compound's formula parts and icon are
            // shown as a hint. The current question stays until it is answered correctly.
            this.mistakeCount += 1;

            for (int i = 0; i < 10; i++) {
                this.imgList[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.p_35, null));
            }

            this.selectedParts[36] = 0;
            // Relies on getFormula returning at most 10 entries, the size of txtList.
            String[] formulas = this.elementLibrary.getFormula(this.indexesForQuestion[this.questionIndex]);
            int formulaSize = formulas.length;

            for (int i = 0; i < formulaSize; i++) {
                this.txtList[i].setText(formulas[i]);
            }

            Drawable image = new CompoundTable().getIcon(this.indexesForQuestion[this.questionIndex], getResources());
            ((ImageView) findViewById(R.id.img_alongside_data)).setImageDrawable(image);
            // The count is keyed by the question's compound id as a string. QuestionSelector reads the same
            // preferences in onCreate, so mistakes carry over between sessions.
            SharedPreferences mistakePreferences = getSharedPreferences("practice_error", MODE_PRIVATE);
            SharedPreferences.Editor mistakeEditor = mistakePreferences.edit();
            String key = String.valueOf(this.indexesForQuestion[this.questionIndex]);
            int mistakeTimes = mistakePreferences.getInt(key, 0);
            mistakeEditor.putInt(key, mistakeTimes + 1);
            mistakeEditor.apply();
        }

    }

    /**
     * Undoes the most recent pick. The count drops first so it then indexes the last filled slot,
     * which is zeroed and given the blank image again.
     */
    public final void btnDelPart(View view) {
        if (this.selectedParts[36] < 1) {
            return;
        }
        this.selectedParts[36] -= 1;
        this.selectedParts[this.selectedParts[36]] = 0;
        this.imgList[this.selectedParts[36]].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.p_35, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_practice);

        // Slot i shows the image of the i-th pick, in the order that onTouchEvent fills
        // selectedParts.
        this.imgList = new ImageView[10];
        this.imgList[0] = findViewById(R.id.img_stock0);
        this.imgList[1] = findViewById(R.id.img_stock1);
        this.imgList[2] = findViewById(R.id.img_stock2);
        this.imgList[3] = findViewById(R.id.img_stock3);
        this.imgList[4] = findViewById(R.id.img_stock4);
        this.imgList[5] = findViewById(R.id.img_stock5);
        this.imgList[6] = findViewById(R.id.img_stock6);
        this.imgList[7] = findViewById(R.id.img_stock7);
        this.imgList[8] = findViewById(R.id.img_stock8);
        this.imgList[9] = findViewById(R.id.img_stock9);

        // Both imgList and txtList hold exactly 10 views. That caps picks at 10 and formula hints
        // at 10.
        // Order matters: drawList[i] is the image for board part i returned by Judge.Circle, for i from
        // 0 to 15.
        this.drawList = new Drawable[]{
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_1_central, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_3_central, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_19_h, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_19_he, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_19_li, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_19_be, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_19_b, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_19_c, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_19_n, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_19_o, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_2_h, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_2_cl, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_2_s, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_2_mg, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_2_k, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.p_2_f, null)
        };

        this.txtList = new TextView[10];
        this.txtList[0] = findViewById(R.id.txt_h_formula1);
        this.txtList[1] = findViewById(R.id.txt_h_formula2);
        this.txtList[2] = findViewById(R.id.txt_h_formula3);
        this.txtList[3] = findViewById(R.id.txt_h_formula4);
        this.txtList[4] = findViewById(R.id.txt_h_formula5);
        this.txtList[5] = findViewById(R.id.txt_h_formula6);
        this.txtList[6] = findViewById(R.id.txt_h_formula7);
        this.txtList[7] = findViewById(R.id.txt_h_formula8);
        this.txtList[8] = findViewById(R.id.txt_h_formula9);
        this.txtList[9] = findViewById(R.id.txt_h_formula10);

        Intent intent = getIntent();
        // Defaults to level 0 when no level was sent; the same level is passed back to
        // PracticeChoose and on to the result screen.
        this.level = intent.getIntExtra("level_send", 0);
        int[] levels = intent.getIntArrayExtra("playableLevels");
        // The caller must send "playableLevels"; without it, requireNonNull throws and the screen
        // fails to open.
        Objects.requireNonNull(levels);
        QuestionSelector selector = new QuestionSelector();
        SharedPreferences preferences = getSharedPreferences("practice_error", MODE_PRIVATE);
        this.indexesForQuestion = selector.selectQuestions(this.level, preferences, levels);
        TextView questionText = findViewById(R.id.txt_question);
        // questionIndex is still 0 here, so this shows the first question of the round.
        questionText.setText(new CompoundTable().getCompoundName(this.indexesForQuestion[this.questionIndex]));
        MobileAds.initialize(this, (status) -> onAdsInitialized(status));
        AdView adView = findViewById(R.id.ad_view_practice);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press counts, so a drag or release never adds a second pick.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        int partIndex = this.partHitTester.Circle((int) event.getX(), (int) event.getY(), this.boardBounds);
        // Circle returns -1 for a tap that hits no part. Only ids 0 to 15 are accepted, matching
        // the 16 entries of drawList, and at most 10 picks are kept.
        if (-1 != partIndex && 15 >= partIndex) {
            if (10 > this.selectedParts[36]) {
                this.selectedParts[this.selectedParts[36]] = partIndex;
                this.selectedParts[36] += 1;
                // The count was already raised, so count - 1 is the slot just filled.
                this.imgList[this.selectedParts[36] - 1].setImageDrawable(this.drawList[partIndex]);
                return false;
            }
        }

        // Always returns false whether or not a part was picked.
        return false;
    }

    /**
     * Re-measures the board on each focus change, since view sizes and positions are only valid
     * after layout. Judge.Circle uses these bounds to turn tap coordinates into part ids.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.boardBounds[0] = findViewById(R.id.border_board).getWidth();
        this.boardBounds[1] = findViewById(R.id.layout_board).getHeight();
        View rowFrame = findViewById(R.id.layout_row_frame);
        View tableView = findViewById(R.id.table_board);
        WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(this.getWindow().getDecorView());
        Insets insets = windowInsetsCompat != null ? windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()) : null;
        // The board's window offset is the system bar inset plus the row frame's position plus the
        // table's position inside it; the top edge is built the same way on the next line.
        this.boardBounds[2] = (int) ((insets != null ? insets.left : 0) + rowFrame.getX() + tableView.getX());
        this.boardBounds[3] = (int) ((insets != null ? insets.top : 0) + rowFrame.getY() + tableView.getY());
    }
}
