package com.torbenix.fenvevio.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torbenix.fenvevio.FenveVioPrivacyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A guarded API wrapper calls the real API once, then answers from its cache inside the time window. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGuardTest {

    private static boolean has(List<ApplicationInfo> apps, String name) {
        for (ApplicationInfo app : apps) {
            if (name.equals(app.packageName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void secondCallInsideTheWindowIsServedFromCache() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<ApplicationInfo> first = FenveVioPrivacyManager.getInstalledApplications(pm, 0);
        assertTrue(has(first, RuntimeEnvironment.getApplication().getPackageName()));

        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(pm).installPackage(other);
        assertTrue(has(pm.getInstalledApplications(0), other.packageName));

        List<ApplicationInfo> second = FenveVioPrivacyManager.getInstalledApplications(pm, 0);
        assertEquals(first.size(), second.size());
        assertFalse(has(second, other.packageName));
    }
}
