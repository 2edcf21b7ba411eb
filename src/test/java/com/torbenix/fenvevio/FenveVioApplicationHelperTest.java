package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FenveVioApplicationHelperTest {

    @Test
    public void appReportsForegroundAndBackground() {
        final List<String> got = new ArrayList<String>();
        CoverageChecker.registerCoverageListener(new CoverageChecker.CoverageListener() {
            @Override
            public void onEnterBackground() {
                got.add("background");
            }

            @Override
            public void onEnterForeground() {
                got.add("foreground");
            }
        });
        // the app's Application has handed onCreate to FenveVioApplicationHelper, which registered the checker
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        assertEquals("[foreground]", got.toString());
        second.stop();
        assertEquals("[foreground, background]", got.toString());
    }
}
