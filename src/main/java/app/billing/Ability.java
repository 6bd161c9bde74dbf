/*
 * Describes one ability for display and play: name, description and icon follow index ranges, and
 * the level comes from count. The cost derived from index and level decides when the ability is
 * ready, with the charge set by the caller. Charge starts at zero and lives only in this object.
 */
package app.billing;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.fenrotia.chempuz.R;

import common.AbilityData;

/**
 * One of the 35 abilities. Index 0 is none; 1..16 place a part of kind index - 1 on the board;
 * 17..32 turn a cell the player taps into kind index - 17; 33 deals a new board; 34 gives one more
 * move. The count (how many times the ability was drawn) is its level, up to the max level; a
 * higher level needs less charge. Charge grows by each compound's molar mass.
 */
public final class Ability {

    private static final int MAX_LEVEL = 10;

    private final int index;
    private final Resources resources;
    private final int count;
    private double charge;

    public Ability(int index, Resources resources, int count) {
        this.index = index;
        this.resources = resources;
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        if (index == 0) return resources.getString(R.string.ability_name_nothing);
        // The kind is index - 1 here and index - 17 below, so indexes 1 and 17 both name part 0;
        // any index above 33 falls through to one more move.
        if (index <= 16) return resources.getString(R.string.ability_name_place, partName(index - 1));
        if (index <= 32) return resources.getString(R.string.ability_name_turn, partName(index - 17));
        if (index == 33) return resources.getString(R.string.ability_name_new_board);
        return resources.getString(R.string.ability_name_one_more_move);
    }

    public String getDescription() {
        if (index == 0) return resources.getString(R.string.ability_text_nothing);
        if (index <= 16) return resources.getString(R.string.ability_text_place, partName(index - 1));
        if (index <= 32) return resources.getString(R.string.ability_text_turn, partName(index - 17));
        if (index == 33) return resources.getString(R.string.ability_text_new_board);
        return resources.getString(R.string.ability_text_one_more_move);
    }

    private String partName(int kind) {
        return resources.getStringArray(R.array.ability_part_names)[kind];
    }

    public Drawable getIcon() {
        return new AbilityData().getDrawable(index, resources);
    }

    public int getCount() {
        return count;
    }

    /** The "none" ability (index 0) has only one level. */
    public int getMaxLevel() {
        return index == 0 ? 1 : MAX_LEVEL;
    }

    /**
     * The charge needed: the base cost at level 1, 5% of it less for each level above, so 55% at
     * the max level. A count of 0 (not yet found) counts as level 1.
     */
    public int getCost() {
        int base;
        if (index == 0) base = 0;
        else if (index <= 16) base = 200;
        else if (index <= 32) base = 300;
        else if (index == 33) base = 400;
        else base = 500;
        // The count is clamped to 1..max level, then integer division gives the discount: index 5
        // at level 3 costs 200 - 400 / 20 = 180, level 10 costs 200 - 90 = 110, and index 0 costs
        // 0.
        int level = Math.max(1, Math.min(count, getMaxLevel()));
        return base - base * (level - 1) / 20;
    }

    public int getMaxCharge() {
        return getCost();
    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public boolean isReady() {
        // With a cost of 500, a charge of 450 is not ready and 510 is; index 0 is ready at charge
        // zero.
        return charge >= getCost();
    }
}
