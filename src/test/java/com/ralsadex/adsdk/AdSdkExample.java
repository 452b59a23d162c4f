/*
 * Drives the SDK end to end the way an embedding app would, printing results instead of asserting
 * them. It starts the local AdServer, builds an Activity through InitAd, installs the landing-page
 * player package and sets the app info. For each position in ad.ids it constructs an AdObject,
 * waits for the load listener, then exposes and clicks every returned AdsInfo. After the loop the
 * last AdObject reports one error, and the server's request log is printed once that report has
 * arrived.
 */
package com.ralsadex.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Message;

import com.ralsadex.ad.AdMaterialManager;
import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.core.AdObject;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.AdInforDatabase;
import com.ralsadex.adsdk.info.AdsContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The embedding app's part, run under Robolectric against the ad-server stand-in: loads the ad
 * positions named by -Dad.ids, exposes and clicks each ad, reports one error and prints what the
 * stand-in received. Run it with: mvn -q test -Dtest=AdSdkExample -Dad.ids=launcher_banner,kaiji
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    @Test
    public void run() throws Exception {
        AdServer server = AdTestSupport.startServer(AdTestSupport.DATA);
        Activity activity = AdTestSupport.initAd();
        // The TV has the landing pages' app installed.
        PackageInfo player = new PackageInfo();
        player.packageName = "com.demo.tvplayer";
        player.versionCode = 1;
        // Registers com.demo.tvplayer with the shadow PackageManager, so landing data that names
        // it sees an installed app.
        shadowOf(activity.getPackageManager()).installPackage(player);
        AdUtil.setAppInfo("{\"appName\":\"Example\",\"packageName\":\"" + activity.getPackageName() + "\"}");

        AdMaterialManager.AdSDKListener sdkListener = (Message message) ->
                System.out.println("SDK message " + message.what + " " + message.obj);
        AdObject lastAd = null;
        // String.split always yields at least one element, even for an empty property, so the loop
        // runs at least once and lastAd is set before uploadException is called.
        for (String adId : System.getProperty("ad.ids", "launcher_banner").split(",")) {
            final ArrayList<AdsInfo> loaded = new ArrayList<>();
            CountDownLatch done = new CountDownLatch(1);
            // Constructing the AdObject starts the load; the listener may run on another thread,
            // so it copies the list into loaded before releasing the latch.
            AdObject adObject = new AdObject(adId, (id, state, list) -> {
                System.out.println("loadCompleted " + id + " state " + state);
                // A failed load can pass a null list, which leaves loaded empty so nothing is
                // exposed or clicked for that position.
                if (list != null) {
                    loaded.addAll(list);
                }
                done.countDown();
            }, new HashMap<String, AdsContent>(), new AdInforDatabase(activity), false, sdkListener);
            // The await result is ignored: after 90 seconds without a callback the loop goes on
            // with whatever loaded holds, possibly nothing.
            done.await(90, TimeUnit.SECONDS);
            // The app shows the ads for a while before it reports them.
            Thread.sleep(1000);
            for (AdsInfo info : loaded) {
                System.out.println("  AdsInfo " + info.mAdMaterialId + " \"" + info.mAdTitle + "\" type " + info.mAdType
                        + " " + info.mAdWidth + "x" + info.mAdHeight + " file " + info.mAdFileOutputPath);
                adObject.uploadPV(info, false);
                adObject.performClick(info);
                // Null when the click started no activity, which the print then shows as null with
                // no extras.
                Intent started = shadowOf(activity).getNextStartedActivity();
                System.out.println("  click started " + started + (started == null ? "" : " extras " + started.getExtras()));
            }
            lastAd = adObject;
        }
        lastAd.uploadException(1, "example error");
        // Blocks up to 10000 ms for the error report; the two-second sleep after it gives other
        // requests still in flight time to be logged.
        server.awaitRequest("/report/error", 10000);
        Thread.sleep(2000);
        System.out.println("The ad-server stand-in received:");
        for (AdServer.Request request : server.getRequests()) {
            System.out.println("  " + request.method + " " + request.target);
        }
        server.stop();
    }
}
