/*
 * Holds four constants decoded once at class load by StringDecoder, and wrap, which places v
 * between two decoded strings and returns the TextEncoder encoding of the result.
 */
package com.zenrelix.community;

import com.zenrelix.common.TextEncoder;

import strings.StringDecoder;

public abstract class PhotoUploadStrings {
    private static final String firstValue = StringDecoder.decode(-4992240418619338780L);
    private static final String secondValue = StringDecoder.decode(-4992240534583455772L);
    public static final String thirdValue = StringDecoder.decode(-4992240646252605468L);
    public static final String fourthValue = StringDecoder.decode(-4992240689202278428L);

    public static String wrap(String v) {
        return TextEncoder.encode(StringDecoder.decode(-4992240190986072092L) + v + StringDecoder.decode(-4992240306950189084L));
    }
}
