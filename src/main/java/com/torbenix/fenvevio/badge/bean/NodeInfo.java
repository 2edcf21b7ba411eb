/*
 * One badge node parsed from JSON, with its child list and an optional referenced tree. When a
 * children property event arrives, the node builds an index of all its descendants by id, merging
 * each child's own index, so getIndex finds any node below this one in a single map lookup. A
 * referenced tree is attached as a child only when no children list is set. The merge relies on
 * each child's index being built before its parent's children event runs.
 */
package com.torbenix.fenvevio.badge.bean;

import android.text.TextUtils;

import com.torbenix.fenvevio.utils.parser.Config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * 设计 对应数据结构中{@link NodeInfo}
 * <pre>
 *   {
 *      'node_id': xxxx,
 *      'ref_tree_id': 'xxxxxxxx_treeId',
 *      'children': [],
 *      'is_activated': true,
 *      'activated_info': {},
 *      'st': 1,
 *      'ref_tree_info': {}
 * }
 *  </pre>
 * <p/>
 * 实现 {@link NodeInfo#getIndex(String)}
 */
public class NodeInfo extends TreeNode implements PropertyChangeListener, Indexable<NodeInfo> {
    @Config.Key("node_id")
    public String nodeId;
    @Config.Key("ref_tree_id")
    public String refTreeId;
    @Config.Key("children")
    public List<NodeInfo> children;
    @Config.Key("is_activated")
    public boolean isActivated;
    @Config.Key("activated_info")
    public JSONObject activitedInfo;
    @Config.Key("ref_tree_info")
    public TreeInfo refTreeInfo;
    @Config.Key("st")
    public int status;

    /**
     * 按id索引所有子孙节点
     */
    private Map<String, NodeInfo> index;

    @Override
    public String getId() {
        return nodeId;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "ref_tree_id":
            case "ref_tree_info":
                // A node with its own children ignores the referenced tree; otherwise refTreeInfo
                // is attached as a child, though it is not added to the index.
                if (children == null && !TextUtils.isEmpty(refTreeId) && refTreeInfo != null) {
                    addChildren(refTreeInfo);
                }
                break;
            case "children":
                // A null or empty list leaves any earlier index in place rather than clearing it.
                if (children != null && children.size() > 0) {
                    index = new HashMap<>(children.size());
                    Map<String, NodeInfo> map;
                    for (NodeInfo nodeInfo : children) {
                        nodeInfo.mParent = this;
                        map = nodeInfo.getIndexMap();
                        if (map != null) {
                            // Descendants go in first and the child itself after, so for A with
                            // child B and grandchild C, A's index is {C, B}; a duplicate id keeps
                            // the last entry put.
                            index.putAll(map);
                        }
                        index.put(nodeInfo.getId(), nodeInfo);
                    }
                }
                break;
        }
    }

    @Override
    public Map<String, NodeInfo> getIndexMap() {
        // Read-only view, so parents merging this index cannot change it.
        return index != null ? Collections.unmodifiableMap(index) : null;
    }

    @Override
    public NodeInfo getIndex(String nodeId) {
        return index != null ? index.get(nodeId) : null;
    }

}
