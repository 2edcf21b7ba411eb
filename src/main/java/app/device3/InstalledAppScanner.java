/*
 * Lists apps that have an activity for one Intent action and tests whether a package carries the
 * system flag. DeviceId.refreshPackageLists calls collectInstalledApps in mode 1 and uses
 * isSystemApp while building its activity package list.
 */
package app.device3;

import app.util.Logger2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.gamesec.StringDecoder;

import java.util.List;

public abstract class InstalledAppScanner {

  /** 收集能响应指定Intent的应用程序信息
   * 包括应用程序的包名、APK文件的路径和应用程序的名称
   * @param context 上下文
   * @param appInfo 用于存放结果的列表，会先被清空
   * @return 收集到的应用程序信息
   */
  public static List collectInstalledApps(Context context, List appInfo) {
    StringDecoder.safeDecrypt("");
    StringDecoder.safeDecrypt("");

    // The caller's list is refilled in place and returned, so DeviceId.labeledActivities keeps the
    // same object.
    appInfo.clear();
    String action = StringDecoder.safeDecrypt("");
    Intent intent = new Intent(action);

    try {
      PackageManager packageManager = context.getPackageManager();
      // One ResolveInfo per matching activity, so a package with two matching activities yields
      // two entries.
      List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
      for (ResolveInfo resolveInfo : resolveInfos) {
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        String packageName = activityInfo.packageName;
        String apkPath = activityInfo.applicationInfo.sourceDir;
        // Activities without an APK path are left out of the result.
        if (apkPath != null && !apkPath.isEmpty()) {
          String appName;
          try {
            // loadLabel gives the display name, then every match of a StringDecoder pattern is
            // replaced; if this throws, a StringDecoder fallback name is used.
            appName = resolveInfo.activityInfo.loadLabel(packageManager).toString()
                .replaceAll(StringDecoder.safeDecrypt(""), StringDecoder.safeDecrypt(""));
          } catch (Exception e) {
            StringDecoder.safeDecrypt("");
            StringDecoder.safeDecrypt("");
            StringDecoder.safeDecrypt("");
            e.getMessage();
            appName = StringDecoder.safeDecrypt("");
          }

          // Each entry joins the package name, APK path and label with StringDecoder separators.
          if (isSystemApp(packageManager, packageName)) {
          // 系统应用
            appInfo.add(packageName + StringDecoder.safeDecrypt("") + apkPath + StringDecoder.safeDecrypt("") + appName);
          } else {
          // 非系统应用
            appInfo.add(packageName + StringDecoder.safeDecrypt("") + apkPath + StringDecoder.safeDecrypt("") + appName);
          }
        } else {
          StringDecoder.safeDecrypt("");
          StringDecoder.safeDecrypt("");
        }
      }
    } catch (Throwable e) {
      // An error from the query ends the scan, keeping the entries already added.
      Logger2.logError(StringDecoder.safeDecrypt(""), StringDecoder.safeDecrypt("") + e.getMessage());
    }

    StringDecoder.safeDecrypt("");
    StringDecoder.safeDecrypt("");

    appInfo.toString();

    return appInfo;
  }

  /**
   * 判断一个应用程序是否为系统应用程序
   * @param packageManager 包管理器
   * @param packageName 应用程序包名
   * @return true/false
   */
  public static boolean isSystemApp(PackageManager packageManager, String packageName) {
    // Looks the package up with flags 0 and tests FLAG_SYSTEM; an unknown package or other error
    // is logged and reported as not a system app.
    try {
      // 获取应用程序的信息
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
      // 判断是否为系统应用程序
      return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    } catch (Throwable e) {
      // 记录异常信息
      Logger2.logError(StringDecoder.safeDecrypt(""), StringDecoder.safeDecrypt("") + e.getMessage());
    }
    return false;
  }

}
