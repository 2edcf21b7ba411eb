/*
 * Keeps badge trees per app and tree, and pushes node updates to subscribers keyed by a title of
 * the form appId_treeId_nodeId. Lua pushes JSON through refreshTree or refreshNode, which parse it
 * into the cached AppTreeInfo and its NodeInfo nodes and then publish the matching NodeInfo to
 * each affected title. The consume methods go the other way: they resolve a cached node and call
 * the Lua badge module's consume function with its app, tree and node ids. Subscription
 * bookkeeping and the lock come from EjoyPublisher, while the tree cache is a plain nested map
 * reached only through getAppTreeInfo and generateAppTreeInfo.
 */
package com.torbenix.fenvevio.badge;

import android.text.TextUtils;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.badge.bean.AppTreeInfo;
import com.torbenix.fenvevio.badge.bean.NodeInfo;
import com.torbenix.fenvevio.badge.bean.TreeNode;
import com.torbenix.fenvevio.base.EjoyPublisher;
import com.torbenix.fenvevio.base.EjoySubscriber;
import com.torbenix.fenvevio.lua.channel.callback.SdkCallback;
import com.torbenix.fenvevio.utils.parser.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 设计 NodeInfo完成数据订阅
 * <p>
 * 实现 {@link BadgeManager#addSubsciber(String, String, String, EjoySubscriber)}
 * {@link BadgeManager#removeSubscriber(String, String, String, EjoySubscriber)}
 */
public class BadgeManager extends EjoyPublisher {
    private static final String LUA_MODULE_BADGE = "badge.fenvevio_badge_manager";
    private static final String SEPARATOR = "_";
    /**
     * Joins the three ids with the separator, so "a", "t", "n" gives "a_t_n"; splitTitle reverses
     * this only when the result splits into exactly three parts.
     */
    private static final String TITLE_FORMAT = "%s" + SEPARATOR + "%s" + SEPARATOR + "%s";
    private static final String LUA_FUNC_CONSUME = "consume";
    /**
     * Fallback returned by splitTitle for malformed titles; its empty ids make getNodeInfo return
     * null.
     */
    private static final String[] defaultSplitTitle = {"", "", ""};

    /**
     * Two-level cache: appId to a map of treeId to that tree's AppTreeInfo.
     */
    private final Map<String, Map<String, AppTreeInfo>> mAppTreeInfos;

    private BadgeManager() {
        mAppTreeInfos = new HashMap<>();
    }

    /**
     * Lazy singleton through the holder class, created on the first call.
     */
    public static BadgeManager instance() {
        return InstanceHolder.instance;
    }

    public synchronized void addSubsciber(String appId, String treeId, String nodeId, EjoySubscriber subscriber) {
        String title = getTitle(appId, treeId, nodeId);
        super.addSubsciber(title, subscriber);
    }

    public synchronized void removeSubscriber(String appId, String treeId, String nodeId) {
        // A null subscriber makes the publisher drop every subscriber under the title.
        removeSubscriber(appId, treeId, nodeId, null);
    }

    public synchronized void removeSubscriber(String appId, String treeId, String nodeId, EjoySubscriber subscriber) {
        String title = getTitle(appId, treeId, nodeId);
        super.removeSubscriber(title, subscriber);
    }

    //===================================SDK========================================
    public void consume(String appId, String treeId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(treeId)) return;
        AppTreeInfo appTreeInfo = getAppTreeInfo(appId, treeId);
        if (appTreeInfo == null) return;
        // Looks the tree id up as a node id, which AppTreeInfo.getIndex answers with the tree's
        // root info, so this consumes the whole tree.
        NodeInfo nodeInfo = appTreeInfo.getIndex(treeId);
        if (nodeInfo == null) return;
        consume(nodeInfo);
    }

    public void consume(String appId, String treeId, String nodeId) {
        AppTreeInfo appTreeInfo = getAppTreeInfo(appId, treeId);
        if (appTreeInfo == null) return;
        NodeInfo nodeInfo = appTreeInfo.getIndex(nodeId);
        if (nodeInfo == null) return;
        consume(nodeInfo);
    }

    /** 调用此方法通知平台进行消费操作 */
    public void consume(NodeInfo info) {
        TreeNode rootNode = info.getRootNode();
        // Only nodes whose root is an AppTreeInfo carry the app and tree ids the Lua call needs;
        // others are ignored.
        if (!(rootNode instanceof AppTreeInfo)) return;
        AppTreeInfo appTreeInfo = (AppTreeInfo) rootNode;
        String appId = appTreeInfo.appId;
        String treeId = appTreeInfo.treeId;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(treeId)) return;
        String nodeId = info.getId();
        FenveVio.getInstance().invoke(LUA_MODULE_BADGE, LUA_FUNC_CONSUME, appId, treeId, nodeId, new SdkCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray data) {
                if (data instanceof JSONArray) {
                    data.optBoolean(0);
                }
            }

            @Override
            public void onFail(int i, String s) {

            }
        });
    }

    //===================================LUA========================================
    /**
     * map
     * <pre>
     * {
     *      "appId": `AppInfo`
     * }
     * </pre>
     *
     * </br>
     * AppInfo
     * <pre>
     * {
     *     treeId: treeInfo
     * }
     * </pre>
     * </p>
     */
    public void refreshTree(String appTreesInfo) {
        // Expected input is {appId: {treeId: treeInfo}}; a value that is not a JSON object throws,
        // and the catch ends the loop, leaving the remaining entries unprocessed.
        if (TextUtils.isEmpty(appTreesInfo)) return;
        try {
            JSONObject appTreesJson = new JSONObject(appTreesInfo);
            Iterator<String> appIds = appTreesJson.keys();
            while (appIds.hasNext()) {
                String appId = appIds.next();
                JSONObject appInfo = appTreesJson.getJSONObject(appId);
                Iterator<String> treeIds = appInfo.keys();
                while (treeIds.hasNext()) {
                    String treeId = treeIds.next();
                    JSONObject treeInfo = appInfo.getJSONObject(treeId);
                    refreshTree(appId, treeId, treeInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param appId    待更新树中appId
     * @param treeId   待更新树中treeId
     * @param treeInfo treeInfo数据
     */
    public void refreshTree(String appId, String treeId, String treeInfo) {
        try {
            JSONObject jsonTreeInfo = new JSONObject(treeInfo);
            refreshTree(appId, treeId, jsonTreeInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void refreshTree(String appId, String treeId, JSONObject treeInfo) {
        // Creates the tree entry if missing, fills it from the JSON, then republishes every
        // subscribed title whose text starts with the appId.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(treeId)) return;
        AppTreeInfo appTreeInfo = generateAppTreeInfo(appId, treeId);
        appTreeInfo = JsonUtil.updateBean(treeInfo, appTreeInfo);
        if (appTreeInfo == null) return;
        List<String> titles;
        synchronized (this) {
            // Copies the titles under the publisher lock so publishing runs outside it and
            // subscribers may change while messages are delivered.
            titles = new ArrayList<>(subscribers.keySet());
        }
        for (String title : titles) {
            if (!title.startsWith(appId)) continue;
            String[] split = splitTitle(title);
            // Each title is mapped back to its node, so e.g. "a_t_n" receives getNodeInfo("a",
            // "t", "n"); a title with the wrong shape gets null.
            NodeInfo nodeInfo = getNodeInfo(split[0], split[1], split[2]);
            publish(title, nodeInfo);
        }
    }

    /**
     * @param nodeId   待更新树中的nodeId
     * @param nodeInfo node对应的json数据
     */
    public void refreshNode(String appId, String treeId, String nodeId, String nodeInfo) {
        // Only updates a node already in a cached tree; an unknown node is dropped, and only its
        // own title is notified.
        NodeInfo index = getNodeInfo(appId, treeId, nodeId);
        if (index == null) return;
        NodeInfo nodeInfoObj = JsonUtil.updateBean(nodeInfo, index);
        if (nodeInfoObj == null) return;
        publish(getTitle(appId, treeId, nodeId), nodeInfoObj);
    }

    public NodeInfo getNodeInfo(String appId, String treeId, String nodeId) {
        AppTreeInfo treeInfo = getAppTreeInfo(appId, treeId);
        if (treeInfo == null) return null;
        return treeInfo.getIndex(nodeId);
    }

    public AppTreeInfo getAppTreeInfo(String appId, String treeId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(treeId)) return null;
        Map<String, AppTreeInfo> map = mAppTreeInfos.get(appId);
        return map != null ? map.get(treeId) : null;
    }

    /**
     * Registers an empty AppTreeInfo before the JSON fills it, creating the per-app map on the
     * first tree of an app.
     */
    private AppTreeInfo generateAppTreeInfo(String appId, String treeId) {
        AppTreeInfo appTreeInfo = getAppTreeInfo(appId, treeId);
        if (appTreeInfo == null) {
            Map<String, AppTreeInfo> map = mAppTreeInfos.get(appId);
            if (map == null) {
                map = new HashMap<>(2);
                mAppTreeInfos.put(appId, map);
            }
            AppTreeInfo newAppTreeInfo = new AppTreeInfo();
            map.put(treeId, newAppTreeInfo);
            appTreeInfo = newAppTreeInfo;
        }
        return appTreeInfo;
    }

    public String getTitle(String appId, String treeId, String nodeId) {
        appId = appId == null ? "" : appId;
        // A missing node id means the tree root: getTitle("a", "t", null) gives "a_t_t", which
        // getIndex resolves to the root info. The node id takes the raw treeId before treeId is
        // defaulted.
        nodeId = nodeId == null ? treeId : nodeId;
        treeId = treeId == null ? "" : treeId;
        return String.format(TITLE_FORMAT, appId, treeId, nodeId);
    }

    public String[] splitTitle(String title) {
        String[] split = !TextUtils.isEmpty(title) ? title.split(SEPARATOR) : null;
        return split != null && split.length == 3 ? split : defaultSplitTitle;
    }

    private static final class InstanceHolder {
        private static final BadgeManager instance = new BadgeManager();
    }

}
