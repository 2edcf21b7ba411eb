/*
 * Hosts one runtime permission request: it reads the permission names from the "requestPermission"
 * string list extra and the code from the "requestCode" int extra, passes them to
 * GrantActivityCompat.requestPermissions, and when the result arrives forwards it to GrantManager
 * and finishes. onCreate handles the launching intent, and onNewIntent handles a relaunch of a
 * running instance with the same checks. A missing intent, a null or empty list, a missing code
 * (read as -1) or any exception finishes the activity without a request.
 */
package com.torbenix.fenvevio.grant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbenix.fenvevio.androidcompact.v4.GrantActivityCompat;

import java.util.ArrayList;

public class GrantActivity extends Activity implements GrantActivityCompat.OnRequestPermissionsResultCallback {

    public GrantActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Works on the delivered intent directly; the checks and the request match parseIntent.
        if (intent == null) {
            finish();
        } else {
            try {
                ArrayList<String> permissions = intent.getStringArrayListExtra("requestPermission");
                int requestCode = intent.getIntExtra("requestCode", -1);
                if (permissions == null || permissions.size() == 0 || requestCode == -1) {
                    finish();
                }else{
                    // Copies the list into a String[] in the same order for the request call.
                    String[] mPermissions = new String[permissions.size()];
                    for (int i = 0; i < permissions.size(); i++) {
                        mPermissions[i] = permissions.get(i);
                    }
                    GrantActivityCompat.requestPermissions(this, mPermissions, requestCode);
                }
            }catch (Exception e){
                e.printStackTrace();
                finish();
            }
        }
    }

    private void parseIntent(){
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            try {
                ArrayList<String> permissions = intent.getStringArrayListExtra("requestPermission");
                int requestCode = intent.getIntExtra("requestCode", -1);
                if (permissions == null || permissions.size() == 0 || requestCode == -1) {
                    finish();
                }else{
                    String[] mPermissions = new String[permissions.size()];
                    for (int i = 0; i < permissions.size(); i++) {
                        mPermissions[i] = permissions.get(i);
                    }
                    GrantActivityCompat.requestPermissions(this, mPermissions, requestCode);
                }
            }catch (Exception e){
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes this activity and the raw result arrays to GrantManager, then closes, since each
        // instance serves only the request it was started or relaunched with.
        GrantManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
