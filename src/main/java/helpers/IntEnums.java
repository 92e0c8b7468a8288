/*
 * Maps int-coded enum constants, numbered 1..n, to zero-based ordinals, and lists them.
 */
package helpers;

/**
 * Compiler helper for enums kept as ints: the constants of an enum of n values are 1..n, and
 * their ordinals are those values less one.
 */
public final class IntEnums {
    private IntEnums() {
    }

    /** The ordinal of a constant; 0 stands for null, as the helper throws for it. */
    public static int ordinal(int value) {
        if (value == 0) {
            // throw null raises a NullPointerException.
            throw null;
        }
        return value - 1;
    }

    /** All constants of an enum of n values, in order. */
    public static int[] values(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            // For n = 3 this fills [1, 2, 3]; n = 0 gives an empty array, and a negative n throws
            // at the allocation.
            values[i] = i + 1;
        }
        return values;
    }
}
