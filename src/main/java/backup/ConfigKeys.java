/*
 * Holds strings that StringDecoder produces from numeric constants. buildKey places a user GUID
 * between two more decoded strings and returns the SHA-1 hex of the whole, which deleteUser sends
 * as its authToken.
 */
package backup;

import strings.StringDecoder;

public abstract class ConfigKeys {
    private static final String firstValue = StringDecoder.decode(-231615499324L);
    private static final String secondValue = StringDecoder.decode(-347579616316L);
    public static final String thirdValue = StringDecoder.decode(-459248766012L);
    public static final String fourthValue = StringDecoder.decode(-502198438972L);

    public static String buildKey(String userGuid) {
        return Sha1Helper.sha1(StringDecoder.decode(-3982232636L) + userGuid + StringDecoder.decode(-119946349628L));
    }
}
