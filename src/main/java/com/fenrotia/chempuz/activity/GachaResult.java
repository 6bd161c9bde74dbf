/*
 * Performs and shows a gacha draw. On a first creation it deducts the stones, raises the stored
 * count of each drawn index in the "ability" preferences and remembers the indexes. Every creation
 * lists those indexes, with the level read back from the preferences. The screen is left only
 * through btnBackShowAbilityOnClick.
 */
package com.fenrotia.chempuz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrotia.chempuz.R;

import java.util.Random;

import app.billing.Ability;

/**
 * Opened by ShowAbility with extra "number" (1 or 10): spends that many gacha stones, draws that
 * many abilities at random from 1..34, adds 1 to each drawn one's count and lists them.
 */
public final class GachaResult extends AppCompatActivity {

    /**
     * Set on the first back tap, so a second tap cannot start ShowAbility again.
     */
    private int busy;
    private int[] drawn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gacha_result);

        SharedPreferences shPref = getSharedPreferences("ability", MODE_PRIVATE);
        // A recreated screen gets the indexes drawn at its first opening and takes nothing again.
        drawn = savedInstanceState != null ? savedInstanceState.getIntArray("drawn") : null;
        if (drawn == null) {
            int number = getIntent().getIntExtra("number", 1);
            SharedPreferences.Editor editor = shPref.edit();
            editor.putInt(ShowAbility.ABILITY_GACHA_STONE, shPref.getInt(ShowAbility.ABILITY_GACHA_STONE, 0) - number);

            Random random = new Random();
            // Counts are read into an array first, so an index drawn twice in one ten-draw adds
            // up, e.g. a count of 2 drawn twice becomes 4.
            int[] counts = new int[35];
            for (int i = 0; i < 35; i++) {
                counts[i] = shPref.getInt(String.valueOf(i), 0);
            }
            drawn = new int[number];
            for (int n = 0; n < number; n++) {
                // nextInt(34) gives 0..33, so indexes 1..34 are equally likely and 0 is never
                // drawn.
                int index = 1 + random.nextInt(34);
                counts[index]++;
                editor.putInt(String.valueOf(index), counts[index]);
                drawn[n] = index;
            }
            // commit writes synchronously, so the rows below read the new counts.
            editor.commit();
        }

        LinearLayout list = findViewById(R.id.gacha_result_list);
        for (int index : drawn) {
            // The level shown is the stored total after this draw.
            Ability ability = new Ability(index, getResources(), shPref.getInt(String.valueOf(index), 0));
            View row = getLayoutInflater().inflate(R.layout.gacha_result_row, list, false);
            ((ImageView) row.findViewById(R.id.gacha_result_icon)).setImageDrawable(ability.getIcon());
            ((TextView) row.findViewById(R.id.gacha_result_name)).setText(ability.getName());
            list.addView(row);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray("drawn", drawn);
    }

    public void btnBackShowAbilityOnClick(View view) {
        if (busy == 0) {
            busy++;
            startActivity(new Intent(this, ShowAbility.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
