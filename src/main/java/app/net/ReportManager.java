package app.net;

import com.gamesec.StringDecoder;

/**
 * Switches of the collector, read from the cached server config (DataCache slot 10). A missing
 * switch reads as 1.
 */
public abstract class ReportManager {
    public static final String KEY_PACKAGE_LIST_MODE = StringDecoder.decode("");

    /** 1: packages found through launcher activities, 0: all installed packages. */
    public static int getPackageListMode() {
        return DataCache.getConfigInt(KEY_PACKAGE_LIST_MODE) == 1 ? 1 : 0;
    }

    /** 1 when the item may be looked up. */
    public static int hasItem(String key) {
        return DataCache.getConfigInt(key);
    }

    public static int readFlagA() {
        return getPackageListMode();
    }
}
