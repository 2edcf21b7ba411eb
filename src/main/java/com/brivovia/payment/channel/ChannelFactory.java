/*
 * Keeps a single lazily created factory that, when built, loads every payment channel class listed
 * by name through reflection, instantiates it and registers it in a static map keyed by the
 * channel's getType() value. Callers then look up a channel by type, and the wrapper methods
 * forward init, destory, isSupport, isBillingSupport and handleActivityResult to it. When no
 * channel is registered for a type, or the call throws, they return a default of -1 or false.
 * Classes that cannot be found or instantiated are logged and skipped, so the map holds only
 * channels that loaded.
 */
package com.brivovia.payment.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivovia.payment.lib.logger.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 支付通道工厂
 * 改类负责初始化，并提供所有channel 的 get isSupport等方法
 */
public class ChannelFactory {
	
	public static final int FAILURE = -1;

	public static final String CLASS_NAME = "ChannelFactory";
	// 支付通道 maps
	private static Map<Integer, Object> channelMaps = new HashMap<Integer, Object>();

	// 通道类，启动时反射类名，获取对象
	public static final String[] channelClassList = {
			"com.brivovia.payment.channel.impl.GoogleChannel",
			"com.brivovia.payment.channel.impl.HuaweiChannel",
			"com.brivovia.payment.channel.impl.OneStoreChannel",
			"com.brivovia.payment.channel.impl.SumsumgChannel", };

	// 该类中只有一个实例
	public static final ChannelFactory getInstance() {
		// The holder class is initialised on first access, so the constructor and its reflective
		// loading run once, on the first getInstance call.
		return SingletonHolder.INSTANCE;
	}

	private ChannelFactory() {
		try {
			// Failures of single classes are caught inside loadChannelClass, so this catch only
			// covers anything thrown outside those per-class handlers.
			loadChannelClass();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始装在 通道类列表
	 */
	private void loadChannelClass() {
		List<Class> cList = new ArrayList<Class>();

		for (String className : channelClassList) {
			Class cls = null;
			try {
				cls = Class.forName(className);
				cList.add(cls);
				Logs.d(CLASS_NAME, "loadChannelClass " + className);
			} catch (ClassNotFoundException e) {
				Logs.d(CLASS_NAME,
						"loadChannelClass ClassNotFoundException="
								+ e.getMessage());
			}
		}
		// Instantiation is a second pass over the classes that were found. Each class needs a
		// no-argument constructor and must implement IChannel, or newInstance or the cast throws
		// and that class is skipped. Two channels reporting the same type would leave only the
		// later one in the map.
		for (Class cls : cList) {
			try {
				IChannel Ichannel = (IChannel) cls.newInstance();
				channelMaps.put(Ichannel.getType(), Ichannel);
			} catch (Exception e) {
				Logs.d(CLASS_NAME,
						"loadChannelClass newInstance Exception="
								+ e.getMessage());
			}
		}

	}

	/**
	 * 初始化支付渠道
	 * 
	 * @param context
	 * @param args
	 */
	public int init(Context context, Bundle args, int channelType) {

		// Stays -1 when the type is unregistered or the channel's init throws; otherwise it is the
		// channel's own result, for example RESULT_SUCCESSFUL (0) from the Samsung channel.
		int result = -1;
		try {

			IChannel channel = (IChannel) channelMaps.get(channelType);

			if (channel == null) {

				return result;
			}

			result = channel.init(context, args);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	// 资源释放
	public void destory() {

		// Each channel is released in its own try block, so one throwing destory does not stop the
		// rest.
		for (Object obj : channelMaps.values()) {

			try {
				IChannel channel = (IChannel) obj;
				if (channel != null) {
					channel.destory();
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public IChannel get(int channelType) {
		// Returns null for a type with no loaded channel; unlike the wrapper methods, there is no
		// null guard here.
		return (IChannel) channelMaps.get(channelType);
	}

	public boolean isSupport(int channelType) {
		boolean result = false;
		try {

			IChannel channel = get(channelType);
			if (channel == null) {
				return result;
			}
			result = channel.isSupport();
			Logs.d(CLASS_NAME, channel.getChannelName() + " isSupport:"
					+ result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isBillingSupport(int channelType) {
		boolean result = false;
		try {
			IChannel channel = get(channelType);
			if (channel == null) {
				return result;
			}
			result = channel.isBillingSupport();
			Logs.d(CLASS_NAME, channel.getChannelName()
					+ " isBillingSupport:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean handleActivityResult(int channelType, int requestCode,
			int resultCode, Intent data) {
		boolean result = false;
		try {
			IChannel channel = get(channelType);
			if (channel == null) {
				return result;
			}
			result = channel.handleActivityResult(requestCode, resultCode, data);
			Logs.d(CLASS_NAME, "isBillingSupport:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static class SingletonHolder {
		private static final ChannelFactory INSTANCE = new ChannelFactory();

	}
}
