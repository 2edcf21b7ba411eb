package com.torbenix.fenvevio.badge.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the badge tree. The root of a node added under an {@link AppTreeInfo} is that
 * AppTreeInfo, which knows the app and tree ids.
 */
public abstract class TreeNode {
    TreeNode mParent;
    private final List<TreeNode> mChildren = new ArrayList<>();

    public abstract String getId();

    public TreeNode getRootNode() {
        TreeNode node = this;
        while (node.mParent != null) {
            node = node.mParent;
        }
        return node;
    }

    public void addChildren(TreeNode child) {
        if (child != null) {
            child.mParent = this;
            mChildren.add(child);
        }
    }

    public void clearChildren() {
        mChildren.clear();
    }
}
