/*
 * Maps an ability index to its icon drawable: the index range selects either a fixed drawable or a
 * slot of one of the two part tables. The chosen id is loaded through ResourcesCompat with no
 * theme.
 */
package common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.fenrotia.chempuz.R;

/**
 * The icons of the 35 abilities: the part image of the kind an ability places (1..16), the
 * highlighted part image of the kind it turns a cell into (17..32), and an own image for none (0),
 * a new board (33) and one more move (34).
 */
public final class AbilityData {

    /**
     * Slot k holds kind k, so index 5 gives part4 and index 20 gives part3t.
     */
    private static final int[] PARTS = {
            R.drawable.part0, R.drawable.part1, R.drawable.part2, R.drawable.part3,
            R.drawable.part4, R.drawable.part5, R.drawable.part6, R.drawable.part7,
            R.drawable.part8, R.drawable.part9, R.drawable.part10, R.drawable.part11,
            R.drawable.part12, R.drawable.part13, R.drawable.part14, R.drawable.part15};

    private static final int[] HIGHLIGHTED_PARTS = {
            R.drawable.part0t, R.drawable.part1t, R.drawable.part2t, R.drawable.part3t,
            R.drawable.part4t, R.drawable.part5t, R.drawable.part6t, R.drawable.part7t,
            R.drawable.part8t, R.drawable.part9t, R.drawable.part10t, R.drawable.part11t,
            R.drawable.part12t, R.drawable.part13t, R.drawable.part14t, R.drawable.part15t};

    public Drawable getDrawable(int i, Resources resources) {
        int id;
        if (i == 0) id = R.drawable.ability_none;
        else if (i <= 16) id = PARTS[i - 1];
        else if (i <= 32) id = HIGHLIGHTED_PARTS[i - 17];
        else if (i == 33) id = R.drawable.ability_new_board;
        else id = R.drawable.ability_one_more_move;
        return ResourcesCompat.getDrawable(resources, id, null);
    }
}
