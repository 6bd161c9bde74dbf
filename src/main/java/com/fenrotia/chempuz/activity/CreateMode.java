/*
 * Lets the player build a molecule by tapping atom parts, then looks up the chosen sequence and
 * shows the matching compound. Touches are hit-tested against the part table using sizes and
 * offsets measured in onWindowFocusChanged, so those values are only in place after the window has
 * gained focus. Each pick fills the next of ten stock images. The delete button removes the last
 * pick, and the confirm button sends the sequence to PatternLookup, fills the result views from
 * CompoundTable and empties the stock. The "collection" preferences file supplies the beginner
 * flag and records each compound found.
 */
package com.fenrotia.chempuz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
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
import com.google.android.gms.ads.MobileAds;

import app.billing.CompoundTable;
import app.billing.PatternLookup;

public final class CreateMode extends AppCompatActivity
{
    // width and height of one part cell, and x and y offset of the part table, used for hit testing
    private int[] buttonCoords = new int[4];
    // the first slots hold the chosen atoms, index 36 holds how many are chosen
    private int[] selectedAtoms = new int[37];
    /**
     * Read from preferences in onCreate. In beginner mode the last atom cannot be picked by touch,
     * and PatternLookup is also built in beginner mode.
     */
    private boolean isBeginner = true;
    /**
     * Ten stock images, one per selection slot, so a selection is capped at ten atoms.
     */
    private ImageView[] imgList;
    /**
     * One drawable per pickable atom, indexed by the value the hit tester returns: seventeen
     * entries, 0 to 16.
     */
    private Drawable[] drawList;
    /**
     * Counts back-button clicks so that only the first one starts ChooseMode.
     */
    private int buttonClicks;
    /**
     * Ten formula text views, filled in order from the pieces CompoundTable.getFormula returns.
     */
    private TextView[] txtList;

    private Judge hitTester = new Judge();
    private CompoundTable mdb = new CompoundTable();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_mode);

        this.imgList = new ImageView[]
        {
            this.findViewById(R.id.img_stock0),
            this.findViewById(R.id.img_stock1),
            this.findViewById(R.id.img_stock2),
            this.findViewById(R.id.img_stock3),
            this.findViewById(R.id.img_stock4),
            this.findViewById(R.id.img_stock5),
            this.findViewById(R.id.img_stock6),
            this.findViewById(R.id.img_stock7),
            this.findViewById(R.id.img_stock8),
            this.findViewById(R.id.img_stock9)
        };

        this.drawList = new Drawable[]
        {
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_h, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_he, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_li, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_be, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_b, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_c, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_n, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_o, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_f, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_ne, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_na, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_mg, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_al, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_si, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_p, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_s, null),
            ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_la_cl, null)
        };

        this.txtList = new TextView[]
        {
            this.findViewById(R.id.txt_h_formula1),
            this.findViewById(R.id.txt_h_formula2),
            this.findViewById(R.id.txt_h_formula3),
            this.findViewById(R.id.txt_h_formula4),
            this.findViewById(R.id.txt_h_formula5),
            this.findViewById(R.id.txt_h_formula6),
            this.findViewById(R.id.txt_h_formula7),
            this.findViewById(R.id.txt_h_formula8),
            this.findViewById(R.id.txt_h_formula9),
            this.findViewById(R.id.txt_h_formula10)
        };

        // Same preferences file that btnConfirmParts writes found compounds into; a missing flag
        // counts as beginner.
        SharedPreferences profile = this.getSharedPreferences("collection", Context.MODE_PRIVATE);
        this.isBeginner = profile.getBoolean("is_beginner", true);

        if (this.isBeginner)
        {
            this.findViewById(R.id.lock_v).setVisibility(View.INVISIBLE);
        }
        
        // Ads are initialised with an empty completion callback, and a banner request is made at
        // once without waiting for it.
        MobileAds.initialize(this, status -> {});
        AdView mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, after layout, so the views already have their sizes. Before
        // the first call all four values are zero.
        this.buttonCoords[0] = this.findViewById(R.id.btn_confirm_parts).getWidth();
        this.buttonCoords[1] = this.findViewById(R.id.btn_del_part).getHeight();

        LinearLayout moleculeLayout = this.findViewById(R.id.lnr_molecule);
        TableLayout buttonLayout = this.findViewById(R.id.tbl_layout_partselect);
        WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(this.getWindow().getDecorView());
        // Without root insets the offsets fall back to zero.
        Insets systemBars = rootInsets != null ? rootInsets.getInsets(WindowInsetsCompat.Type.systemBars()) : null;
        int insetX = systemBars != null ? systemBars.left : 0;
        int insetY = systemBars != null ? systemBars.top : 0;

        // getX and getY are relative to each view's parent, so the table's position is the inset
        // plus the molecule layout's position plus the table's position inside it. For example,
        // insetY 24, layout y 300 and table y 50 give 374.
        this.buttonCoords[2] = (int) (insetX + moleculeLayout.getX() + buttonLayout.getX());
        this.buttonCoords[3] = (int) (insetY + moleculeLayout.getY() + buttonLayout.getY());
    }

    /**
     * Back presses are swallowed; leaving goes through btnBackChooseModeOnClick5, which opens
     * ChooseMode.
     */
    @Override
    public void onBackPressed()
    {

    }

    public void btnBackChooseModeOnClick5(View view)
    {
        // Later clicks that arrive before finish takes effect see a non-zero count and do nothing,
        // so only one ChooseMode is started.
        if (0 == this.buttonClicks)
        {
            this.buttonClicks += 1;
            this.startActivity(new Intent(this, ChooseMode.class));
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            this.finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        // Only the press starts a pick; moves and releases are ignored, and every event is
        // reported as not consumed.
        if (e.getAction() == MotionEvent.ACTION_DOWN)
            {
                int atomIndex = this.hitTester.Circle((int) e.getX(), (int) e.getY(), this.buttonCoords);
                // -1 means no cell was hit. Beginners can pick up to index 15, so drawList's last
                // atom, 16, is reachable only outside beginner mode.
                int maxAtomIndex = this.isBeginner ? 15 : 16;
                
                if ((-1 != atomIndex) && (atomIndex <= maxAtomIndex))
                {
                    // Once ten atoms are chosen, further picks are dropped. With a count of 2, a
                    // pick raises it to 3 and stores the index in slot 2, whose image then shows
                    // that atom.
                    if (this.selectedAtoms[36] < 10)
                    {
                        this.selectedAtoms[36] += 1;
                        this.selectedAtoms[this.selectedAtoms[36] - 1] = atomIndex;
                        this.imgList[this.selectedAtoms[36] - 1].setImageDrawable(this.drawList[atomIndex]);
                    }
                }
            }
            return false;
    }

    public void btnDelPart(View view)
    {
        if (this.selectedAtoms[36] >= 1)
        {
            // The count is lowered first and the result is used as the index. With 3 atoms the
            // count becomes 2, and slot 2, the last pick, is cleared and its image blanked. With
            // no atoms nothing changes.
            this.selectedAtoms[this.selectedAtoms[36] -= 1] = 0;
            this.imgList[this.selectedAtoms[36]].setImageDrawable(
                ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_blank, null));
        }
    }

    public void btnConfirmParts(View view)
    {
        PatternLookup patternLookup = new PatternLookup(this.isBeginner);
        int nSelectedAtoms = this.selectedAtoms[36];

        // With no atoms chosen the press does nothing, and the result views keep what they show.
        if (nSelectedAtoms >= 1)
        {
            // Only the chosen slots are copied, so the lookup sees an array exactly as long as the
            // selection, in pick order.
            int[] selection = new int[nSelectedAtoms];

            for (int iAtom = 0; iAtom < nSelectedAtoms; iAtom++)
            {
                selection[iAtom] = this.selectedAtoms[iAtom];
            }

            int foundAt = patternLookup.findPatternIndex(selection);

            // Formula views are cleared first so that a shorter formula leaves no pieces of the
            // previous one behind.
            for (int i = 0; i < this.txtList.length; i++)
            {
                this.txtList[i].setText("");
            }

            // -1 means no pattern matched: the name view gets the str_hydrogen string, and the
            // mass and picture are emptied.
            if (-1 == foundAt)
            {
                ((TextView) this.findViewById(R.id.txt_newmolecule)).setText(this.getString(R.string.str_hydrogen));
                ((TextView) this.findViewById(R.id.txt_h_molarmass)).setText("");
                ((ImageView) this.findViewById(R.id.img_moleculeimage)).setImageDrawable(
                    ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_blank, null));
            }
            else
            {
                ((TextView) this.findViewById(R.id.txt_newmolecule)).setText(this.mdb.getCompoundName(foundAt));

                // Formula pieces go into the text views in order, one piece per view.
                String[] formula = this.mdb.getFormula(foundAt);
                for (int i = 0; i < formula.length; i++)
                {
                    this.txtList[i].setText(formula[i]);
                }

                String molarMass = String.valueOf(this.mdb.getMolarMass(foundAt));

                ((TextView) this.findViewById(R.id.txt_h_molarmass)).setText(molarMass + " g/mol");
                ((ImageView) this.findViewById(R.id.img_moleculeimage)).setImageDrawable(
                    new CompoundTable().getIcon(foundAt, this.getResources()));

                // Records the compound in the collection under its index as a string key. 0 is
                // written only when no value exists yet, so any value already stored there is left
                // alone.
                SharedPreferences profile = this.getSharedPreferences("collection", Context.MODE_PRIVATE);
                int collectionState = profile.getInt(Integer.toString(foundAt), -1);
                if (-1 == collectionState)
                {
                    SharedPreferences.Editor profileEdit = profile.edit();
                    profileEdit.putInt(Integer.toString(foundAt), 0);
                    profileEdit.apply();
                }
            }

            // All ten stock images and the count are reset, so the next touch starts a new
            // selection at slot 0. The old indices left in the array are overwritten as slots are
            // refilled.
            for (int i = 0; i < 10; i++)
            {
                this.imgList[i].setImageDrawable(
                ResourcesCompat.getDrawable(this.getResources(), R.drawable.atom_blank, null));
            }

            this.selectedAtoms[36] = 0;
        }
    }
}
