/*
 * Builds one round of practice question ids from a fixed table of levels. A single level returns
 * its row, and level 0 samples a mix. Any other level draws on the mistake counts stored under
 * each id and lowers those counts as it uses them.
 */
package app.billing;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Practice questions. Row i of the table holds the compound ids of level i + 1 (levels 1 to 11).
 * Level 0 mixes the playable levels, level 12 (weak points) prefers ids with recorded mistakes.
 */
public final class QuestionSelector {
    private final int[][] ids = new int[][]{
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {10, 11, 12, 13, 14, 15, 16, 17, 18},
            {21, 22, 23, 24, 25, 26, 27, 28},
            {30, 31, 32, 33, 34, 35, 36, 37, 38},
            {39, 40, 42, 44, 46, 49, 52, 53, 55, 56, 57, 58, 59, 60},
            {61, 62, 63, 64, 65, 66, 67, 68, 69},
            {74, 76, 77, 78, 79, 80, 81, 82},
            {70, 71, 72, 73, 93, 94},
            {83, 86, 88, 89, 91, 92},
            {19, 20, 97, 98, 99, 102, 103, 113},
            {29, 95, 96, 104, 105, 106, 107, 108, 109, 110, 111, 112, 114}};

    /** The table itself: row i = level i + 1. */
    public int[][] getIds() {
        return ids;
    }

    /**
     * Levels 1 to 11: that level's ids shuffled. Level 0: fifteen ids drawn from the playable
     * levels. Level 12: ten distinct ids of the playable levels, first those whose mistake count
     * (key = id) is positive, halving each count taken, then the rest at random.
     */
    public int[] selectQuestions(int level, SharedPreferences mistakes, int[] playableLevels) {
        List<Integer> pool = new ArrayList<>();
        // Levels 1 to 11 ignore playableLevels and the mistake store.
        if (1 <= level && level <= 11) {
            for (int id : ids[level - 1]) pool.add(id);
            Collections.shuffle(pool);
            return toArray(pool);
        }
        for (int playable : playableLevels)
            if (1 <= playable && playable <= 11) for (int id : ids[playable - 1]) pool.add(id);
        Collections.shuffle(pool);
        if (level == 0) return toArray(pool.subList(0, Math.min(15, pool.size())));

        List<Integer> picks = new ArrayList<>();
        SharedPreferences.Editor editor = mistakes.edit();
        for (int id : pool) {
            int count = mistakes.getInt(String.valueOf(id), 0);
            // Counts are halved when picked, e.g. 3 becomes 1 and 1 becomes 0, so an id with a
            // single mistake is preferred once; only the first ten ids with mistakes, in shuffled
            // order, are taken.
            if (count > 0 && picks.size() < 10) {
                editor.putInt(String.valueOf(id), count / 2);
                picks.add(id);
            }
        }
        // apply writes the halved counts in the background.
        editor.apply();
        for (int id : pool) if (picks.size() < 10 && !picks.contains(id)) picks.add(id);
        // The final shuffle mixes the mistake ids in with the filler ids.
        Collections.shuffle(picks);
        return toArray(picks);
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) array[i] = list.get(i);
        return array;
    }
}
