/*
 * Runs one round of a 6×6 chemistry puzzle. Tiles fade in at start, and touches are ignored while
 * `state` is not 0. A drag collects cells into `selectedIndexes`, highlighting them and drawing a
 * line through them. On release, the parts under the selection are looked up as a compound
 * pattern. A hit scores the compound's molar mass, charges the ability, records the discovery in
 * preferences and refills the used cells. After 20 counted matches the score and matched ids go to
 * `ScoreConfirm`. Ability effects and tile animations set `state` to 1 or 2 while they run, and
 * their animation callbacks return it to 0.
 */
package com.fenrotia.chempuz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fenrotia.chempuz.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import app.billing.Ability;
import app.billing.CompoundTable;
import app.billing.PatternLookup;
import app.billing.TrajectoryPoints;
import com.fenrotia.chempuz.Judge;
import game.FieldData;

public final class PuzzleGame extends AppCompatActivity {

   private DrawView drawView;

   /**
    * Normal tile images for part types 0 to 16; `partsIndexes` values index into this and
    * `highlightDrawables`.
    */
   private Drawable[] drawables;

   private Drawable[] highlightDrawables;

   private ImageView[] imageViews;

   private TextView[] formulaViews;

   private FieldData fieldData;

   /**
    * One part type per board cell, 36 entries in row-major order (cell = row * 6 + column), filled
    * by `createParts` and changed by matches and abilities.
    */
   private int[] partsIndexes;

   /**
    * Stays all zeros until the first `onWindowFocusChanged`, so touches before then are measured
    * against zero sizes and offsets.
    */
   private int[] canvasBounds = new int[4];

   // Slot 36 holds the number of selected cells.
   private int[] selectedIndexes = new int[37];

   private final TrajectoryPoints lineBuilder = new TrajectoryPoints();

   /**
    * Compound indexes in the order they were matched, duplicates included; handed to the score
    * screen as an int array.
    */
   private List matchedIds = new ArrayList();

   private boolean isBeginner = true;

   private int state = 1; // 0 = idle, 1 = busy, 2 = waiting for a target cell

   private Judge touchTracker = new Judge();

   private CompoundTable substanceData = new CompoundTable();

   /**
    * Sum of the molar masses of every matched compound, shown as the running score and passed on
    * as "score".
    */
   private double totalScore;

   /**
    * Counts matches against a limit of 20; the moves label shows 20 minus this, and the extra-move
    * ability lowers it.
    */
   private int matchCount;

   private Ability ability;

   private InterstitialAd interstitialAd;

   /**
    * Puts part `value` into cell `index` right away, then animates: 500 ms fade-out, swap the
    * image, 500 ms fade-in. Callers set `state` to 1 or 2 first, and the fade-in's end sets it
    * back to 0, so input stays blocked for about a second.
    */
   private final void swapPart(final int index, final int value) {
      this.partsIndexes[index] = value;
      final AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
      fadeIn.setDuration(500L);
      fadeIn.setFillAfter(true);
      fadeIn.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation animation) {
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
            PuzzleGame.this.setState(0);
         }
      });
      final Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
      fadeOut.setDuration(500L);
      fadeOut.setFillAfter(true);
      fadeOut.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation animation) {
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
            // The anonymous listener reaches the activity's arrays through the static accessors
            // defined at the end of the class.
            getImageViews(PuzzleGame.this)[index].setImageDrawable(getDrawables(PuzzleGame.this)[value]);
            getImageViews(PuzzleGame.this)[index].startAnimation(fadeIn);
         }
      });
      this.imageViews[index].startAnimation(fadeOut);
   }

   /**
    * Redraws all 36 tiles from `partsIndexes` with a staggered fade-in and holds `state` at 1
    * until the reveal ends.
    */
   private final void showBoard() {
      this.state = 1;
      int r = 0;

      do {
         int c = 0;

         // The do-while loops with post-increment tests run `r` and `c` from 0 through 5
         // inclusive, covering all 36 cells.
         do {
            int cell = r * 6 + c;
            this.imageViews[cell].setImageDrawable(this.drawables[this.partsIndexes[cell]]);
            Animation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(500L);
            animation.setFillAfter(true);
            // Each cell starts 80 ms after the previous one; cell 35 starts at 2800 ms and
            // finishes at 3300 ms.
            animation.setStartOffset(cell * 80);
            // Only the last cell's animation finishes last, so only it carries the listener that
            // re-enables input.
            if (r == 5 && c == 5) {
               animation.setAnimationListener(new Animation.AnimationListener() {
                  @Override
                  public void onAnimationStart(Animation animation) {
                  }

                  @Override
                  public void onAnimationRepeat(Animation animation) {
                  }

                  @Override
                  public void onAnimationEnd(Animation animation) {
                     PuzzleGame.this.setState(0);
                  }
               });
            }

            this.imageViews[cell].startAnimation(animation);
         } while(c++ != 5);
      } while(r++ != 5);

   }

   /**
    * Requests an interstitial only about one time in three, and the callback stores the loaded ad
    * or null for `showInterstitialAd`.
    */
   private final void loadInterstitialAd() {
      AdRequest adRequest = new AdRequest.Builder().build();
      // The cast truncates to 0, 1 or 2, and only 0 goes on to load.
      int rng = (int) (Math.random() * 3);
      if (rng != 0) {
         return;
      } else {
         InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
               setInterstitialAd(PuzzleGame.this, interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
               setInterstitialAd(PuzzleGame.this, null);
            }
         });
      }
   }

   private static final void onMobileAdsInitialized(final InitializationStatus status) {
      // Nothing to do once the ads SDK is ready.
   }

   private static final void onAbilityClick(final PuzzleGame game, final View view) {
      game.useAbility();
   }

   /**
    * Handles taps on the swap panel while an ability waits for a target cell (`state` 2). The tap
    * is shifted by the left and top offsets in `canvasBounds` and passed to the tracker. A result
    * of -1 means no cell, so the panel stays up for another tap. Returns true so the panel
    * consumes every touch.
    */
   private static final boolean onAbilityTouch(final PuzzleGame game, final ImageView img, final View view, final MotionEvent event) {
      if (game.state == 2 && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
         Judge tracker = new Judge();
         int hitCell = tracker.Circle((int)(event.getX() + game.canvasBounds[2]), (int)(event.getY() + game.canvasBounds[3]), game.canvasBounds);
         if (hitCell != -1) {
            // Ability indexes 17 to 32 map to part types 0 to 15, e.g. index 20 places part 3 in
            // the tapped cell.
            game.swapPart(hitCell, game.ability.getIndex() - 17);
            img.setVisibility(View.GONE);
         }
      }

      return true;
   }

   private final void showInterstitialAd() {
      InterstitialAd ad = this.interstitialAd;
      if (ad != null) {
         ad.show(this);
      }

   }

   /**
    * The bar's maximum comes from `getMaxCharge` in `onCreate`; the fractional charge is
    * truncated, e.g. 58.44 shows as 58.
    */
   private final void updateAbilityBar() {
      ProgressBar bar = this.findViewById(R.id.pb_ability_charge);
      bar.setProgress((int)this.ability.getCharge());
   }

   /**
    * Works only when idle and the ability reports ready. It empties the charge, then branches on
    * the ability index. Index 0 applies no effect; 1–16 place a part; 17–32 wait for a target
    * cell; 33 deals a new board; 34 gives back a move.
    */
   private final void useAbility() {
      if (this.state == 0) {
         if (this.ability.isReady()) {
            // Input is blocked from here, and the branches that start animations leave the reset
            // to their animation callbacks.
            this.state = 1;
            this.ability.setCharge(0.0D);
            this.updateAbilityBar();

            if (this.ability.getIndex() != 0) {
               int index = this.ability.getIndex();
               if (1 <= index && index < 17) {
                  // Place the matching part on the board
                  int partner = this.fieldData.findPartner(this.ability.getIndex() - 1, this.partsIndexes);
                  this.swapPart(partner, this.ability.getIndex() - 1);
                  return;
               }

               int swapIndex = this.ability.getIndex();
               if (17 <= swapIndex && swapIndex < 33) {
                  // Let the player pick the cell to replace
                  this.state = 2;
                  ImageView img = this.findViewById(R.id.img_swap_panel);
                  img.setVisibility(View.VISIBLE);
                  img.setOnTouchListener((v, event) -> onAbilityTouch(this, img, v, event));
                  return;
               }

               if (this.ability.getIndex() == 33) {
                  // Deal a whole new board
                  this.partsIndexes = new FieldData(this.getSharedPreferences("collection", Context.MODE_PRIVATE).getBoolean("is_beginner", true)).createParts();
                  this.showBoard();
                  return;
               }

               if (this.ability.getIndex() != 34) {
                  return;
               }

               // Undoes one counted match, e.g. `matchCount` 12 becomes 11, the label shows 9, and
               // the game end at 20 moves one match later.
               --this.matchCount;
               ((TextView)this.findViewById(R.id.txt_moves)).setText(String.valueOf(20 - this.matchCount));
            }

            // Reached only for ability index 0 and 34, which have no animation to release the
            // state.
            this.state = 0;
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Sets up ads, reads the mode and saved ability from preferences, looks up every view and
      // image, then starts the board reveal. `state` starts at 1 and only returns to 0 when the
      // reveal ends.
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.puzzle_game);
      MobileAds.initialize(this, status -> onMobileAdsInitialized(status));
      AdView adView = this.findViewById(R.id.ad_banner);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
      SharedPreferences preferences = this.getSharedPreferences("collection", Context.MODE_PRIVATE);
      boolean beginner = preferences.getBoolean("is_beginner", true);
      this.fieldData = new FieldData(beginner);
      // `partsIndexes` must exist before `showBoard`, which reads it for every cell.
      this.partsIndexes = this.fieldData.createParts();
      this.drawView = this.findViewById(R.id.draw_view);
      this.imageViews = new ImageView[]{this.findViewById(R.id.img0), this.findViewById(R.id.img1), this.findViewById(R.id.img2), this.findViewById(R.id.img3), this.findViewById(R.id.img4), this.findViewById(R.id.img5), this.findViewById(R.id.img6), this.findViewById(R.id.img7), this.findViewById(R.id.img8), this.findViewById(R.id.img9), this.findViewById(R.id.img10), this.findViewById(R.id.img11), this.findViewById(R.id.img12), this.findViewById(R.id.img13), this.findViewById(R.id.img14), this.findViewById(R.id.img15), this.findViewById(R.id.img16), this.findViewById(R.id.img17), this.findViewById(R.id.img18), this.findViewById(R.id.img19), this.findViewById(R.id.img20), this.findViewById(R.id.img21), this.findViewById(R.id.img22), this.findViewById(R.id.img23), this.findViewById(R.id.img24), this.findViewById(R.id.img25), this.findViewById(R.id.img26), this.findViewById(R.id.img27), this.findViewById(R.id.img28), this.findViewById(R.id.img29), this.findViewById(R.id.img30), this.findViewById(R.id.img31), this.findViewById(R.id.img32), this.findViewById(R.id.img33), this.findViewById(R.id.img34), this.findViewById(R.id.img35)};
      // Normal piece images, indexed by part type
      this.drawables = new Drawable[]{
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part0, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part1, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part2, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part3, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part4, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part5, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part6, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part7, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part8, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part9, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part10, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part11, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part12, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part13, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part14, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part15, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part16, null)};
      // Highlighted piece images shown while a cell is selected
      this.highlightDrawables = new Drawable[]{
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part0t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part1t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part2t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part3t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part4t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part5t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part6t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part7t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part8t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part9t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part10t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part11t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part12t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part13t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part14t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part15t, null),
         ResourcesCompat.getDrawable(this.getResources(), R.drawable.part16t, null)};
      this.formulaViews = new TextView[]{this.findViewById(R.id.txt_formula1), this.findViewById(R.id.txt_formula2), this.findViewById(R.id.txt_formula3), this.findViewById(R.id.txt_formula4), this.findViewById(R.id.txt_formula5), this.findViewById(R.id.txt_formula6), this.findViewById(R.id.txt_formula7), this.findViewById(R.id.txt_formula8), this.findViewById(R.id.txt_formula9), this.findViewById(R.id.txt_formula10)};
      this.isBeginner = this.getSharedPreferences("collection", Context.MODE_PRIVATE).getBoolean("is_beginner", true);
      SharedPreferences prefs = this.getSharedPreferences("ability", Context.MODE_PRIVATE);
      int savedIndex = prefs.getInt("current_ability_index", 0);
      // The ability's count (its level) is saved under the ability index as its key.
      int savedCount = prefs.getInt(String.valueOf(savedIndex), 0);
      // The saved index picks the ability, and the count stored under that index's string key is
      // passed with it.
      this.ability = new Ability(savedIndex, this.getResources(), savedCount);

      final ImageView abilityBtn = this.findViewById(R.id.btn_ability);
      abilityBtn.setImageDrawable(this.ability.getIcon());
      abilityBtn.setOnClickListener((v) -> onAbilityClick(this, v));
      ProgressBar chargeBar = this.findViewById(R.id.pb_ability_charge);
      chargeBar.setMax(this.ability.getMaxCharge());

      this.showBoard();
   }

   /**
    * The system back action is swallowed; leaving goes through `btnBackChooseModeOnClick2`, which
    * waits for an idle state.
    */
   @Override
   public void onBackPressed() {
   }

   /**
    * Opens the mode chooser and closes this game, only when idle. Raising `state` to 1 first makes
    * repeated taps do nothing before `finish` takes effect.
    */
   public final void btnBackChooseModeOnClick2(View view) {
      if (this.state == 0) {
         ++this.state;
         this.startActivity(new Intent(this, ChooseMode.class));
         this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
         this.finish();
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Returning false in every branch means the activity still receives the rest of the gesture;
      // the state check alone gates input.
      if (this.state != 0) {
         return false;
      } else {
         switch(event.getAction()) {
         case MotionEvent.ACTION_DOWN: {
            // The tracker returns the updated selection with its count in slot 36; a count of 0
            // means the press hit no cell.
            this.selectedIndexes = this.touchTracker.Trajectory(event.getX(), event.getY(), this.canvasBounds, this.selectedIndexes);
            int count = this.selectedIndexes[36];
            if (count == 0) {
               return false;
            }

            for (int i = 0; i < count; ++i) {
               this.imageViews[this.selectedIndexes[i]].setImageDrawable(this.highlightDrawables[this.partsIndexes[this.selectedIndexes[i]]]);
            }

            this.drawView.setLines(this.lineBuilder.toPoints(this.selectedIndexes));
            this.drawView.invalidate();
            return false;
         }
         // Release ends the gesture. The selection is updated, highlights are reverted and the
         // selected parts are checked as a compound. The board is refilled on a match, and the
         // selection is cleared unless the 20th match ends the game.
         case MotionEvent.ACTION_UP: {
            this.selectedIndexes = this.touchTracker.Trajectory(event.getX(), event.getY(), this.canvasBounds, this.selectedIndexes);
            this.drawView.setLines(this.lineBuilder.toPoints(this.selectedIndexes));
            this.drawView.invalidate();
            int count = this.selectedIndexes[36];
            if (count == 0) {
               return false;
            }

            for (int i = 0; i < count; ++i) {
               this.imageViews[this.selectedIndexes[i]].setImageDrawable(this.drawables[this.partsIndexes[this.selectedIndexes[i]]]);
            }

            // The lookup depends on the beginner flag, so the same parts may match in one mode and
            // not the other; -1 means no compound.
            PatternLookup checker = new PatternLookup(this.isBeginner);
            int[] mapped = checker.mapParts(this.selectedIndexes, this.partsIndexes);
            int idx = checker.findPatternIndex(mapped);
            if (idx != -1) {
               ++this.matchCount;
               ((TextView)this.findViewById(R.id.txt_moves)).setText(String.valueOf(20 - this.matchCount));
               this.matchedIds.add(Integer.valueOf(idx));
               ((TextView)this.findViewById(R.id.txt_compound_name)).setText(this.substanceData.getCompoundName(idx));
               ((TextView)this.findViewById(R.id.txt_molar_mass)).setText(String.valueOf(this.substanceData.getMolarMass(idx)));
               // Writing 1 under the compound index as the key marks that compound as found in the
               // shared "collection" preferences.
               SharedPreferences.Editor editor = this.getSharedPreferences("collection", Context.MODE_PRIVATE).edit();
               editor.putInt(String.valueOf(idx), 1);
               editor.apply();
               String[] formula = this.substanceData.getFormula(idx);

               // All ten formula labels are cleared first, so a shorter formula leaves no leftover
               // text from the previous one; parts then fill labels from the first one on.
               int viewCount = this.formulaViews.length;
               for (int i = 0; i < viewCount; ++i) {
                  this.formulaViews[i].setText("");
               }

               int partCount = formula.length;
               for (int i = 0; i < partCount; ++i) {
                  this.formulaViews[i].setText(formula[i]);
               }

               double molarMass = this.substanceData.getMolarMass(idx);
               this.totalScore += molarMass;
               ((TextView)this.findViewById(R.id.txt_total_score)).setText(String.valueOf(this.totalScore));

               // Charge ability by molar mass
               this.ability.setCharge(this.ability.getCharge() + molarMass);
               this.updateAbilityBar();

               // Regenerate parts for matched cells
               int[] newParts = this.fieldData.shuffleParts(mapped.length);
               for (int i = 0; i < mapped.length; ++i) {
                  this.imageViews[this.selectedIndexes[i]].setImageDrawable(this.drawables[newParts[i]]);
                  this.partsIndexes[this.selectedIndexes[i]] = newParts[i];
               }

               // Loading is tried only at exactly the tenth match and only when no ad is held yet,
               // so a failed or skipped load is not retried.
               if (this.matchCount == 10 && this.interstitialAd == null) {
                  this.loadInterstitialAd();
               }
            }

            // `matchCount` only changes on a match, so this fires on the release that makes the
            // 20th match.
            if (this.matchCount == 20) {
               Intent intent = new Intent(this, ScoreConfirm.class);
               intent.putExtra("score", this.totalScore);
               // `matchedIds` is converted to a list and then to an int array for the intent
               // extra.
               intent.putExtra("substance_numbers", CollectionsKt.toIntArray(CollectionsKt.toList(this.matchedIds)));
               this.startActivity(intent);
               this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
               this.showInterstitialAd();
               this.finish();
               return false;
            }

            // A new zeroed array of the same length resets the count in slot 36 to 0, and the
            // redraw below clears the drawn line.
            this.selectedIndexes = new int[this.selectedIndexes.length];
            this.drawView.setLines(this.lineBuilder.toPoints(this.selectedIndexes));
            this.drawView.invalidate();
            return false;
         }
         // The last selected cell is first shown normal again. If the updated selection still
         // holds it, the loop below highlights it again; otherwise it is no longer left
         // highlighted.
         case MotionEvent.ACTION_MOVE: {
            int previousCount = this.selectedIndexes[36];
            if (previousCount != 0) {
               int last = previousCount - 1;
               this.imageViews[this.selectedIndexes[last]].setImageDrawable(this.drawables[this.partsIndexes[this.selectedIndexes[last]]]);
            }

            this.selectedIndexes = this.touchTracker.Trajectory(event.getX(), event.getY(), this.canvasBounds, this.selectedIndexes);
            this.drawView.setLines(this.lineBuilder.toPoints(this.selectedIndexes));
            this.drawView.invalidate();
            int count = this.selectedIndexes[36];

            for (int c = 0; c < count; ++c) {
               this.imageViews[this.selectedIndexes[c]].setImageDrawable(this.highlightDrawables[this.partsIndexes[this.selectedIndexes[c]]]);
            }
            return false;
         }
         default:
            return false;
         }
      }
   }

   /**
    * Sizes are read here because views have no size before layout. canvasBounds holds cell width,
    * row height, left offset and top offset. Missing insets count as 0, e.g. an inset of 0,
    * root x of 0 and field x of 24 give a left offset of 24.
    */
   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      this.canvasBounds[0] = this.findViewById(R.id.board_frame).getWidth();
      this.canvasBounds[1] = this.findViewById(R.id.trl_draw_view).getHeight();
      View gameRoot = this.findViewById(R.id.game_root);
      View gameField = this.findViewById(R.id.game_field);
      // `getRootWindowInsets` gives null when the decor view is not attached, which leads to the
      // zero-inset fallback below.
      WindowInsetsCompat rawInsets = ViewCompat.getRootWindowInsets(this.getWindow().getDecorView());
      Insets insets;
      if (rawInsets != null) {
         insets = rawInsets.getInsets(WindowInsetsCompat.Type.systemBars());
      } else {
         insets = null;
      }

      int leftInset = insets != null ? insets.left : 0;
      this.canvasBounds[2] = (int)(leftInset + gameRoot.getX() + gameField.getX());
      int topInset = insets != null ? insets.top : 0;
      this.canvasBounds[3] = (int)(topInset + gameRoot.getY() + gameField.getY());
   }

   /**
    * Static accessors let the ad callback and the animation listeners reach private fields of the
    * activity.
    */
   public static final void setInterstitialAd(PuzzleGame game, InterstitialAd ad) {
      game.interstitialAd = ad;
   }

   public static final Drawable[] getDrawables(PuzzleGame game) {
      return game.drawables;
   }

   public static final ImageView[] getImageViews(PuzzleGame game) {
      return game.imageViews;
   }

   /**
    * Called from animation listeners to return the game to idle (0) once an animation completes.
    */
   public final void setState(int newState) {
      this.state = newState;
   }
}
