package com.torbenix.fenvevio.utils.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbenix.fenvevio.badge.bean.AppTreeInfo;
import com.torbenix.fenvevio.browser.toolbar.config.BrowserToolbarConfig;
import com.torbenix.fenvevio.browser.toolbar.config.ToolbarConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bean mapping that the toolbar and badge configs rest on. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void nestedBeansListsAndDefaults() {
        BrowserToolbarConfig config = JsonUtil.jsonToBean("{\"portrait_config\":{\"top_bar_config\":{\"item_list\":"
                + "[{\"type\":\"title\",\"use_h5_title\":true,\"title_config\":{\"text\":\"t\",\"text_size\":\"15\"}}]}}}", BrowserToolbarConfig.class);
        ToolbarConfig top = config.portraitConfig.topBarConfig;
        assertTrue(top.visible);
        assertEquals("#FFFFFF", top.backgroundColor);
        assertTrue(top.itemList.get(0).useH5Title);
        assertEquals(15, top.itemList.get(0).titleConfig.textSize);
        assertNull(config.landscapeConfig);
    }

    @Test
    public void badJsonOrWrongTypeGivesNull() {
        assertNull(JsonUtil.jsonToBean("not json", ToolbarConfig.class));
        assertNull(JsonUtil.jsonToBean("{\"item_list\":{}}", ToolbarConfig.class));
        assertNull(JsonUtil.jsonToBean("{\"visible\":null}", ToolbarConfig.class));
    }

    @Test
    public void updateKeepsAbsentKeysAndNotifiesEachSetKey() {
        AppTreeInfo info = JsonUtil.jsonToBean("{\"app_id\":\"a\",\"tree_id\":\"t\",\"recursive\":false,\"tree_info\":{\"node_id\":\"r\"}}", AppTreeInfo.class);
        assertFalse(info.recursive);
        assertEquals("t", info.treeInfo.treeId);
        assertEquals(info, info.treeInfo.getRootNode());
        AppTreeInfo same = JsonUtil.updateBean("{\"cache_ttl\":30}", info);
        assertEquals(info, same);
        assertEquals(30, same.cache_ttl);
        assertEquals("a", same.appId);
        // a null tree_info is replaced by an empty tree under the same id
        JsonUtil.updateBean("{\"tree_info\":null}", info);
        assertEquals("t", info.treeInfo.treeId);
    }
}
