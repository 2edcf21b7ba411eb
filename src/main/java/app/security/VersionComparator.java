/*
 * Orders two version strings after splitting each at a decoded separator, comparing segments first
 * by length and then as text.
 */
package app.security;

import android.text.TextUtils;

import com.gamesec.StringDecoder;

public abstract class VersionComparator {

    public static int compareVersions(String versionNumberA, String versionNumberB) {
        // An empty or null input returns 0, the same result as equal versions.
        if (TextUtils.isEmpty(versionNumberA) || TextUtils.isEmpty(versionNumberB)) return 0;

        try {
            String[] partsA = versionNumberA.split(StringDecoder.decode("O08=\n"));
            String[] partsB = versionNumberB.split(StringDecoder.decode("O08=\n"));
            int minLength = Math.min(partsA.length, partsB.length);
            int diff = 0;
            for (int i = 0; i < minLength; i++) {
                // A longer segment wins before any text comparison, so "10" beats "9" (2 - 1 = 1).
                diff = partsA[i].length() - partsB[i].length();
                if (diff != 0) break;
                diff = partsA[i].compareTo(partsB[i]);
                if (diff != 0) break;
            }
            // If all shared segments are equal, the version with more segments is greater: 3
            // segments against 2 gives 1.
            return (diff != 0) ? diff : partsA.length - partsB.length;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
