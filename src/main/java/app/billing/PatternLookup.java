/*
 * Maps a short sequence of small integers to its position in a fixed table of comma-joined keys,
 * and can turn a grid trajectory into such a sequence. The lookup tries the sequence as given and
 * then reversed, so mirrored sequences match the same entry. In restricted mode, matches at
 * position 116 or later count as misses. getPattern gives the integer-array form of a table entry
 * by position, and mapParts builds the input sequence by reading one part value for each cell the
 * trajectory visits.
 */
package app.billing;

public final class PatternLookup {
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it false, so
     * every match is returned.
     */
    private boolean restricted;
    private final int variantCount = 138;
    private final int restrictedLimit = 100;

    public PatternLookup() {
    }

    public PatternLookup(boolean restricted) {
        this.restricted = restricted;
    }

    public final int getRestrictedLimit() {
        return this.restrictedLimit;
    }

    public final int getVariantCount() {
        return this.variantCount;
    }

    public final int findPatternIndex(int[] chosenIndexes) {
        // The position of a key in this table is the result, so inserting or reordering entries
        // shifts every index after it.
        String[] patterns = {"12", "1,1", "1,2,1", "1,2,2,1", "1,2,2,2,1", "1,2,2,2,2,1", "1,2,2,2,2,2,1", "1,2,2,2,2,2,2,1", "1,2,2,2,2,2,2,2,1", "1,2,2,2,2,2,2,2,2,1", "1,13", "13,2,13", "2,2", "2,3,1", "2,3,2,1", "1,3,3,1", "3,3", "1,2,13", "13,2,2,13", "2,3,13", "2,3,5,7,1", "1,4", "1,2,4", "1,2,2,4", "1,2,2,2,4", "1,2,2,2,2,4", "1,2,2,2,2,2,4", "1,5,14", "1,2,5,14", "4,2,2,4", "1,5,1", "1,2,5,2,1", "1,2,5,1", "15", "1,6", "1,2,6", "1,7,1", "1,2,7,1", "1,2,7,2,1", "4,6", "1,8", "1,7,4", "1,2,8", "1,2,7,4", "1,2,2,8", "1,2,2,7,4", "8,8", "8,7,4", "4,7,7,4", "8,3,3,8", "8,3,3,7,4", "4,7,3,3,7,4", "1,7,5,7,1", "2,3,8", "2,3,7,4", "6,5,14", "1,7,5,14", "6,5,1", "6,5,2,1", "1,7,5,1", "1,7,5,2,1", "0", "0,0", "0,0,0", "0,1", "0,3,2", "1,0,1", "0,2,1", "0,13", "13,0,13", "0,9", "9,0,9", "0,10", "1,0,9", "0,8", "0,7,4", "0,4", "4,0,1", "0,0,4", "0,2,4", "4,0,9", "0,5,14", "0,5,7,1", "8,0,8", "8,0,7,4", "4,7,0,7,4", "4,0,8", "4,0,7,4", "0,7,5,2,1", "8,0,5,7,1", "4,7,0,5,7,1", "4,0,7,5,1", "4,0,7,5,14", "0,11", "0,6", "14,9", "11,7,11", "2,3,3,2", "11,2,2,2,2,2,2,11", "8,2,2,2,2,8", "8,2,2,2,2,7,4", "4,7,2,2,2,2,7,4", "13,7,0,7,13", "11,0,11", "14,4", "9", "4,10", "4,9", "14,13", "4,4", "13,13", "5,5", "14", "2,3,4", "11,2,8", "11,2,7,4", "4,0,4", "0,2,8", "0,2,7,4", "0,2,6", "0,2,7,1", "0,0,1", "0,0,8", "0,0,7,4", "0,0,9", "0,0,10", "0,0,11", "0,0,13", "0,0,0,0", "0,5,0", "0,5,1", "0,2,13", "8,2,8", "8,2,7,4", "4,7,2,7,4", "8,2,2,8", "8,2,2,7,4", "4,7,2,2,7,4", "8,2,2,2,8", "8,2,2,2,7,4", "4,7,2,2,2,7,4", "8,2,2,2,2,2,8", "8,2,2,2,2,2,7,4", "4,7,2,2,2,2,2,7,4", "8,2,2,2,2,2,2,8", "8,2,2,2,2,2,2,7,4", "4,7,2,2,2,2,2,2,7,4", "1,9", "9,2,9", "0,7,1", "16,1", "16,2,7,11", "16,2,8", "16,2,7,4", "16,2,2,7,11", "16,2,2,8", "16,2,2,7,4", "16,2,2,2,2,11", "16,2,0", "16,2,4", "16,2,0,4", "14,5,0,7,5,14", "1,5,7,5,1", "1,7,8", "1,7,7,4", "8,2,7,8", "4,7,2,7,8", "8,2,7,7,4", "4,7,2,7,7,4", "11,2,2,8", "11,2,2,7,4", "11,2,2,2,8", "11,2,2,2,7,4", "11,2,2,10"};

        String joined = "";
        for(int chosen : chosenIndexes)
            joined = joined + chosen + ",";

        // Drops the trailing comma, so {1,2,4} gives "1,2,4". An empty array leaves joined as "",
        // and substring(0, -1) then throws StringIndexOutOfBoundsException, so at least one
        // element is required.
        String key = joined.substring(0, joined.length() - 1);

        // -1 stays the result when neither the forward nor the reversed key matches.
        int index = -1;
        for(int i = 0; i < patterns.length; ++i) {
            if (key.equals(patterns[i])) {
                index = i;
                break;
            }
        }

        // Not found: try the same sequence in reverse order
        if (index == -1) {
            // Builds the key from the last element to the first. Example: {4,2,1} has no forward
            // match, but its reversed key "1,2,4" matches index 22.
            int length = chosenIndexes.length;
            joined = "";
            if (1 <= length) {
                int step = 1;
                while (true) {
                    joined = joined + chosenIndexes[length-step]  + ",";
                    if (step == length) {
                        break;
                    } else {
                        ++step;
                    }
                }
            }
            String reversedKey = joined.substring(0, joined.length() - 1);
            for(int i = 0; i < patterns.length; ++i) {
                if (reversedKey.equals(patterns[i])) {
                    index = i;
                    break;
                }
            }
        }
        // In restricted mode, a match at index 116 or higher is reported as -1, the same as no
        // match. Unrestricted mode returns the index found, or -1.
        return !(this.restricted && index >= 116) ? index : -1;
    }

    public final int[] getPattern(int i) {
        // Holds the same sequences as the string keys in findPatternIndex, in array form, so an
        // index from that method selects the matching array here.
        int[][] patterns = {{12}, {1, 1}, {1, 2, 1}, {1, 2, 2, 1}, {1, 2, 2, 2, 1}, {1, 2, 2, 2, 2, 1}, {1, 2, 2, 2, 2, 2, 1}, {1, 2, 2, 2, 2, 2, 2, 1}, {1, 2, 2, 2, 2, 2, 2, 2, 1}, {1, 2, 2, 2, 2, 2, 2, 2, 2, 1}, {1, 13}, {13, 2, 13}, {2, 2}, {2, 3, 1}, {2, 3, 2, 1}, {1, 3, 3, 1}, {3, 3}, {1, 2, 13}, {13, 2, 2, 13}, {2, 3, 13}, {2, 3, 5, 7, 1}, {1, 4}, {1, 2, 4}, {1, 2, 2, 4}, {1, 2, 2, 2, 4}, {1, 2, 2, 2, 2, 4}, {1, 2, 2, 2, 2, 2, 4}, {1, 5, 14}, {1, 2, 5, 14}, {4, 2, 2, 4}, {1, 5, 1}, {1, 2, 5, 2, 1}, {1, 2, 5, 1}, {15}, {1, 6}, {1, 2, 6}, {1, 7, 1}, {1, 2, 7, 1}, {1, 2, 7, 2, 1}, {4, 6}, {1, 8}, {1, 7, 4}, {1, 2, 8}, {1, 2, 7, 4}, {1, 2, 2, 8}, {1, 2, 2, 7, 4}, {8, 8}, {8, 7, 4}, {4, 7, 7, 4}, {8, 3, 3, 8}, {8, 3, 3, 7, 4}, {4, 7, 3, 3, 7, 4}, {1, 7, 5, 7, 1}, {2, 3, 8}, {2, 3, 7, 4}, {6, 5, 14}, {1, 7, 5, 14}, {6, 5, 1}, {6, 5, 2, 1}, {1, 7, 5, 1}, {1, 7, 5, 2, 1}, {0}, {0, 0}, {0, 0, 0}, {0, 1}, {0, 3, 2}, {1, 0, 1}, {0, 2, 1}, {0, 13}, {13, 0, 13}, {0, 9}, {9, 0, 9}, {0, 10}, {1, 0, 9}, {0, 8}, {0, 7, 4}, {0, 4}, {4, 0, 1}, {0, 0, 4}, {0, 2, 4}, {4, 0, 9}, {0, 5, 14}, {0, 5, 7, 1}, {8, 0, 8}, {8, 0, 7, 4}, {4, 7, 0, 7, 4}, {4, 0, 8}, {4, 0, 7, 4}, {0, 7, 5, 2, 1}, {8, 0, 5, 7, 1}, {4, 7, 0, 5, 7, 1}, {4, 0, 7, 5, 1}, {4, 0, 7, 5, 14}, {0, 11}, {0, 6}, {14, 9}, {11, 7, 11}, {2, 3, 3, 2}, {11, 2, 2, 2, 2, 2, 2, 11}, {8, 2, 2, 2, 2, 8}, {8, 2, 2, 2, 2, 7, 4}, {4, 7, 2, 2, 2, 2, 7, 4}, {13, 7, 0, 7, 13}, {11, 0, 11}, {14, 4}, {9}, {4, 10}, {4, 9}, {14, 13}, {4, 4}, {13, 13}, {5, 5}, {14}, {2, 3, 4}, {11, 2, 8}, {11, 2, 7, 4}, {4, 0, 4}, {0, 2, 8}, {0, 2, 7, 4}, {0, 2, 6}, {0, 2, 7, 1}, {0, 0, 1}, {0, 0, 8}, {0, 0, 7, 4}, {0, 0, 9}, {0, 0, 10}, {0, 0, 11}, {0, 0, 13}, {0, 0, 0, 0}, {0, 5, 0}, {0, 5, 1}, {0, 2, 13}, {8, 2, 8}, {8, 2, 7, 4}, {4, 7, 2, 7, 4}, {8, 2, 2, 8}, {8, 2, 2, 7, 4}, {4, 7, 2, 2, 7, 4}, {8, 2, 2, 2, 8}, {8, 2, 2, 2, 7, 4}, {4, 7, 2, 2, 2, 7, 4}, {8, 2, 2, 2, 2, 2, 8}, {8, 2, 2, 2, 2, 2, 7, 4}, {4, 7, 2, 2, 2, 2, 2, 7, 4}, {8, 2, 2, 2, 2, 2, 2, 8}, {8, 2, 2, 2, 2, 2, 2, 7, 4}, {4, 7, 2, 2, 2, 2, 2, 2, 7, 4}, {1, 9}, {9, 2, 9}, {0, 7, 1}, {16, 1}, {16, 2, 7, 11}, {16, 2, 8}, {16, 2, 7, 4}, {16, 2, 2, 7, 11}, {16, 2, 2, 8}, {16, 2, 2, 7, 4}, {16, 2, 2, 2, 2, 11}, {16, 2, 0}, {16, 2, 4}, {16, 2, 0, 4}, {14, 5, 0, 7, 5, 14}, {1, 5, 7, 5, 1}, {1, 7, 8}, {1, 7, 7, 4}, {8, 2, 7, 8}, {4, 7, 2, 7, 8}, {8, 2, 7, 7, 4}, {4, 7, 2, 7, 7, 4}, {11, 2, 2, 8}, {11, 2, 2, 7, 4}, {11, 2, 2, 2, 8}, {11, 2, 2, 2, 7, 4}, {11, 2, 2, 10}};
        // An index outside the table, including the -1 that findPatternIndex returns for a miss,
        // throws ArrayIndexOutOfBoundsException.
        return patterns[i];
    }

    public final int[] mapParts(int[] trajectory, int[] partsIndexes) {
        // Element 36 holds how many leading cells of the trajectory are in use, so the array needs
        // at least 37 elements and each used cell must be a valid index into partsIndexes.
        int count = trajectory[36];
        int[] parts = new int[count];
        // Example: trajectory {7, 8, ...} with element 36 equal to 2, and partsIndexes[7] = 1 and
        // partsIndexes[8] = 4, gives {1, 4}.
        for(int i = 0; i < count; ++i)
            parts[i] = partsIndexes[trajectory[i]];
        return parts;
    }
}
