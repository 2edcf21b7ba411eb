/*
 * Caches app and device attributes in static fields: signing certificate, uid, version name, ABI,
 * Wi-Fi BSSID and network name, one meta-data value, installed package lists and reflective string
 * lookups. Each value has a numbered entry in dirtyFlags. Each getter of a cached value takes the
 * DeviceId.class lock and marks its entry dirty when the cached value is empty. It reloads through
 * its matching load method only while AppMonitor.foreground is false, then clears the entry and
 * returns the cache or a default. init loads signatures at once and queues InitTask, whose
 * resetDirtyFlags makes the next getter calls reload.
 */
package app.device3;

import app.util.Logger2;

import app.util2.StringUtils;

import app.config.DebugLog;

import app.lifecycle.AppMonitor;

import app.net.ReportManager;

import app.security.ReflectUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.gamesec.StringDecoder;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class DeviceId {


  /** 已安装应用程序列表，包括路径 */
  public static List installedAppsWithPath;

  /** 通过Activity查询得到的应用程序列表，包括路径和标签 */
  public static List labeledActivities;

  /** 已安装应用程序的包名列表 */
  public static List installedPackageNames;

  /** 通过Activity查询得到的应用程序包名列表 */
  public static List activityPackageNames;

  /** 线程池，用于执行重置缓存标志的任务 */
  public static final ThreadPoolExecutor executor;

  /** 应用程序的版本名称 */
  public static String versionName;

  /** 应用程序的签名信息 */
  public static Signature[] signatures;

  /** 应用程序的UID */
  public static String uid;

  /** 应用元数据中的值 */
  public static String metaValue;

  /** ABI值 */
  public static String abi;

  /** WiFi网络的BSSID */
  public static String bssid;

  /** WiFi网络的名称 */
  public static String networkName;

  /** 字符串缓存 */
  public static final HashMap stringCache;

  public static final HashMap extraCache;

  /** 缓存标志 */
  public static final ConcurrentHashMap dirtyFlags;

  static {
    // Each list is wrapped with Collections.synchronizedList, so single calls such as add or clear
    // lock the list, but iterating a returned list still needs the list's own lock.
    installedAppsWithPath = Collections.synchronizedList(new ArrayList<String>());

    labeledActivities = Collections.synchronizedList(new ArrayList<String>());

    installedPackageNames = Collections.synchronizedList(new ArrayList<String>());

    activityPackageNames = Collections.synchronizedList(new ArrayList<String>());

    int threadPoolSize = 5;
    int maxThreadPoolSize = 10;
    long keepAliveTime = 1000L;
    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    ArrayBlockingQueue arrayBlockingQueue = new ArrayBlockingQueue<>(50);
    // Runs 5 core threads and grows to 10 only once the 50-slot queue is full; idle extra threads
    // end after 1000 ms, and DiscardPolicy silently drops any task submitted beyond 10 running
    // plus 50 queued.
    executor =
        new ThreadPoolExecutor(
            threadPoolSize,
            maxThreadPoolSize,
            keepAliveTime,
            timeUnit,
            arrayBlockingQueue,
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.DiscardPolicy());

    // Empty strings and the null array mean not loaded yet; each getter turns an empty value into
    // a dirty flag.
    versionName = "";
    signatures = null;

    uid = "";

    metaValue = "";

    abi = "";
    bssid = "";
    networkName = "";
    stringCache = new HashMap();
    extraCache = new HashMap();
    // Keys used below: 0 package lists, 1 version name, 2 signatures, 3 string cache, 4 uid, 6
    // meta value, 7 ABI, 8 BSSID, 9 network name; resetDirtyFlags sets 0 through 9 to true.
    dirtyFlags = new ConcurrentHashMap();
  }

  /**
   * API 28 and up reads signingInfo.getApkContentsSigners(), older releases read the signatures
   * field; any failure is swallowed and leaves the previous array, which is null before the first
   * success. init calls this without the class lock, the two signature getters call it under it.
   */
  public static void loadSignatures(Context context) {

    int android_sdk_int = 28;
    int tag = PackageManager.GET_SIGNING_CERTIFICATES;
    int tag2 = PackageManager.GET_SIGNATURES;
    try {
      if (Build.VERSION.SDK_INT >= android_sdk_int) {
        String packageName = context.getPackageName();
        signatures =
            context
                .getPackageManager()
                .getPackageInfo(packageName, tag)
                .signingInfo
                .getApkContentsSigners();
      } else {
        String packageName = context.getPackageName();
        signatures =
            context
                .getPackageManager()
                .getPackageInfo(packageName, tag2)
                .signatures;
      }

    } catch (Throwable localThrowable) {
    }
  }

  /**
   * InitTask calls this while holding the DeviceId.class lock; the values themselves only change
   * at the next getter call made while AppMonitor.foreground is false.
   */
  public static void resetDirtyFlags() {
    dirtyFlags.put(0, Boolean.valueOf(true));
    dirtyFlags.put(1, Boolean.valueOf(true));
    dirtyFlags.put(2, Boolean.valueOf(true));
    dirtyFlags.put(3, Boolean.valueOf(true));
    dirtyFlags.put(4, Boolean.valueOf(true));
    dirtyFlags.put(5, Boolean.valueOf(true));
    dirtyFlags.put(6, Boolean.valueOf(true));
    dirtyFlags.put(7, Boolean.valueOf(true));
    dirtyFlags.put(8, Boolean.valueOf(true));
    dirtyFlags.put(9, Boolean.valueOf(true));
  }

  /**
   * Mode 1 refills labeledActivities through InstalledAppScanner and activityPackageNames from
   * activities answering an Intent whose action comes from StringDecoder. Mode 0 refills
   * installedAppsWithPath and installedPackageNames from getInstalledApplications. Any other value
   * only logs. Lists are cleared and refilled in place, so a caller holding a returned list can
   * see it empty or partly filled during a refresh.
   */
  public static void refreshPackageLists(Context context, int flag) {

    StringDecoder.safeDecrypt("");
    StringDecoder.safeDecrypt("");

    if (flag == 1) {
      Logger2.logInfoIfEnabled(StringDecoder.safeDecrypt(""), StringDecoder.safeDecrypt(""));
      labeledActivities =
          InstalledAppScanner.collectInstalledApps(context, labeledActivities);
      List list = activityPackageNames;

      StringDecoder.safeDecrypt("");
      StringDecoder.safeDecrypt("");

      // Clearing before the query means a PackageManager error leaves only the entries added
      // before it was thrown.
      list.clear();
      String action = StringDecoder.safeDecrypt("");
      Intent intent = new Intent(action);

      try {
        PackageManager packageManager = context.getPackageManager(); // 获取PackageManager
        // One ResolveInfo comes back per matching activity, so a package with two matching
        // activities is added twice.
        List<ResolveInfo> resolveInfos =
            packageManager.queryIntentActivities(
                intent, 0); // 查询能响应该Intent的Activity
        for (ResolveInfo resolveInfo : resolveInfos) {
          ActivityInfo activityInfo = resolveInfo.activityInfo; //获取到应用的信息
          if (InstalledAppScanner.isSystemApp(packageManager, activityInfo.packageName)) { // 判断是否是系统应用
            list.add(
                activityInfo.packageName); // 将系统应用的包名放入list中
          } else {
            list.add(
                activityInfo
                    .packageName); // 将非系统应用的包名放入list中
          }
        }
      } catch (Throwable th) {
        Logger2.logError(StringDecoder.safeDecrypt(""), Log.getStackTraceString(th));
      }
      // The same list object is reassigned, so the field reference does not change.
      activityPackageNames = list; //更新activityPackageNames
    } else if (flag == 0) {
      Logger2.logInfoIfEnabled(StringDecoder.safeDecrypt(""), StringDecoder.safeDecrypt(""));
      List list2 = installedAppsWithPath;

      StringDecoder.safeDecrypt("");
      StringDecoder.safeDecrypt("");

      list2.clear();

      try {
        PackageManager packageManager2 = context.getPackageManager();
        for (ApplicationInfo applicationInfo :
            packageManager2.getInstalledApplications(
                PackageManager.GET_SHARED_LIBRARY_FILES
                    | PackageManager.GET_META_DATA)) { // 获取所有的应用程序信息

          // Bit 1 of ApplicationInfo.flags is FLAG_SYSTEM.
          if ((applicationInfo.flags & 1) == 1) { // 判断是否是系统应用
            // Each entry is the package name and its sourceDir APK path joined with strings from
            // StringDecoder.
            list2.add(
                applicationInfo.packageName
                    + StringDecoder.safeDecrypt("")
                    + applicationInfo.sourceDir
                    + StringDecoder.safeDecrypt("")); // 将系统应用的包名和路径放入list中
          } else {
            list2.add(
                applicationInfo.packageName
                    + StringDecoder.safeDecrypt("")
                    + applicationInfo.sourceDir
                    + StringDecoder.safeDecrypt("")); // 将非系统应用的包名和路径放入list中
          }
        }
      } catch (Throwable th2) {
        Logger2.logError(StringDecoder.safeDecrypt(""), StringDecoder.safeDecrypt("") + th2.getMessage());
      }
      installedAppsWithPath = list2;

      List list3 = installedPackageNames;

      StringDecoder.safeDecrypt("");
      StringDecoder.safeDecrypt("");

      list3.clear();

      // A second getInstalledApplications query builds the name-only list, so the two mode 0 lists
      // can differ if packages change between the calls.
      try {
        PackageManager packageManager3 = context.getPackageManager();
        for (ApplicationInfo applicationInfo2 :
            packageManager3.getInstalledApplications(
                PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA)) {
          if ((applicationInfo2.flags & 1) == 1) {
            list3.add(applicationInfo2.packageName);
          } else {
            list3.add(applicationInfo2.packageName);
          }
        }
      } catch (Throwable th3) {
        Logger2.logError(StringDecoder.safeDecrypt(""), Log.getStackTraceString(th3));
      }
      installedPackageNames = list3;
    } else {
      // Any flag other than 0 or 1 changes no list.
      Logger2.logInfoIfEnabled(StringDecoder.safeDecrypt(""), StringDecoder.safeDecrypt(""));
    }
  }

  /**
   * Returns the app's uid as a decimal string, e.g. uid 10123 becomes "10123". While uid is empty
   * the entry is re-marked dirty on every call, so a failed or foreground-skipped load is tried
   * again on the next background call; the flag is cleared even when the lookup throws.
   */
  public static String getUid(Context context) {
    synchronized (DeviceId.class) {
      if (StringUtils.isEmpty(uid)) {
        dirtyFlags.put(4, Boolean.TRUE);
      }
      if (isDirty(4) && !AppMonitor.foreground) {
        try {
          uid =
              String.valueOf(
                  context
                      .getPackageManager()
                      .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                      .uid);
        } catch (Throwable th) {
          th.printStackTrace();
        }
        dirtyFlags.put(4, Boolean.FALSE);
      }
    }
    return (String) StringUtils.defaultIfEmpty(uid, "");
  }

  /**
   * NameNotFoundException leaves the old value, and the flag is still cleared, so only an empty
   * value brings another try.
   */
  public static String getVersionName(Context context) {
    synchronized (DeviceId.class) {
      if (StringUtils.isEmpty(versionName)) {
        dirtyFlags.put(1, Boolean.TRUE);
      }
      if (isDirty(1) && !AppMonitor.foreground) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
          PackageInfo packageInfo =
              packageManager.getPackageInfo(
                  packageName, 0);
          if (packageInfo != null) {
            versionName =
                packageInfo
                    .versionName; // get the version name from the package info
          }
        } catch (PackageManager.NameNotFoundException e) {
        }
        dirtyFlags.put(1, Boolean.FALSE);
      }
    }
    return (String) StringUtils.defaultIfEmpty(versionName, "");
  }

  /**
   * Below API 23 the BSSID is read with no permission check; from 23 on it is read only when
   * context is non-null and the permission named by StringDecoder is granted, otherwise bssid
   * keeps its old value.
   */
  public static String getBssid(Context context) {
    synchronized (DeviceId.class) {
      if (StringUtils.isEmpty(bssid)) {
        dirtyFlags.put(8, Boolean.TRUE);
      }
      if (isDirty(8) && !AppMonitor.foreground) {
        int android_sdk_int = Build.VERSION_CODES.M;

        if (Build.VERSION.SDK_INT < android_sdk_int) {
          bssid =
              ((WifiManager) context.getSystemService(StringDecoder.safeDecrypt(""))) // get the wifi manager service
                  .getConnectionInfo()
                  .getBSSID(); // get the BSSID from the connection info
        } else if (context != null
            && (context.checkSelfPermission(StringDecoder.safeDecrypt(""))
            == PackageManager.PERMISSION_GRANTED)) {
          bssid =
              ((WifiManager) context.getSystemService(StringDecoder.safeDecrypt("")))
                  .getConnectionInfo()
                  .getBSSID();
        }
        dirtyFlags.put(8, Boolean.FALSE);
      }
    }
    return (String) StringUtils.defaultIfEmpty(bssid, "");
  }

  /**
   * loadNetworkName may leave networkName unchanged; an empty value then makes the next background
   * call try again.
   */
  public static String getNetworkName(Context context) {
    synchronized (DeviceId.class) {
      if (StringUtils.isEmpty(networkName)) {
        dirtyFlags.put(9, Boolean.TRUE);
      }
      if (isDirty(9) && !AppMonitor.foreground) {
        loadNetworkName(context);
        dirtyFlags.put(9, Boolean.FALSE);
      }
    }
    return (String) StringUtils.defaultIfEmpty(networkName, "");
  }

  /**
   * Only the first signer's bytes are parsed, by a CertificateFactory whose type comes from
   * StringDecoder; the result is null when there are no signatures or parsing fails.
   */
  public static X509Certificate getSignatureCertificate(Context context) {
    synchronized (DeviceId.class) {
      // load signatures info if it is missed or dirty
      if (signatures == null) {
        dirtyFlags.put(2, Boolean.TRUE);
      }
      if (isDirty(2) && !AppMonitor.foreground) {
        loadSignatures(context);
        dirtyFlags.put(2, Boolean.FALSE);
      }

      byte[] signatureBytes = null;
      if (signatures != null && signatures.length > 0) {
        signatureBytes = signatures[0].toByteArray(); // get the bytes of the first signature
      }
      if (signatureBytes != null) {
        try {
          return (X509Certificate)
              CertificateFactory.getInstance(
                      StringDecoder.safeDecrypt(""))
                  .generateCertificate(new ByteArrayInputStream(signatureBytes));
        } catch (Throwable th) {
          // just ignore the error
        }
      }
    }
    return null;
  }

  /**
   * On API 21 and up reads a String field of this app's ApplicationInfo by reflection, falling
   * back to Build.SUPPORTED_ABIS[0] when that is empty; earlier releases use Build.CPU_ABI and
   * then CPU_ABI2. A null context leaves abi unchanged.
   */
  public static void loadAbi(Context context) {
    if (context != null) {

      int android_sdk_int = Build.VERSION_CODES.LOLLIPOP;

      if (Build.VERSION.SDK_INT >= android_sdk_int) {
        try {
          abi =
              (String) ReflectUtils.getFieldValue(context.getApplicationInfo(), StringDecoder.safeDecrypt(""));
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (StringUtils.isEmpty(abi)) {
          abi = Build.SUPPORTED_ABIS[0]; // get the first supported abi
        }
      } else {
        abi = Build.CPU_ABI; // get the cpu abi
        if (TextUtils.isEmpty(abi)) { // if the cpu abi is empty
          abi = Build.CPU_ABI2; // get the cpu abi2
        }
      }
      String DbgMsg2 = StringDecoder.safeDecrypt("");

      // Logs the chosen ABI at DEBUG level, with the value as the only format argument.
      DebugLog.log(Log.DEBUG, DebugLog.tag, DbgMsg2, new Object[] {abi});
    }
  }

  /**
   * Runs only below API 23 or when the StringDecoder-named permission is granted. On API 27 the
   * name comes from the active network's extra info with a StringDecoder substring removed. On all
   * other levels it is WifiManager's SSID, and from API 17 a value that starts and ends with the
   * StringDecoder markers loses its first and last character: a 6-character wrapped value becomes
   * substring(1, 5), its 4 inner characters.
   */
  public static void loadNetworkName(Context context) {

    int android_sdk_int = Build.VERSION.SDK_INT;

    if (android_sdk_int < Build.VERSION_CODES.M
        || context != null
            && (context.checkSelfPermission(StringDecoder.safeDecrypt(""))
                == PackageManager.PERMISSION_GRANTED)) {

      // The exclusive range 26 to 28 admits only 27, so the inner O_MR1 test is true here.
      if (android_sdk_int > Build.VERSION_CODES.O && android_sdk_int < Build.VERSION_CODES.P) {
        if (android_sdk_int == Build.VERSION_CODES.O_MR1) {
          ConnectivityManager connectivityManager =
              (ConnectivityManager) context.getSystemService(StringDecoder.safeDecrypt(""));
          assert connectivityManager != null;
          NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); // get the active network info
          // With no connected network or no extra info, networkName keeps its previous value.
          if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null) { // if the network info is connected and extra info is not null
            StringDecoder.safeDecrypt("");
            StringDecoder.safeDecrypt("");
            networkInfo.getExtraInfo(); // get the extra info
            networkName =
                networkInfo
                    .getExtraInfo()
                    .replace(
                        StringDecoder.safeDecrypt(""),
                        "");
          }
        }
      } else {
        // get wifiinfo
        WifiManager wifiManager =
            (WifiManager) context.getSystemService(StringDecoder.safeDecrypt(""));
        assert wifiManager != null;
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        StringDecoder.safeDecrypt("");
        StringDecoder.safeDecrypt("");
        connectionInfo.getSSID();
        String networkName2 = connectionInfo.getSSID();
        networkName =
            android_sdk_int >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && networkName2.startsWith(StringDecoder.safeDecrypt(""))
                    && networkName2.endsWith(StringDecoder.safeDecrypt(""))
                ? networkName2.substring(
                    1,
                    networkName2.length()
                        - 1) // drop the first and last character when the SSID is wrapped by the given markers
                : networkName2;
      }
    }
  }

  /**
   * A key never put in dirtyFlags counts as dirty, so each entry loads on its first background
   * call even before resetDirtyFlags runs.
   */
  public static boolean isDirty(int i) {
    Boolean bool = (Boolean) dirtyFlags.get(i);
    if (bool == null) {
      return true;
    }
    return bool.booleanValue();
  }

  /**
   * Returns the live labeledActivities list for flag 1 and installedAppsWithPath for any other
   * flag. Entry 0 is shared across both modes and with getActivityPackages. A refresh in one mode
   * clears it for the others, whose list then reloads only when it is empty or after
   * resetDirtyFlags.
   */
  public static List getPackageList(Context context, int flag) {
    List list;
    synchronized (DeviceId.class) {
      if ((flag == 1 && labeledActivities.isEmpty())
          || (flag == 0 && installedAppsWithPath.isEmpty())) {
        dirtyFlags.put(0, Boolean.TRUE);
      }
      if (isDirty(0) && !AppMonitor.foreground) {
        refreshPackageLists(context, flag);
        dirtyFlags.put(0, Boolean.FALSE);
      }
      StringDecoder.safeDecrypt("");
      StringDecoder.safeDecrypt("");

      list = flag == 1 ? labeledActivities : installedAppsWithPath;
    }
    return list;
  }

  /**
   * Reads one meta-data entry, keyed by a StringDecoder string, from the named package. A missing
   * key stores "" through Objects.toString, a null Bundle leaves metaValue unchanged, and any
   * exception such as an unknown package is swallowed.
   */
  public static void loadMetaData(Context context, String packageName) {
    try {
      ApplicationInfo info =
          context
              .getPackageManager()
              .getApplicationInfo(packageName, PackageManager.GET_META_DATA);

      if (info == null) {
        StringDecoder.safeDecrypt("");
        StringDecoder.safeDecrypt("");
      }

      Bundle metaData = info.metaData;

      if (metaData == null) {
        StringDecoder.safeDecrypt("");
        StringDecoder.safeDecrypt("");
      } else {
        Object metaDataValue = metaData.get(StringDecoder.safeDecrypt(""));
        metaValue = Objects.toString(metaDataValue, "");
        Logger2.logInfo(StringDecoder.safeDecrypt(""), StringDecoder.safeDecrypt("") + metaValue);
      }
    } catch (Throwable th) {
      // ignored
    }
  }

  /**
   * 根据配置的模式获取包名列表
   * 1为通过Activity查询得到的包名列表，其他为已安装应用的包名列表
   *
   * @param context 上下文
   * @return 包名列表
   */
  public static List getActivityPackages(Context context) {
    List list;
    synchronized (DeviceId.class) {
      // The mode is read from ReportManager on each call, so a mode switch returns the other list,
      // which is refreshed only if it is empty or entry 0 is dirty.
      int reverseFlag = ReportManager.getPackageListMode();
      if ((reverseFlag == 1 && activityPackageNames.isEmpty())
          || (reverseFlag == 0 && installedPackageNames.isEmpty())) {
        // 列表为空时标记需要刷新
        dirtyFlags.put(0, Boolean.TRUE);
      }
      if (isDirty(0) && !AppMonitor.foreground) {
        refreshPackageLists(context, reverseFlag);
        dirtyFlags.put(0, Boolean.FALSE);
      }
      StringDecoder.safeDecrypt("");
      StringDecoder.safeDecrypt("");

      list = reverseFlag == 1 ? activityPackageNames : installedPackageNames;
    }
    return list;
  }

  /**
   * Hashes the first signer's bytes with the MessageDigest algorithm named by hashAlg and returns
   * uppercase hex, two characters per byte; an unknown algorithm or missing signatures give "".
   */
  public static String getSignatureHash(Context context, String hashAlg) {
    synchronized (DeviceId.class) {

      if (signatures == null) { // load signature info if it is missed
        dirtyFlags.put(2, Boolean.TRUE);
      }
      if (isDirty(2) && !AppMonitor.foreground) {
        loadSignatures(context);
        dirtyFlags.put(2, Boolean.FALSE);
      }

      String result = "";
      if (signatures != null && signatures.length > 0) {
        try {
          MessageDigest messageDigest = MessageDigest.getInstance(hashAlg);
          messageDigest.update(signatures[0].toByteArray());
          byte[] digest = messageDigest.digest();

          char[] hexArray = "0123456789ABCDEF".toCharArray();
          char[] hexChars = new char[digest.length * 2];
          for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff maps a negative byte into 0 to 255 before indexing: byte -1 gives
            // v = 255, both nibbles 15, so "FF"; byte 0x3C gives nibbles 3 and 12, so "3C".
            int v = digest[i] & 0xff;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0f];
          }
          result = new String(hexChars);
        } catch (Throwable th) {
        }
      }
      return (String) StringUtils.defaultIfEmpty(result, "");
    }
  }

  /**
   * A lookup runs only when the key's cache entry is empty or entry 3 is dirty, the app is not in
   * the foreground and ReportManager.hasItem(key) returns 1. Entry 3 is a single flag for every
   * key, and defaultValue is returned when nothing non-empty is cached.
   */
  public static String lookupString(String key, String defaultValue) {
    String value;
    synchronized (DeviceId.class) {
      if (StringUtils.isEmpty((String) stringCache.get(key))) {
        dirtyFlags.put(3, Boolean.TRUE);
      }
      if (isDirty(3) && !AppMonitor.foreground && ReportManager.hasItem(key) == 1) {
        cacheLookup(key, defaultValue);
        dirtyFlags.put(3, Boolean.FALSE);
      }
      value = (String) stringCache.get(key);
    }
    return (String) StringUtils.defaultIfEmpty(value, defaultValue);
  }

  /**
   * Signatures load at once on the caller's thread; only the flag reset is queued on the executor.
   */
  public static void init(Context context) {
    loadSignatures(context);
    startInit();
  }

  /** Stable id of this device: ANDROID_ID, or the app uid where it is missing. */
  public static String getDeviceId(Context context) {
    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    // getUid returns "" when uid was never loaded and the app is in the foreground, so this result
    // can be empty.
    return StringUtils.isEmpty(id) ? getUid(context) : id;
  }

  /**
   * Under DiscardPolicy an overloaded executor drops InitTask without throwing.
   */
  public static void startInit() {
    StringDecoder.safeDecrypt("");
    StringDecoder.safeDecrypt("");

    // reset the dirty flags in a background thread
    try {
      executor.execute(new InitTask()); // run init task in a thread
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Calls by reflection a public method with two String parameters, passing key and defaultValue;
   * the class name and method name both come from StringDecoder. The Class object passed as target
   * is ignored when the method is static, otherwise invoke throws and the error is swallowed. A
   * null or empty result is stored as a StringDecoder fallback. lookupString holds the
   * DeviceId.class lock around this call, which guards the plain HashMap.
   */
  public static void cacheLookup(String key, String defaultValue) {

    Logger2.logInfoIfEnabled(
        StringDecoder.safeDecrypt(""),
        StringDecoder.safeDecrypt("") + AppMonitor.foreground + StringDecoder.safeDecrypt("") + key);
    try {
      Class<?> cl = Class.forName(StringDecoder.safeDecrypt(""));
      Method m =
          cl.getMethod(StringDecoder.safeDecrypt(""), new Class[] {String.class, String.class});
      String value = (String) m.invoke(cl, new Object[] {key, defaultValue});
      stringCache.put(key, (String) StringUtils.defaultIfEmpty(value, StringDecoder.safeDecrypt("")));
    } catch (Throwable th) {
    }
  }

  /**
   * packageName is used only when a load runs; once metaValue is non-empty and entry 6 is clear,
   * the cached value is returned whatever package is passed.
   */
  public static String getMetaValue(Context context, String packageName) {
    synchronized (DeviceId.class) {
      if (StringUtils.isEmpty(metaValue)) {
        dirtyFlags.put(6, Boolean.TRUE);
      }
      if (isDirty(6) && !AppMonitor.foreground) {
        loadMetaData(context, packageName);
        dirtyFlags.put(6, Boolean.FALSE);
      }
    }
    return (String) StringUtils.defaultIfEmpty(metaValue, "");
  }

  /**
   * Same cache pattern around loadAbi, using entry 7.
   */
  public static String getAbi(Context context) {
    synchronized (DeviceId.class) {
      if (StringUtils.isEmpty(abi)) {
        dirtyFlags.put(7, Boolean.TRUE);
      }
      if (isDirty(7) && !AppMonitor.foreground) {
        loadAbi(context);
        dirtyFlags.put(7, Boolean.FALSE);
      }
    }
    return (String) StringUtils.defaultIfEmpty(abi, "");
  }
}
