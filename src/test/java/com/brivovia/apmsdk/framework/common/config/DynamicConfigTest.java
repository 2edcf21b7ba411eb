package com.brivovia.apmsdk.framework.common.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicConfigTest {

    @Test
    public void serverSettingsReplaceDefaultsAndBadTextKeepsThem() {
        DynamicConfig.INSTANCE.init("{\"scheme\":\"upi://pay,line://\",\"empty\":\"\"}");
        assertEquals("upi://pay,line://", DynamicConfig.INSTANCE.getString("scheme", "x"));
        assertEquals("x", DynamicConfig.INSTANCE.getString("empty", "x"));
        assertEquals("d", DynamicConfig.INSTANCE.getString("missing", "d"));
        DynamicConfig.INSTANCE.init("not json");
        assertEquals("upi://pay,line://", DynamicConfig.INSTANCE.getString("scheme", "x"));
    }
}
