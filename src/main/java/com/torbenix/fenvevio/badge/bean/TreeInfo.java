package com.torbenix.fenvevio.badge.bean;

import com.torbenix.fenvevio.utils.parser.Config;

/**
 * The root node of a tree, which also carries the tree's id.
 */
public class TreeInfo extends NodeInfo {
    @Config.Key("tree_id")
    public String treeId;
}
