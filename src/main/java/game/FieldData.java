/*
 * Draws random part kinds for the board: the constructor fixes how many kinds can appear, and
 * every draw picks uniformly from 0 to that count minus one.
 */
package game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The parts of the 6 by 6 board. Beginners get kinds 0 to 15; otherwise kind 16 (the amino-acid
 * part) can appear too.
 */
public final class FieldData {
    private final int kindCount;
    private final Random random = new Random();

    public FieldData(boolean beginner) {
        this.kindCount = beginner ? 16 : 17;
    }

    /** 36 random part kinds, one per cell in the order r * 6 + c. */
    public int[] createParts() {
        return shuffleParts(36);
    }

    /** n new random part kinds, e.g. for the cells of a chain that formed a compound. */
    public int[] shuffleParts(int n) {
        int[] parts = new int[n];
        // nextInt(kindCount) gives 0..15 for beginners and 0..16 otherwise.
        for (int i = 0; i < n; i++) parts[i] = random.nextInt(kindCount);
        return parts;
    }

    /** A random cell that does not hold the kind yet; any cell when all of them hold it. */
    public int findPartner(int kind, int[] parts) {
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) if (parts[i] != kind) cells.add(i);
        // With every cell of one kind, e.g. 36 cells of kind 3, findPartner(3, parts) returns any
        // cell.
        return cells.isEmpty() ? random.nextInt(parts.length) : cells.get(random.nextInt(cells.size()));
    }
}
