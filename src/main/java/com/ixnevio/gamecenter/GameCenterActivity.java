/*
 * Public wrapper methods that forward each call, with its arguments, to one method inherited from
 * BaseMainActivity. Most wrappers branch on isDebugMode(): when it returns true the inherited
 * method runs at once on the calling thread; otherwise the call is wrapped in a Runnable and
 * handed to runOnUiThread of UnityPlayer.currentActivity, so it runs on that activity's UI thread.
 * Three wrappers skip the check and always go through runOnUiThread: getPlatform,
 * getPlatformUserId and the no-argument enterGame. The login wrappers and buy also copy their
 * argument into the inherited field helpStr1. onCreate builds a test screen whose buttons call
 * these wrappers or the inherited methods, but only in debug mode; otherwise it stops after the
 * base setup.
 */
package com.ixnevio.gamecenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;
import com.ixnevio.gamecenter.utl.ResourceUtils;

public class GameCenterActivity extends BaseMainActivity {

    /**
     * These Button fields are assigned only on onCreate's debug path, so outside debug mode they
     * stay null and must not be dereferenced.
     */
    private Button dynamicupdate;
    private Button updatedown;
    private Button dynamicupdatezip;
    private Button updatedownzip;
    private Button serverBtn;
    private Button quickLoginBtn;
    private Button loginBtn;
    private Button accountCenterBtn;
    private Button paymentBtn;
    private Button enterGameBtn;
    private Button maintainNoticeButton;
    public void createRole() {

    }

    public void startGame() {

    }

    /**
     * Template for most wrappers below. In debug mode the inherited call runs synchronously and
     * the wrapper returns after it. Otherwise runOnUiThread runs the Runnable immediately if the
     * caller is already on the UI thread and queues it if not, so the wrapper may return before
     * the work has happened.
     */
    public void openCafe() {
        if(isDebugMode()){
            openCafeBBS();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                openCafeBBS();
            }
        });
    }

    /**
     * Parameters are final because the anonymous Runnable captures them. The console markers show
     * how far the call got: in debug mode only the first prints; otherwise the first two print on
     * the caller's thread and the third prints once the task runs on the UI thread.
     */
    public void chengjiu(final String roleName, final String roleId, final String serverId,final String serverName,final String name){
        System.out.println("进入成就方法.....................................111111");
        if(isDebugMode()){
            unlockAchievement( roleName,  roleId,  serverId, serverName, name);
            return;
        }
        System.out.println("进入成就方法.....................................22222222");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                System.out.println("进入成就方法.....................................333333333");
                unlockAchievement( roleName,  roleId,  serverId, serverName, name);
            }
        });
    }

    /**
     * productId and extra reach buyCommodityById_pro unchanged and in the same order on both
     * paths.
     */
    public void buy_pro(final String productId,final String extra) {
        if(isDebugMode()){
            buyCommodityById_pro(productId,extra);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                buyCommodityById_pro(productId,extra);
            }
        });
    }

    public void getGoodsList_pro() {
        if(isDebugMode()){
            getShopPropsList_pro();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                getShopPropsList_pro();
            }
        });
    }

    /**
     * Both strings go to mShareFB in the order received; the same handler is reached on either
     * path.
     */
    public void sharePlatform_WX(final String url, final String thumb){
        if(isDebugMode()){
            mShareFB(url,thumb);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                mShareFB(url,thumb);
            }
        });
    }

    /**
     * 联系客服
     */
    public void contactCustomer(){
        if(isDebugMode()){
            openCustomerService();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                openCustomerService();
            }
        });
    }

    public void loginEx(final String param, int id) {
        // The argument goes into helpStr1 before the branch; the debug path reads the field and
        // the posted task reads the parameter.
        this.helpStr1 = param;
        if(isDebugMode()){
            accountLogin(helpStr1);
            return;
        }

        // The task captures param rather than reading helpStr1. If another call overwrites
        // helpStr1 before this task runs, this task still sends its own argument.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                accountLogin(param);
            }
        });
    }

    public void  loginServer(final String param) {
        // Stores the argument first, like loginEx, so helpStr1 is set on both paths. The posted
        // task uses the captured param.
        this.helpStr1 = param;
        if(isDebugMode()){
            accountLoginServer(helpStr1);
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                accountLoginServer(param);
            }
        });
    }

    public void updateInfo() {
        if(isDebugMode()){
            updateInfoBasic();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                updateInfoBasic();
            }
        });
    }

    public void login(final String param) {
        // Same ordering as loginEx: the field is written before the branch, and the queued task
        // uses its captured copy of param.
        this.helpStr1 = param;
        if(isDebugMode()){
            quickLogin(helpStr1);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                quickLogin(param);
            }
        });
    }

    /**
     * Forwards to loginChange with no arguments; in debug mode it completes before this method
     * returns.
     */
    public void loginout() {
        if(isDebugMode()){
            loginChange();
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                loginChange();
            }
        });
    }

    /**
     * Returns nothing itself. Whatever checkLoginStatus produces is not passed back through this
     * wrapper.
     */
    public void isLogin() {
        if(isDebugMode()){
            checkLoginStatus();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                checkLoginStatus();
            }
        });
    }
    public void getServerList(){
        if(isDebugMode()){
            serverList();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                serverList();
            }
        });
    }

    /**
     * Takes a url and forwards it to dynamicUpdate. The matching download wrapper,
     * downDynamicUpdate, takes no arguments.
     */
    public void getDynamicUpdate(final String url){
        if(isDebugMode()){
            dynamicUpdate(url);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                dynamicUpdate(url);
            }
        });
    }

    /**
     * Calls updateFiles with no arguments. On the debug test screen, one button calls
     * getDynamicUpdate and a different button calls this.
     */
    public void downDynamicUpdate(){
        if(isDebugMode()){
            updateFiles();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                updateFiles();
            }
        });
    }
    /**
     * Zip variant of getDynamicUpdate; it forwards the same kind of url string to
     * dynamicUpdateZip.
     */
    public void getDynamicUpdateZip(final String url){
        if(isDebugMode()){
            dynamicUpdateZip(url);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                dynamicUpdateZip(url);
            }
        });
    }
    /**
     * Zip variant of downDynamicUpdate; it calls updateFilesZip with no arguments.
     */
    public void downDynamicUpdateZip(){
        if(isDebugMode()){
            updateFilesZip();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                updateFilesZip();
            }
        });
    }
    /**
     * helpStr1 is assigned only after the debug branch, so a call in debug mode returns before the
     * field is written and it keeps its previous value.
     */
    public void buy(final String param) {
        if(isDebugMode()){
            buyCommodityById(param);
            return;
        }
        this.helpStr1 = param;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                buyCommodityById(param);
            }
        });
    }

    public void enterSocial() {
        if(isDebugMode()){
            showSocial();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                showSocial();
            }
        });
    }

    /**
     * There is no isDebugMode() check here: platform() always goes through runOnUiThread, even in
     * debug mode.
     */
    public void getPlatform() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                platform();
            }
        });
    }

    /**
     * Like getPlatform, this always posts through runOnUiThread, so when called off the UI thread
     * platformUserId runs after this method returns.
     */
    public void getPlatformUserId() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                platformUserId();
            }
        });
    }

    /**
     * Forwards to getShopPropsList with no arguments; compare getGoodsList_pro, which calls
     * getShopPropsList_pro.
     */
    public void getGoodsList(){
        if(isDebugMode()){
            getShopPropsList();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                getShopPropsList();
            }
        });
    }

    /**
     * exit calls exitPlatform, while showExit below calls showExitGame; the two wrappers reach
     * different inherited methods.
     */
    public void exit() {
        if(isDebugMode()){
            exitPlatform();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                exitPlatform();
            }
        });
    }

    public void showExit() {
        if(isDebugMode()){
            showExitGame();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                showExitGame();
            }
        });
    }

    /**
     * This no-argument overload always posts ykEnterGame() and ignores debug mode. The
     * six-argument enterGame further down does check isDebugMode().
     */
    public void enterGame() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ykEnterGame();
            }
        });
    }

    /**
     * The argument order changes: type is the first parameter here but the third argument to
     * mShare, after url and content. For example, sharePlatform(2, u, c, f) calls mShare(u, c, 2,
     * f).
     */
    public void sharePlatform(final int type,final String url,final String content,final String fileurl) {
        if(isDebugMode()){
            mShare(url,content,type,fileurl);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                mShare(url,content,type,fileurl);
            }
        });
    }

    /**
     * The values reach ykGameRoleInfo in this order: role id, name, level, zone id, zone name,
     * balance.
     */
    public void gameRoleInfo(final String roleId, final String roleName, final String roleLevel, final String zoneId, final String zoneName,final String balance,final String extra) {
        if(isDebugMode()){
            ykGameRoleInfo(roleId, roleName, roleLevel, zoneId, zoneName,balance);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ykGameRoleInfo(roleId, roleName, roleLevel, zoneId, zoneName,balance);
            }
        });
    }

    /**
     * roleId, roleVip and orderId are forwarded to ykPayGameRoleInfo unchanged.
     */
    public void payGameRoleInfo(final String roleId, final String roleVip,final String orderId) {
        if (isDebugMode()) {
            ykPayGameRoleInfo(roleId,roleVip,orderId);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ykPayGameRoleInfo(roleId,roleVip,orderId);
            }
        });
    }
    /**
     * The single-argument stepInfo overload is selected here by arity; gameStepInfoFlag below
     * calls the two-argument form.
     */
    public void gameStepInfo(final String step)
    {
        if (isDebugMode()) {
            stepInfo(step);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                stepInfo(step);
            }
        });
    }

    /**
     * flag and pageName go to the two-argument stepInfo in that order.
     */
    public void gameStepInfoFlag(final String flag,final String pageName)
    {
        if (isDebugMode()) {
            stepInfo(flag,pageName);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                stepInfo(flag,pageName);
            }
        });
    }

    /**
     * Calls maintainNotice with no arguments. On the test screen, the button named maintainNotice
     * calls setClipboard instead.
     */
    public void getMaintainNotice(){
        if (isDebugMode()) {
            maintainNotice();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                maintainNotice();
            }
        });
    }

    /**
     * The channel string is passed unchanged to the inherited clipoboard method.
     */
    public void setClipboard(final String channel){
        if (isDebugMode()) {
            clipoboard(channel);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                clipoboard(channel);
            }
        });

    }

    /**
     * The three strings are passed to ykStartVedio unchanged. The debug screen's account-center
     * button calls ykStartVedio directly instead of going through this wrapper.
     */
    public void startRecordVedio(final String vedioName, final String vedioType, final String vedioTime){
        if (isDebugMode()){
            ykStartVedio(vedioName, vedioType, vedioTime);
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ykStartVedio(vedioName, vedioType, vedioTime);
            }
        });
    }

    /**
     * Takes no arguments. Stopping relies on whatever state the inherited ykStartVedio/ykStopVedio
     * pair keeps.
     */
    public void stopRecordVedio(){
        if (isDebugMode()){
            ykStopVedio();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ykStopVedio();
            }
        });

    }

    /**
     * vedioUrl is forwarded unchanged to ykPlayVedio.
     */
    public void playVedio(final String vedioUrl)
    {
        if (isDebugMode()){
            ykPlayVedio(vedioUrl);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ykPlayVedio(vedioUrl);
            }
        });

    }

    /**
     * Returns void, so any battery value getCurrBattery obtains is not handed back through this
     * method.
     */
    public void getBattery()
    {
        if (isDebugMode()){
            getCurrBattery();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrBattery();
            }
        });

    }
    /**
     * Like getBattery, this only triggers the inherited query, here getIxnevioMemory; no value
     * comes back through the wrapper.
     */
    public void getMemory()
    {
        if (isDebugMode()){
            getIxnevioMemory();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getIxnevioMemory();
            }
        });

    }
    /**
     * Six-argument overload of enterGame. Unlike the no-argument form, it checks isDebugMode() and
     * passes role data to ykEnterGame in the order received.
     */
    public void enterGame(final String roleId, final String roleName, final String roleLevel, final String zoneId, final String zoneName,final String balance) {
        if (isDebugMode()){
            ykEnterGame(roleId, roleName, roleLevel, zoneId, zoneName,balance);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ykEnterGame(roleId, roleName, roleLevel, zoneId, zoneName,balance);
            }
        });
    }

    /**
     * Only the balance string is forwarded to ykLevelUp.
     */
    public void levelUp(final String balance) {
        if (isDebugMode()){
            ykLevelUp(balance);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ykLevelUp(balance);
            }
        });
    }

    /**
     * Overload of the empty createRole(). This form passes the six role fields to ykCreateRole in
     * the order received.
     */
    public void createRole(final String roleId, final String roleName, final String roleLevel, final String zoneId, final String zoneName,final String balance) {
        if (isDebugMode()){
            ykCreateRole(roleId, roleName, roleLevel, zoneId, zoneName,balance);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ykCreateRole(roleId, roleName, roleLevel, zoneId, zoneName,balance);
            }
        });
    }

    /**
     * Forwards to yk_restartApplication; in debug mode it runs on the calling thread before this
     * method returns.
     */
    public void restartApplication()
    {
        if (isDebugMode()){
            yk_restartApplication();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                yk_restartApplication();
            }
        });
    }

    public void udpPush(final String serverIp, final String serverPort,final String userid) {
        // The three parameters are logged before the branch, so they print on both paths. The port
        // stays a String and is passed to startudppush unparsed.
        System.out.println("serverIp :"+serverIp+" serverPort: "+serverPort+" userid: "+userid);

        if (isDebugMode()){
            startudppush(serverIp,serverPort,  userid);
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startudppush(serverIp,serverPort,  userid);
            }
        });
    }
    //清除更新缓存方法
    public  void clearUpdateCache()
    {
        // The log line prints on both paths before cleanCache is reached.
        System.out.println("进入clearUpdateCache.....");
        if (isDebugMode()){
            cleanCache();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cleanCache();
            }
        });
    }


    /**
     * Forwards to ykOpenNotchScreen using the same debug-or-post dispatch as the other wrappers.
     */
    public void openNotchScreen(){
        if (isDebugMode()){
            ykOpenNotchScreen();
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ykOpenNotchScreen();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs before the debug check, so the base setup happens in both modes.
        super.onCreate(savedInstanceState);
        // Outside debug mode nothing below runs: no layout is set here and no listeners are
        // attached.
        if (!isDebugMode())
        {
            return;
        }
        // The layout and each view id are looked up by resource name through ResourceUtils with
        // baseMainActivity, not through generated R constants.
        setContentView(ResourceUtils.getLayoutId(baseMainActivity, "ixnevio_z_game_center"));

        dynamicupdate = (Button) findViewById(ResourceUtils.getId(baseMainActivity, "dynamicupdate"));
        dynamicupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click listeners run on the UI thread, and this code only runs in debug mode. So
                // both wrappers run synchronously, zip first and then plain, with the same
                // resource name.
                String url = "GameRes";
                getDynamicUpdateZip(url);
                getDynamicUpdate(url);
            }
        });

        updatedown = (Button) findViewById(ResourceUtils.getId(baseMainActivity, "updatedown"));
        updatedown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDynamicUpdate();
            }
        });

        serverBtn = (Button) findViewById(ResourceUtils.getId(baseMainActivity, "server"));
        serverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getServerList();
            }
        });

        loginBtn = (Button) findViewById(ResourceUtils.getId(baseMainActivity, "login"));
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button calls accountLogin directly, bypassing loginEx, so helpStr1 is not
                // updated by this button.
                String param = "13";
                accountLogin(param);
            }
        });

        quickLoginBtn = (Button) findViewById(ResourceUtils.getId(baseMainActivity, "quickLogin"));
        quickLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button named quickLogin calls loginServer, not login, so helpStr1 is set to
                // this fixed value before accountLoginServer runs.
                String param = "10002";
                loginServer(param);
            }
        });

        accountCenterBtn = (Button) findViewById(ResourceUtils.getId(baseMainActivity, "accountcenter"));
        accountCenterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account-center button starts a recording through ykStartVedio with fixed
                // name, type and time strings, skipping startRecordVedio.
                String filePath = "http://chat.gamecenter.example:80/game_center/center_chat/chat_by_android";
                ykStartVedio(filePath, "3", "10");
            }
        });

        paymentBtn = (Button) findViewById(ResourceUtils.getId(baseMainActivity, "payment"));
        paymentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes through buy. Because the screen exists only in debug mode, buy
                // returns before assigning helpStr1.
                String pid = "com.aligames.sgzkr.bwk999";
                buy(pid);
            }
        });

        enterGameBtn = (Button) findViewById(ResourceUtils.getId(baseMainActivity, "entergame"));
        enterGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite the field name, the enter-game button calls loginout, which reaches
                // loginChange.
                loginout();
            }
        });
        maintainNoticeButton=(Button) findViewById(ResourceUtils.getId(baseMainActivity, "maintainNotice"));
        maintainNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The maintain-notice button calls setClipboard with a fixed channel string rather
                // than getMaintainNotice.
                setClipboard("3323455");
            }
        });
        // Held in a local variable rather than a field. This button calls OpenChannelUserCenter,
        // not udpPush.
        Button noticeBtn = (Button) findViewById(ResourceUtils.getId(baseMainActivity, "udppush"));
        noticeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("udppush");
                OpenChannelUserCenter();
            }
        });

    }
}
