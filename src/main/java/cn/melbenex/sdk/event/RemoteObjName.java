/*
 * Holds remote request-name constants, each annotated with the provider class that handles
 * requests under that name.
 */
package cn.melbenex.sdk.event;

import cn.melbenex.sdk.request.DefaultRequestProvider;
import cn.melbenex.sdk.remote.LogCollectProvider;
import cn.melbenex.sdk.request.RemoteObjectName;

public class RemoteObjName {

	@RemoteObjectName(value=DefaultRequestProvider.class)
	public static final String SYSTEM_SECURITY_KEY = "system.getSecurityKey";
	
	@RemoteObjectName(value=LogCollectProvider.class)
	public static final String LOG_COLLECT = "log.collect.agasdklog";

    @RemoteObjectName(value=DefaultRequestProvider.class)
    public static final String SYSTEM_CONFIG_CHECK = "system.config.check";

	/**
	 * Throwing here blocks instantiation, even through reflection.
	 */
	private RemoteObjName(){
		throw new IllegalAccessError("Do not call constructor of RemoteObjName.");
	}
}
