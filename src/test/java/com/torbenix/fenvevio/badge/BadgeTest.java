package com.torbenix.fenvevio.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.badge.bean.NodeInfo;
import com.torbenix.fenvevio.base.EjoySubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** UPDATE_BADGE_CONFIG: the tree is indexed, subscribers hear of their node, consume asks Lua. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
    private static final String CONFIG = "{\"app1\":{\"tree1\":{\"app_id\":\"app1\",\"tree_id\":\"tree1\",\"tree_info\":"
            + "{\"node_id\":\"root\",\"children\":[{\"node_id\":\"n1\",\"st\":1,\"children\":[{\"node_id\":\"n2\",\"is_activated\":true}]}]}}}}";

    @Test
    public void refreshPublishesNodeAndConsumeReachesLua() throws Exception {
        TestSdk.start();
        final List<Object> received = new ArrayList<Object>();
        EjoySubscriber subscriber = new EjoySubscriber() {
            @Override
            public void receiveMessage(String title, Object object) {
                received.add(object);
            }
        };
        BadgeManager.instance().addSubsciber("app1", "tree1", "n2", subscriber);
        LuaCall.invoke("UPDATE_BADGE_CONFIG", CONFIG, null);

        assertEquals(1, received.size());
        NodeInfo n2 = (NodeInfo) received.get(0);
        assertTrue(n2.isActivated);
        assertEquals(1, BadgeManager.instance().getNodeInfo("app1", "tree1", "n1").status);
        assertEquals("root", BadgeManager.instance().getNodeInfo("app1", "tree1", "tree1").nodeId);
        assertNull(BadgeManager.instance().getNodeInfo("app1", "tree1", "n3"));

        BadgeManager.instance().consume(n2);
        StubLuaVm.Request request = TestSdk.awaitRequest("badge.fenvevio_badge_manager", "consume");
        assertEquals("app1", request.params.getString(0));
        assertEquals("tree1", request.params.getString(1));
        assertEquals("n2", request.params.getString(2));
        BadgeManager.instance().removeSubscriber("app1", "tree1", "n2", subscriber);
    }

    @Test
    public void subscribersThatChangeSubscriptionsOnDeliveryDoNotStopIt() throws Exception {
        TestSdk.start();
        final List<String> received = new ArrayList<String>();
        final EjoySubscriber late = new EjoySubscriber() {
            @Override
            public void receiveMessage(String title, Object object) {
            }
        };
        // a and b leave node n2 while it is delivered; each of a, b, c subscribes to node n3
        for (final String name : new String[]{"a", "b", "c"}) {
            final String node = "c".equals(name) ? "n1" : "n2";
            BadgeManager.instance().addSubsciber("app1", "tree1", node, new EjoySubscriber() {
                @Override
                public void receiveMessage(String title, Object object) {
                    received.add(name);
                    if (!"c".equals(name)) {
                        BadgeManager.instance().removeSubscriber("app1", "tree1", "n2", this);
                    }
                    BadgeManager.instance().addSubsciber("app1", "tree1", "n3", late);
                }
            });
        }
        LuaCall.invoke("UPDATE_BADGE_CONFIG", CONFIG, null);
        assertEquals(3, received.size());
        BadgeManager.instance().removeSubscriber("app1", "tree1", "n1");
        BadgeManager.instance().removeSubscriber("app1", "tree1", "n3");
    }
}
