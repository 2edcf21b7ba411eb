package com.torbenix.unisdk;

/**
 * The account a vendor signed in: its channel, the token the game server checks, the vendor's
 * user id and the product code (e.g. the OAuth client id) the token was issued for.
 */
public class UserInfo {
    public String channel;
    public String token;
    public String userId;
    public String channelProductCode;
}
