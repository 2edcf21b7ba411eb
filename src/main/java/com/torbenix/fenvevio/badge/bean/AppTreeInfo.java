/*
 * Root of one badge tree: holds the app and tree ids read from JSON and the TreeInfo child that
 * carries the nodes. Property change events for tree_id or tree_info re-link that child under this
 * object, so lookups through getIndex reach the whole tree. A node id equal to the tree id
 * resolves to the root info itself.
 */
package com.torbenix.fenvevio.badge.bean;

import android.text.TextUtils;

import com.torbenix.fenvevio.utils.parser.Config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

/**
 * <p>
 * 设计 对应中数据结构
 * <pre>
 *       {
 *              'app_id': xxxxx_appId,
 *              'tree_id': xxxxxxxx_treeId,
 *              'cache_ttl': 30, -- 单位秒
 *              'tree_info': {}, -- `TreeNode`
 *              'recursive': false, -- 是否需要递归
 *      }
 *  </pre>
 * <p/>
 * 实现 {@link AppTreeInfo#getIndex(String)}
 */

public class AppTreeInfo extends TreeNode implements PropertyChangeListener, Indexable<NodeInfo> {
    @Config.Key("app_id")
    public String appId;
    @Config.Key("tree_id")
    public String treeId;
    @Config.Key("cache_ttl")
    public int cache_ttl;
    @Config.Key("tree_info")
    public TreeInfo treeInfo;
    @Config.Key("recursive")
    public boolean recursive = true;

    @Override
    public String getId() {
        return appId;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()){
            case "tree_id":
            case "tree_info":
                // A tree_info change with a null value is replaced by an empty TreeInfo so the
                // tree always keeps a child to link.
                if("tree_info".equals(evt.getPropertyName()) && evt.getNewValue() == null) {
                    //如果TreeInfo为空，则需要恢复默认值
                    treeInfo = new TreeInfo();
                }
                if (!TextUtils.isEmpty(treeId) && treeInfo != null) {
                    // Sets the child's parent and tree id, then swaps it in as the only child, so
                    // walking up from a node ends at this object.
                    treeInfo.mParent = this;
                    treeInfo.treeId = treeId;
                    clearChildren();
                    addChildren(treeInfo);
                }
                break;
        }
    }

    @Override
    public Map<String, NodeInfo> getIndexMap() {
        return treeInfo != null ? treeInfo.getIndexMap() : null;
    }

    @Override
    public NodeInfo getIndex(String nodeId) {
        // The tree id acts as the id of the root info, so consume(appId, treeId) finds it; any
        // other id is searched in the root's index.
        if (!TextUtils.isEmpty(nodeId) && nodeId.equals(treeId)) return treeInfo;
        return treeInfo != null ?
                treeInfo.getIndex(nodeId) :
                null;
    }
}
