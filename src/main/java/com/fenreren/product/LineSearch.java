package com.fenreren.product;

/**
 * Searches the sorted positions of line ends.
 */
public final class LineSearch {

    public LineSearch(int unused) {
    }

    /**
     * Returns -2 when key is at or before values[low], -1 when it is after values[high], else the
     * index of the last value below key.
     */
    public static int binarySearch(int[] values, int low, int high, int key) {
        if (key <= values[low]) {
            return -2;
        }
        if (key > values[high]) {
            return -1;
        }
        // values[low] < key <= values[high]
        while (high - low > 1) {
            // Unsigned shift keeps the midpoint correct even when low + high overflows int.
            int middle = (low + high) >>> 1;
            if (values[middle] < key) {
                low = middle;
            } else {
                high = middle;
            }
        }
        // The loop ends with high == low + 1 and values[low] < key <= values[high], so low is the
        // last index below key.
        return low;
    }
}
