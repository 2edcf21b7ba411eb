package com.torbenix.unisdk.facebook.siginin;

/**
 * The signed-in Facebook account: token, user id and the profile fields the Graph request
 * returned. Gender is 1 male, 0 female, -1 other.
 */
public class AuthInfo {
    public String accessToken;
    public String thirdPartyUid;
    public String thirdPartyNickName;
    public String thirdPartyAvatarUri;
    public int thirdPartyGender;

    @Override
    public String toString() {
        return "AuthInfo{uid=" + thirdPartyUid + ", nickName=" + thirdPartyNickName
                + ", gender=" + thirdPartyGender + ", avatar=" + thirdPartyAvatarUri + "}";
    }
}
