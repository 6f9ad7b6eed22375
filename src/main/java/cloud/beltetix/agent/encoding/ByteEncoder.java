/*
 * Encodes text as IBM866 bytes using a charset looked up once at class load; characters it cannot
 * map become the replacement byte.
 */
package cloud.beltetix.agent.encoding;

import java.nio.charset.Charset;

/**
 * The printer's default Cyrillic encoding, code page 866, used when no charset is set.
 */
public class ByteEncoder {
    private static final Charset CP866 = Charset.forName("IBM866");

    public static byte[] encode(String text) {
        return text.getBytes(CP866);
    }
}
