package app.billing;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;

public final class TrajectoryPoints {
    // Centre of the cell on a 6x6 grid, in unit coordinates
    private final Pair indexToPoint(int i) {
        // For i = 7: column 7 % 6 = 1 and row 7 / 6 = 1, so the point is (0.25, 0.25).
        return new Pair(
                (float)((i % 6) / 6.0 + 1.0 / 12.0),
                (float)((i / 6) / 6.0 + 1.0 / 12.0)
        );
    }

    /**
     * The trajectory needs at least 37 elements.
     */
    public final List toPoints(int[] trajectory) {
        List list = new ArrayList();
        // Element 36 holds the number of used cells
        int count = trajectory[36];
        for(int i = 0; i < count; ++i)
            list.add(indexToPoint(trajectory[i]));
        return list;
    }
}
