/*
 * Keeps the player out of GameCenterActivity until three runtime permissions are granted, asking
 * for them one at a time. onCreate calls checkPhonePermission, which may show a first-run
 * explanation and then passes the first missing permission to requestNeedPermission.
 * onRequestPermissionsResult then moves on to the next missing permission, asks the same one again
 * after a rationale, or sends the user to the app settings screen. onActivityResult checks the
 * permission again when the user returns from settings. currentRequestPermission names the pending
 * permission and is saved in the instance state so a recreated activity picks up where it left
 * off. A refusal in any rationale or settings dialog leads to exitDialog, and once nothing is
 * missing, jump opens the game.
 */
package com.ixnevio.gamecenter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixnevio.notification.SharePreferenceUtl;

import java.util.ArrayList;
import java.util.Arrays;

public class IxnevioPermissionActivity extends Activity {

	/**
	 * This single code serves both the permission requests and the settings screen started for a
	 * result; both result callbacks act only when it matches.
	 */
	private static final int REQUEST_PHONE_PERMISSION_CODE = 10001;
	/**
	 * The order matters: every caller takes get(0) of the missing list, so permissions are asked
	 * in this order.
	 */
	private String[] allpermisison ;
	/**
	 * It is static, so it outlives activity recreation within the same process, and it is also
	 * written to the saved-state bundle in case the process is killed.
	 */
	private static String currentRequestPermission;
	/**
	 * Cleared in onResume, so only results delivered before the first resume after recreation are
	 * skipped.
	 */
	private boolean isSavedInstanceState = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allpermisison = new String[]{
				Manifest.permission.READ_PHONE_STATE , Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE};
		System.out.println("onCreate.....");
		if(savedInstanceState != null ){
			// Set so an onActivityResult delivered before the first onResume after recreation is
			// skipped; this block already issues the next request.
			isSavedInstanceState = true;
			// The key must match the one written in onSaveInstanceState; the value is null when no
			// request had started yet.
			currentRequestPermission = savedInstanceState.getString("permission" , null);
			System.out.println("onCreate  currentRequestPermission=" + currentRequestPermission);
			if(!TextUtils.isEmpty(currentRequestPermission)){
			    // If the pending permission was granted while the activity was gone, move on to
			    // the next missing one; otherwise ask for the same one again.
			    if(hasPermission(currentRequestPermission)){
                    ArrayList<String> perms =  needPermissionsList(allpermisison);
                    if(perms.size() == 0 ){
                        jump();
                        return;
                    }
                    System.out.println("还需要申请的个数：" + perms.size());
                    requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE , perms.get(0));
                }
                else{
                    //不具有权限，重新申请
                    requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE , currentRequestPermission);
                }
            } else {
                checkPhonePermission();
            }
			// This return keeps a recreated activity from also running the fresh-start path below,
			// which would issue a second request.
			return;
		}
		System.out.println("没有被系统意外回收");
		checkPhonePermission();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// After the first resume, a later result from the settings screen must be handled
		// normally, so the skip flag is dropped here.
		isSavedInstanceState = false;
		System.out.println("onResume..");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("onSaveInstanceState  currentRequestPermission=" + currentRequestPermission);
		// A null value is stored when nothing has been requested yet; onCreate treats null or
		// empty as a fresh start.
		outState.putString("permission" , currentRequestPermission);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		System.out.println("onRestoreInstanceState");
	}


	/**
	 * 判断是否有某项权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean hasPermission(String permission){
		System.out.println("hasPermission.....");
		// ContextCompat.checkSelfPermission works on every API level, and the TargetApi annotation
		// only affects lint.
		return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this,permission));
	}

    /**
     * 被用户拒绝了或者未申请的权限 集合
     */
	public ArrayList<String> needPermissionsList(String[] permissionsList){
        // The input order is kept, and an empty result means every permission is held, which all
        // callers treat as the signal to call jump.
        ArrayList<String> needPermissions = new ArrayList<String>();
		for(String permission:permissionsList){
            if(ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED){
                needPermissions.add(permission);
            }
        }
		return needPermissions;
    }

    /**
     * 逐个返回 判断这个权限是否需要提示
     */
    public boolean isNeedNotice(final String p){
        System.out.println("isNeedNotice...p:" + p);
        // This is true after an earlier plain denial, and false both when the permission was never
        // asked and when "don't ask again" was chosen.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,p)){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * 从权限集合中取出一个权限，做权限申请
     * @param code  int 类型 CODE
     * @param p     需要申请的权限
     */
    public void requestNeedPermission(final int code, final String p){
        // The permission is recorded before any dialog appears, so that the result callbacks and
        // onSaveInstanceState know which one is pending.
        currentRequestPermission = p;
        System.out.println("requestNeedPermission...");
        if(isNeedNotice(p)){//true 表示第一次申请过，提示一次该权限的用途,如果没有 则直接做权限申请
            String noticeMsg = "";
            System.out.println("需要提示......");
            if (TextUtils.equals(p, Manifest.permission.READ_PHONE_STATE)){
                noticeMsg = "獲取設備號可以準確分析廣告統計數據，以獲得更好的遊戲體驗。";
            } else if (TextUtils.equals(p, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    TextUtils.equals(p, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                noticeMsg = "遊戲需要存儲一些數據，方便您更好地體驗遊戲。";
            }
            System.out.println("noticeMsg:" + noticeMsg);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("溫馨提示").setMessage(noticeMsg);
            alert.setCancelable(false);
            alert.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // This asks again with the fixed request code rather than the code parameter,
                    // so the answer still reaches the matching branch of
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(IxnevioPermissionActivity.this,new String[]{p}, REQUEST_PHONE_PERMISSION_CODE);
                }
            });

            alert.setNegativeButton("拒絕",new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Posting runs exitDialog on a later main-thread pass, after this click has
                    // been fully handled.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            exitDialog();
                        }
                    });
                }
            });
            alert.show();
            System.out.println("dialog show......");
            return;
        }
        else{
            System.out.println("开始申请");
            System.out.println("code= " + code + " p=" + p);
            // Only one permission is requested at a time, so grantResults[0] in
            // onRequestPermissionsResult always refers to p.
            ActivityCompat.requestPermissions(IxnevioPermissionActivity.this,new String[]{p}, code);
        }
    }

	public void detailSetting(int code){
        // This opens the system details screen for this package; when the user comes back,
        // onActivityResult receives the same code.
        startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName())), code);
    }


	/**
	 * Reached after a denial when no rationale would be shown, meaning the system dialog can no
	 * longer appear and the user must grant the permission in settings.
	 */
	private void openSettings(final int code) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("溫馨提示").
                setMessage("為了更好的遊戲體驗,請您開啟以下權限:\n" +
                        "獲取設備號:準確統計廣告數據,優化遊戲體驗。\n" +
                        "存取資料:遊戲需要存儲一些數據,方便您更好體驗遊戲。" )
                .setPositiveButton("設置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        detailSetting(code);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                exitDialog();
                            }
                        });
                    }
                }).setCancelable(false);
        alert.create().show();
    }



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		System.out.println("onRequestPermissionsResult....code ="+ requestCode+ " permissions:"+ Arrays.toString(permissions)
				+" grantResults:"+ Arrays.toString(grantResults) +"  PackageManager.PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
			if(REQUEST_PHONE_PERMISSION_CODE == requestCode){
			// An empty grantResults, as happens when a request is interrupted, falls into the
			// denial branch.
			if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
				System.out.println("同意了这个权限。。。。");
                ArrayList<String> perms =  needPermissionsList(allpermisison);
                if(perms.size() == 0 ){
                    jump();
                    return;
                }
                System.out.println("还需要申请的个数：" + perms.size());
				requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE, perms.get(0) );
			}else{
				System.out.println("拒绝了这个权限   判断是否点击了不再提示");
				//再次申请拒绝了   判断是否点击了不再提示
				boolean needNotice = isNeedNotice(currentRequestPermission);
				//从未申请过 needNotice 一直为false
				if(!needNotice){
					//打开设置关闭了此应用获取设备信息权限
					System.out.println("拒绝了这个权限 ......点了不在提示  让他设置中打开权限" );
					// With "don't ask again" in effect, requestPermissions would fail at once
					// without showing anything, so the settings route is the only way forward.
					openSettings(requestCode);
                }
				else{

					System.out.println("拒绝了这个权限 ......重新申请" );
                    //没点不在提示  再次申请
                    requestNeedPermission(requestCode, currentRequestPermission);
                }
			}
			System.out.println("...........");
		}
		System.out.println("onRequestPermissionsResult....end");
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // After recreation, onCreate has already issued the next request, so handling this stale
        // result as well would start a duplicate request.
        if(isSavedInstanceState){
            isSavedInstanceState = false;
            return;
        }
		if(requestCode == REQUEST_PHONE_PERMISSION_CODE){
			System.out.println("onActivityResult......requestcode="+requestCode+" resultCode="+resultCode+ "currentRequestPermission===" + currentRequestPermission);
			// resultCode is not consulted; only the actual grant state of the pending permission
			// decides what happens next.
			if(hasPermission(currentRequestPermission)){
                //在onActivityResult 判断是否获取到这个权限 。获取到 继续申请剩下的权限
                ArrayList<String> perms =  needPermissionsList(allpermisison);
                if(perms.size() == 0 ){
                    jump();
                    return;
                }
                System.out.println("还需要申请的个数：" + perms.size());
				requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE , perms.get(0));
				return;
			}
			//不具有权限，重新申请
			requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE , currentRequestPermission);
		}
	}


	private void checkPhonePermission(){
		// 6.0才用动态权限
		System.out.println("申请权限 SDK_INT: "+ Build.VERSION.SDK_INT +" targetSdkVersion :"+ getApplicationInfo().targetSdkVersion);
		// This compares the app's target SDK, not the device's version; apps targeting below 23
		// receive their permissions at install time, so the game opens at once.
		if (getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M){
			System.out.println("低于6.0 不需要申请权限");
			jump();
			return;
		}

		// While the flag read here is false, an explanation dialog comes first, and its confirm
		// button stores true under the same key so later launches go straight to requesting.
		if(!SharePreferenceUtl.showFirstDialog(this, "showFirstDialog")){
			System.out.println("弹出对话框....");
			new AlertDialog.Builder(this).setTitle("許可請求").
					setMessage(
							"為了更好的遊戲體驗,請您開啟以下權限:\n" + "獲取設備號:準確統計廣告數據,優化遊戲體驗。\n" + "存取資料:遊戲需要存儲一些數據,方便您更好體驗遊戲"
					)
					.setPositiveButton(
							"確認", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							SharePreferenceUtl.putValue(IxnevioPermissionActivity.this, "showFirstDialog", true);
							ArrayList<String> needPermissions = needPermissionsList(allpermisison);
							if(needPermissions.size() == 0){
								jump();
								return;
							}
							requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE, needPermissions.get(0) );
						}
					}).setCancelable(false).create().show();
		}
		else {
		    //showFirstDialog 存在 点不在提示后 应该走这里
            ArrayList<String> needPermissions = needPermissionsList(allpermisison);
            if(needPermissions.size() == 0){
                jump();
                return;
            }
            requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE, needPermissions.get(0) );
        }
	}

	/**
	 * finish removes this screen, so pressing back in the game does not return to the permission
	 * flow.
	 */
	private void jump(){
        Intent intent = new Intent();
        intent.setClass(IxnevioPermissionActivity.this, GameCenterActivity.class);
        startActivity(intent);
        finish();
    }
	public void exitDialog(){  
		  
        AlertDialog.Builder builder=new AlertDialog.Builder(this);  
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("這些是遊戲的基本權限。 由於權限未獲得授權，請單擊“確認”將退出遊戲。");
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {  
              
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                // System.exit ends the whole process, not just this activity, after the user
                // acknowledges that the game cannot run without these permissions.
                System.exit(0);  
                  
            }  
        });  
        builder.create().show();  
    }
}
