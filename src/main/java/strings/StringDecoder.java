package strings;

/**
 * The code keeps some of its own strings hidden behind numbers. They are not decoded here: decode
 * only lets its callers compile and hands back null for every number, so no hidden text appears.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(long key) {
        return null;
    }
}
