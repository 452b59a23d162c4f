/*
 * Runs ClickEvent directly on the test thread for AdsContent whose ldp carries landing JSON, then
 * checks which activity, broadcast or dialog results. The local AdServer serves the pictures and
 * records click reports. setUp installs com.demo.tvplayer at version 3 so that package counts as
 * present, while com.demo.missing stays absent. The landing fields exercised are ldpType, pkg,
 * activity, action, opentype, extra_map and url.
 */
package com.ralsadex.adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ralsadex.adsdk.click.ClickEvent;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.plugin.TCLAdPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import adserver.AdServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClickEventTest {
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startServer(AdTestSupport.DATA);
        activity = AdTestSupport.initAd();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.demo.tvplayer";
        packageInfo.versionCode = 3;
        shadowOf(activity.getPackageManager()).installPackage(packageInfo);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void click(String ldp) {
        click(ldp, "");
    }

    /**
     * Only ldp and the click-report URL are set, and run is called on the test thread, so an
     * activity or broadcast it sends directly is recorded by the time this returns.
     */
    private void click(String ldp, String clickm) {
        AdsContent content = new AdsContent();
        content.setLdp(ldp);
        content.setAdClickm(clickm);
        new ClickEvent(content, new TCLAdPlugin(), "").run();
    }

    @Test
    public void missingPackageOpensTheMarketAndReportsTheClick() throws Exception {
        // The package is not installed, so the click falls back to the market page and the clickm
        // URL reaches the server.
        click("{\"ldpType\":\"S\",\"pkg\":\"com.demo.missing\",\"activity\":\"com.demo.missing.Main\"}",
                server.getBaseUrl() + "/track/clickm?m=missing");

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.demo.missing", market.getDataString());
        assertNotNull(server.awaitRequest("/track/clickm?m=missing", 10000));
    }

    @Test
    public void actionIsBroadcastWhenTheOpenTypeSaysSo() {
        // With opentype broadcast the action goes out as a broadcast carrying the extra_map pairs
        // as string extras, and no activity starts.
        click("{\"pkg\":\"com.demo.tvplayer\",\"action\":\"com.demo.tvplayer.REFRESH\",\"opentype\":\"broadcast\","
                + "\"extra_map\":[{\"key\":\"k\",\"value\":\"v\"}]}");

        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("com.demo.tvplayer.REFRESH", broadcasts.get(0).getAction());
        assertEquals("v", broadcasts.get(0).getStringExtra("k"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without opentype the action starts an activity, and the spaces around url are trimmed
        // before it becomes the data.
        click("{\"pkg\":\"com.demo.tvplayer\",\"action\":\"com.demo.tvplayer.PLAY\",\"url\":\" demo://play/1 \"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.demo.tvplayer.PLAY", started.getAction());
        assertEquals("demo://play/1", started.getDataString());
    }

    @Test
    public void ldpTypeChoosesTheDefaultClick() {
        // ldpType P opens the url with ACTION_VIEW.
        click("{\"ldpType\":\"P\",\"pkg\":\"com.demo.tvplayer\",\"url\":\"http://host/landing\"}");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://host/landing", page.getDataString());

        // D and S both open the market page even though the package is installed.
        for (String type : new String[]{"D", "S"}) {
            click("{\"ldpType\":\"" + type + "\",\"pkg\":\"com.demo.tvplayer\"}");
            assertEquals("market://details?id=com.demo.tvplayer", shadowOf(activity).getNextStartedActivity().getDataString());
        }

        click("{\"ldpType\":\"M\",\"pkg\":\"com.demo.tvplayer\",\"url\":\"http://host/v.mp4\"}");
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void pictureLdpShowsThePictureDialog() throws Exception {
        // ldpType B fetches the picture from the server and is expected to end with an
        // AdPictureDialog showing it.
        click("{\"ldpType\":\"B\",\"pkg\":\"com.demo.tvplayer\",\"url\":\"" + server.getBaseUrl() + "/files/banner_a.dat\"}");

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picture is fetched off the test thread; idling the main looper each round lets the
        // dialog be posted, for up to 100 rounds of 100 ms.
        for (int i = 0; i < 100 && !dialog.getClass().getSimpleName().equals("AdPictureDialog"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals("AdPictureDialog", dialog.getClass().getSimpleName());
        assertTrue(dialog.isShowing());
        // A timeout of 0 suffices because the dialog is already showing, and the request for the
        // picture was recorded before it.
        assertNotNull(server.awaitRequest("/files/banner_a.dat", 0));
        dialog.dismiss();

        // The user closes the wait dialog before the picture is in: no picture dialog follows.
        click("{\"ldpType\":\"B\",\"pkg\":\"com.demo.tvplayer\",\"url\":\"" + server.getBaseUrl() + "/files/banner_b.dat\"}");
        // Dismissing the latest dialog, the wait dialog, at once must stop the picture dialog from
        // following even though the download still completes.
        ShadowDialog.getLatestDialog().dismiss();
        assertNotNull(server.awaitRequest("/files/banner_b.dat", 10000));
        // About two seconds of looper idling gives a late picture dialog time to appear before
        // checking that none did.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals("AdPictureDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());

        File target = new File(activity.getCacheDir(), "picture.dat");
        // downLoadPicture saves the URL's bytes at the given path and returns true.
        assertTrue(AdUtil.downLoadPicture(server.getBaseUrl() + "/files/banner_a.dat", target.getPath()));
        assertTrue(target.length() > 0);
    }
}
