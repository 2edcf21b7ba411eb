package app.util3;

import com.gamesec.StringDecoder;

// remove string marker
public abstract class StringStripper {
    /**
     * Null input yields an empty string; otherwise every occurrence of the decoded marker is
     * removed.
     */
    public static String stripMarker(String str) {
        if (str != null) {
            return str.replace(StringDecoder.decode("XQ==\n"), "");
        }
        return "";
    }
}
