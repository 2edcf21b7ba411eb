/*
 * Mutable holder of the public values a host passes to initialize the SDK. There is no validation,
 * and the only defaults are channelPkgType, which starts at -1, and the EMPTY string constant.
 */
package cn.melbenex.sdk.export;

import android.content.Context;

import org.json.JSONObject;

public class InitParam {

	/**
	 * Fixed marker string that callers can compare field values against.
	 */
	public static final String EMPTY = "empty";

	public String serverId;
	public String serverName;
	public String roleId;
	public String roleName;
	public String roleLevel;
	public String accountId;
	public String personId;
	public String appId;
	public String gameId;
	public Context context;
	public String channelId;
	public String openId;
	public String wxScene;
	public String system;
	public String subChannelId;
	public String apiToken;
	public String bizSrc;
	public String chUserType;
	public String chuid;
	public String si;
	public String ucId;
	public String dyScene;
	public String instantMode;
	public String channelBrand;
	public String installReferrer;
	public String cloudRunMode;          // 客户端运行模式
	public String cloudGameMode;         // 客户端游戏启动方式
	public String sdkVer;                // SDK版本
	public String apkBuildSeq;
	/**
	 * Stays -1 until a caller assigns a channel package type.
	 */
	public int channelPkgType = -1;	     // 渠道包类型
	public String ptid;                  // 平台 ID
	public JSONObject targetDeviceInfo;

}
