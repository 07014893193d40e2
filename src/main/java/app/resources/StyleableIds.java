/*
 * Groups integer constants and integer arrays for use as index values and attribute lists. Each
 * array is a fixed set of identifiers, and two of them are empty.
 */
package app.resources;

public final class StyleableIds {
    public static final int indexOne = 1;
    public static final int indexZero = 0;
    public static final int valueOne = 1;
    public static final int valueTwo = 2;
    public static final int valueZero = 0;
    /**
     * Zero-length array; attrsEmpty below is a separate zero-length instance with the same
     * contents.
     */
    public static final int[] attrsNone = new int[0];
    public static final int[] attrsPrimary = {16843173, 16843551, 16844359, 2130903086, 2130903708};
    public static final int[] attrsPair = {16843173, 16844052};
    public static final int[] attrsExtra = {2130903578, 2130903579, 2130903580, 2130903581, 2130903582, 2130903583, 2130903584};
    public static final int[] attrsEmpty = new int[0];
    public static final int[] attrsFull = {16842755, 16842960, 16842961};
    public static final int[] attrsShort = {16842755, 16842961};
}
