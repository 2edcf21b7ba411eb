/*
 * Carries a cached string with its expiry time and, optionally, whether it came from memory or
 * local storage.
 */
package com.brivovia.apmsdk.framework.common.cache;

public class CacheEntry {
	//从内存缓存中获取的结果
	public static final int CACHE_FROM_MEMORY = 0;
	//从本地存储中获取的结果
	public static final int CACHE_FROM_DATABASE = 1;
	
	//缓存数据获取到的类型
	public int type = -1;
	//获取到的缓存数据
	public String value;
	//缓存过期的时间
	public long expireTime;
	
	public CacheEntry(String value, long expireTime){
		this.value = value;
		this.expireTime = expireTime;
	}
	
	/**
	 * Without this constructor, type stays -1, matching neither source constant.
	 */
	public CacheEntry(String value, long expireTime, int type){
		this(value, expireTime);
		this.type = type;
	}
}
