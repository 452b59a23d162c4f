/*
 * Runs a vod_pause load twice under a context that reports the vod app's package, with vodSwitch
 * set to false in the copied config: the first load is expected to end with 104 and, once
 * DataStorage holds a vodSwitch value, the second with 107.
 */
package com.ralsadex.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import com.ralsadex.adsdk.core.AdObject;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.AdInforDatabase;
import com.ralsadex.adsdk.database.DataStorage;
import com.ralsadex.adsdk.info.AdsContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vod app's switch is stored from the first config of the process, so it has a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class VodTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void vodSwitchedOffGives107() throws Exception {
        String dataDir = AdTestSupport.copyData(folder.newFolder("data"));
        AdTestSupport.setConfig(dataDir, "\"vodSwitch\": \"true\"", "\"vodSwitch\": \"false\"");
        AdServer server = AdTestSupport.startServer(dataDir);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo vod = new PackageInfo();
        vod.packageName = "com.ralsadex.vod";
        // Installing the package in Robolectric's package manager and overriding only
        // getPackageName lets InitAd see the vod app, while everything else comes from the
        // activity.
        shadowOf(activity.getPackageManager()).installPackage(vod);
        Context vodContext = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.ralsadex.vod";
            }
        };
        AdUtil.InitAd(vodContext);

        AdTestSupport.Load first = new AdTestSupport.Load();
        new AdObject("vod_pause", first, new HashMap<String, AdsContent>(), new AdInforDatabase(activity), false, first);
        assertEquals(104, first.await());
        // Polls every 100 ms for at most 100 rounds, about 10 s, until a vodSwitch value is
        // stored; if none arrives the loop simply ends and the assert on 107 is what fails.
        for (int i = 0; i < 100 && DataStorage.getInstance(vodContext).getString("vodSwitch").isEmpty(); i++) {
            Thread.sleep(100);
        }

        AdTestSupport.Load second = new AdTestSupport.Load();
        new AdObject("vod_pause", second, new HashMap<String, AdsContent>(), new AdInforDatabase(activity), false, second);
        assertEquals(107, second.await());
        server.stop();
    }
}
