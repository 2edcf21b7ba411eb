package app.security2;

import com.gamesec.SecurityEngine;

/**
 * Asks the security engine for the device token and its version once, in the background.
 */
public final class TokenThread extends Thread {
    public volatile String securityToken = "";
    public volatile String sdkVersion = "";

    @Override
    public void run() {
        String token = SecurityEngine.token();
        String version = SecurityEngine.version();
        securityToken = token == null ? "" : token;
        sdkVersion = version == null ? "" : version;
    }
}
