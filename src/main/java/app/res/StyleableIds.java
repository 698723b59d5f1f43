/*
 * Holds one styleable attribute array and named positions into it, so code reads each attribute by
 * an index constant rather than a raw number; the indices run 0 to 6.
 */
package app.res;

/**
 * Styleable attribute identifiers and the indices into {@link #attrIds}.
 */
public final class StyleableIds {

    public static final int[] attrIds = { 2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687 };

    public static final int indexFour = 4;

    public static final int indexFive = 5;

    public static final int indexOne = 1;

    public static final int indexSix = 6;

    public static final int indexThree = 3;

    public static final int indexTwo = 2;

    public static final int indexZero = 0;

}
