/*
 * Drives AdObject under Robolectric against a local AdServer that serves replies and material
 * files from a copied data folder. Each test builds a fresh Load, constructs an AdObject through
 * load(), waits for the result code and then checks the AdsInfo list, the files on disk, the
 * requests the server recorded or the messages sent. Clicks, exposures and error reports are
 * issued on the loaded object afterwards, and tearDown clears the static server time that the
 * expiry checks read.
 */
package com.ralsadex.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.os.SystemProperties;

import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.core.AdObject;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.AdInforDatabase;
import com.ralsadex.adsdk.database.DataStorage;
import com.ralsadex.adsdk.info.AdExpiryDate;
import com.ralsadex.adsdk.info.AdExpiryTime;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.AdsInformation;
import com.ralsadex.adsdk.info.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import adserver.AdServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdObjectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServer server;
    private Activity activity;
    private String dataDir;

    @Before
    public void setUp() throws Exception {
        // Copying into a fresh temporary folder means ads added with writeAd in one test are gone
        // in the next.
        dataDir = AdTestSupport.copyData(folder.newFolder("data"));
        server = AdTestSupport.startServer(dataDir);
        activity = AdTestSupport.initAd();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // currentTime is static, so a server time set in one test would otherwise reach the expiry
        // checks of the next.
        AdsInformation.currentTime = "";
    }

    private AdObject load(String adId, AdTestSupport.Load load) {
        // The same Load is passed as the first and last argument, and tests read both its await
        // result and its awaitMessages; each call gets an empty content map and a new
        // AdInforDatabase.
        return new AdObject(adId, load, new HashMap<String, AdsContent>(), new AdInforDatabase(activity), false, load);
    }

    /** An AdObject that stops at once with 105, for the rules it holds. */
    private AdObject loadWithoutClientType(AdTestSupport.Load load) {
        // With the client type empty, constructing the AdObject ends at once with 105, leaving an
        // object whose expiry rules can be driven by hand.
        AdUtil.setDeviceInfo("{\"clienttype\":\"\"}");
        try {
            return load("launcher_banner", load);
        } finally {
            // Restored in finally, so later loads in the same test see the stub type even if
            // construction throws.
            AdUtil.setDeviceInfo("{\"clienttype\":\"TCL-CN-STUB-TV1\"}");
        }
    }

    private void installPlayer() {
        // Registers the landing package in Robolectric's shadow package manager, so clicks naming
        // com.demo.tvplayer find it installed.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.demo.tvplayer";
        packageInfo.versionCode = 3;
        shadowOf(activity.getPackageManager()).installPackage(packageInfo);
    }

    private int fileRequests() {
        int count = 0;
        for (AdServer.Request request : server.getRequests()) {
            // Targets under /files/ are material downloads, so this counts the files the server
            // has served.
            count += request.target.startsWith("/files/") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void appAdLoadsWithItsFilesAndRequestMessage() throws Exception {
        AdTestSupport.Load load = new AdTestSupport.Load();
        load("launcher_banner", load);

        assertEquals(0, load.await());
        assertEquals(2, load.list.size());
        AdsInfo first = load.list.get(0);
        assertEquals("m1", first.mAdMaterialId);
        assertEquals("Banner A", first.mAdTitle);
        assertEquals(1280, first.mAdWidth);
        assertEquals(2, first.extInt1);
        assertEquals("Banner B", load.list.get(1).mAdTitle);
        for (AdsInfo info : load.list) {
            // Each output path is the save folder plus the last name of the material URL, and the
            // file must already be non-empty when the result arrives.
            assertEquals(AdUtil.getAdSaveFath(false) + "/" + new File(info.mAdMaterialUrl).getName(), info.mAdFileOutputPath);
            assertTrue(new File(info.mAdFileOutputPath).length() > 0);
        }
        // The 1005 message is RequestInfos as JSON, so the ad id and the 200 status appear as
        // quoted key-value pairs.
        List<String> requests = load.awaitMessages(1005, 1);
        assertTrue(requests.get(0).contains("\"adId\":\"launcher_banner\""));
        assertTrue(requests.get(0).contains("\"responseCode\":\"200\""));
        assertNotNull(server.awaitRequest("/delivery/ad?ao=1^l=launcher_banner^dqt=0", 0));
    }

    @Test
    public void exposureSendsPvmAndPvtpmAndReportsEachReply() throws Exception {
        AdTestSupport.Load load = new AdTestSupport.Load();
        AdObject adObject = load("launcher_banner", load);
        assertEquals(0, load.await());

        adObject.uploadPV(load.list.get(0), false);

        assertNotNull(server.awaitRequest("/track/pvm?m=m1", 10000));
        assertNotNull(server.awaitRequest("/track/pvtpm?m=m1", 10000));
        List<String> replies = load.awaitMessages(1006, 2);
        assertEquals(2, replies.size());
        // Each reply carries its own URL's MD5, though both arrive from threads of their own.
        String pvm = MD5Util.GetMD5Code(server.getBaseUrl() + "/track/pvm?m=m1");
        String pvtpm = MD5Util.GetMD5Code(server.getBaseUrl() + "/track/pvtpm?m=m1");
        // assertNotEquals on two booleans passes only when exactly one reply holds the digest, so
        // a reply holding both digests or neither fails.
        assertNotEquals(replies.get(0).contains(pvm), replies.get(1).contains(pvm));
        assertNotEquals(replies.get(0).contains(pvtpm), replies.get(1).contains(pvtpm));
        for (String reply : replies) {
            // The PvInfo JSON travels as a string inside the UploadPVinfo JSON, so its quotes
            // arrive escaped.
            assertTrue(reply, reply.contains("\\\"code\\\":\\\"200\\\""));
            assertTrue(reply, reply.contains("\"adId\":\"launcher_banner\""));
        }
    }

    @Test
    public void clickStartsTheLandingActivityAndReports() throws Exception {
        installPlayer();
        AdTestSupport.Load load = new AdTestSupport.Load();
        AdObject adObject = load("launcher_banner", load);
        assertEquals(0, load.await());

        adObject.performClick(load.list.get(0));

        // getNextStartedActivity returns the intent that performClick started, so the component
        // and the videoId extra come straight from the landing target.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.demo.tvplayer.DetailActivity", started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("videoId"));
        assertNotNull(server.awaitRequest("/track/clickm?m=m1", 10000));
        assertNotNull(server.awaitRequest("/track/clicktpm?m=m1", 10000));
    }

    @Test
    public void reportsWithoutPvmOrClickmUseTheirOwnHeaders() throws Exception {
        // Worked example: String.format(report, "pvpa", "a", "a") gives a report with url
        // ${base}/track/pvpa, Cookie c=a and User-Agent ua-a; pvpa and clickpa are single objects,
        // pvpb and clickpb arrays of one.
        String headers = "\"headers\":{\"Cookie\":\"c=%s\",\"User-Agent\":\"ua-%s\"}";
        String report = "{\"url\":\"${base}/track/%s\"," + headers + "}";
        AdTestSupport.writeAd(dataDir, "third_party", "\"md5_type\":-1,\"ldp\":\"{\\\"pkg\\\":\\\"com.demo.tvplayer\\\"}\","
                + "\"pvpa\":" + String.format(report, "pvpa", "a", "a") + ",\"pvpb\":[" + String.format(report, "pvpb", "b", "b") + "],"
                + "\"clickpa\":" + String.format(report, "clickpa", "c", "c") + ",\"clickpb\":[" + String.format(report, "clickpb", "d", "d") + "]", "");
        installPlayer();
        AdTestSupport.Load load = new AdTestSupport.Load();
        AdObject adObject = load("third_party", load);
        assertEquals(0, load.await());

        adObject.uploadPV(load.list.get(0), false);
        adObject.performClick(load.list.get(0));

        // Each of the four reports must carry the Cookie and User-Agent from its own headers
        // entry, not a shared pair.
        for (String[] expected : new String[][]{{"pvpa", "a"}, {"pvpb", "b"}, {"clickpa", "c"}, {"clickpb", "d"}}) {
            AdServer.Request request = server.awaitRequest("/track/" + expected[0], 10000);
            assertEquals("c=" + expected[1], request.cookie);
            assertEquals("ua-" + expected[1], request.userAgent);
        }
        // The two exposure reports, pvpa and pvpb, account for the two 1006 messages awaited here.
        assertEquals(2, load.awaitMessages(1006, 2).size());
    }

    @Test
    public void errorReportGoesToReportError() throws Exception {
        AdTestSupport.Load load = new AdTestSupport.Load();
        AdObject adObject = load("launcher_banner", load);
        assertEquals(0, load.await());

        adObject.uploadException(7, "play failed");

        AdServer.Request request = server.awaitRequest("/report/error?", 10000);
        assertNotNull(request);
        // %5E is the encoded caret, so the query opens with the same ao and l fields the delivery
        // request uses.
        assertTrue(request.target.contains("ao=1%5El=launcher_banner%5E"));
        assertTrue(request.target.endsWith("%5Eerrcode=7%5Eerrmsg=play%20failed"));

        adObject.uploadException(8, "50% done & #2");
        // Worked example of the encoding: % becomes %25, each space %20, & becomes %26 and #
        // becomes %23, so "50% done & #2" ends in %232.
        assertTrue(server.awaitRequest("%5Eerrcode=8%5Eerrmsg=50%25%20done%20%26%20%232", 10000).target.endsWith("%232"));
    }

    @Test
    public void videoIdReplaysTheSavedListAndReloadRequestsAgain() throws Exception {
        AdTestSupport.Load first = new AdTestSupport.Load();
        AdObject adObject = load("ad_video", first);
        // The list is saved under the position id followed by adsInfoJson and may appear after the
        // result, so the loop polls up to a hundred times, a hundred milliseconds apart.
        assertEquals(104, first.await());
        DataStorage storage = DataStorage.getInstance(activity);
        for (int i = 0; i < 100 && storage.getString("ad_videoadsInfoJson").isEmpty(); i++) {
            Thread.sleep(100);
        }

        AdTestSupport.Load replay = new AdTestSupport.Load();
        load("ad_video", replay);
        // A second AdObject for the same position replays the saved list with 120; the saved item
        // still points to an existing file and keeps its extString2 JSON.
        assertEquals(120, replay.await());
        AdsInfo saved = replay.list.get(0);
        assertEquals("v1", saved.mAdMaterialId);
        assertTrue(new File(saved.mAdFileOutputPath).exists());
        assertEquals("{\"fifteenDuration\":\"5\",\"thirtyDuration\":\"10\",\"startPbAd\":\"15\"}", saved.extString2);

        AdTestSupport.Load reload = new AdTestSupport.Load();
        // uploadListener on the first object hands it a new Load, which also gets 120.
        adObject.uploadListener(reload, false);
        assertEquals(120, reload.await());
    }

    @Test
    public void missingClientTypeAndNoNetworkFailAtOnce() throws Exception {
        AdTestSupport.Load noType = new AdTestSupport.Load();
        loadWithoutClientType(noType);
        assertEquals(105, noType.await());

        // Only the network state differs from the earlier loads, and the result becomes 102.
        AdTestSupport.setNetwork(activity, NetworkInfo.State.DISCONNECTED);
        AdTestSupport.Load offline = new AdTestSupport.Load();
        load("launcher_banner", offline);
        assertEquals(102, offline.await());
    }

    @Test
    public void expiryWindowIsCheckedWithBothBoundsInclusive() throws Exception {
        // This AdObject stops with 105 and serves only for isExpiryRight; its Load is never
        // awaited.
        AdObject adObject = loadWithoutClientType(new AdTestSupport.Load());
        AdsInformation.currentTime = "2026-06-15 12:00:00";
        AdsContent content = new AdsContent();
        assertTrue(adObject.isExpiryRight(content));

        AdExpiryDate date = new AdExpiryDate();
        date.setAdStartDate("2026-06-15");
        date.setAdEndDate("2026-06-20");
        content.getAdExpiryDateList().add(date);
        // Dates compare as text, so a range starting on the current day includes it, while one
        // ending the day before excludes it.
        assertTrue(adObject.isExpiryRight(content));
        date.setAdStartDate("2026-06-01");
        date.setAdEndDate("2026-06-14");
        assertFalse(adObject.isExpiryRight(content));
        date.setAdEndDate("2026-06-15");
        // Moving the end to the current day passes again, so the end date is inclusive too.
        assertTrue(adObject.isExpiryRight(content));

        AdExpiryTime time = new AdExpiryTime();
        time.setAdStartTime("12:00:00");
        time.setAdEndTime("13:00:00");
        date.getAdExpiryTimeList().add(time);
        // Once a range has a time window, the current time 12:00:00 must fall within it as well:
        // windows starting or ending exactly at 12:00:00 pass, one ending at 11:59:59 fails.
        assertTrue(adObject.isExpiryRight(content));
        time.setAdStartTime("11:00:00");
        time.setAdEndTime("12:00:00");
        assertTrue(adObject.isExpiryRight(content));
        time.setAdEndTime("11:59:59");
        assertFalse(adObject.isExpiryRight(content));
    }

    @Test
    public void replyWithoutContentGives109() throws Exception {
        AdTestSupport.Load load = new AdTestSupport.Load();
        load("no_such_position", load);
        assertEquals(109, load.await());
    }

    @Test
    public void md5MismatchGives113AndRemovesTheFile() throws Exception {
        // md5_type 2 with a file_md5 that the downloaded file does not hash to makes the load fail
        // with 113.
        AdTestSupport.writeAd(dataDir, "bad_md5", "\"md5_type\":2,\"file_md5\":\"00000000000000000000000000000000\"", "");
        AdTestSupport.Load load = new AdTestSupport.Load();
        load("bad_md5", load);

        assertEquals(113, load.await());
        // The mismatched file is deleted and nothing else is left in the save folder.
        assertFalse(new File(AdUtil.getAdSaveFath(false), "banner_a.dat").exists());
        assertEquals(0, new File(AdUtil.getAdSaveFath(false)).list().length);
    }

    @Test
    public void appAdOutsideItsWindowGives117() throws Exception {
        // The fourth writeAd argument adds to the reply a server time later than the range's end
        // date, so the app ad is rejected with 117.
        AdTestSupport.writeAd(dataDir, "expired", "\"md5_type\":-1,\"date_range\":[{\"start_date\":\"2020-01-01\",\"end_date\":\"2025-12-31\"}]",
                "\"currentTime\":\"2030-01-01 12:00:00\",");
        AdTestSupport.Load load = new AdTestSupport.Load();
        load("expired", load);
        assertEquals(117, load.await());
    }

    @Test
    public void cachedFileThatPassesMd5IsNotDownloadedAgain() throws Exception {
        AdTestSupport.Load first = new AdTestSupport.Load();
        load("launcher_banner", first);
        assertEquals(0, first.await());
        // The first load downloads two files; the second finds both on disk and passing their
        // check, so the server sees no further /files/ requests.
        int downloads = fileRequests();

        AdTestSupport.Load second = new AdTestSupport.Load();
        load("launcher_banner", second);
        assertEquals(0, second.await());
        assertEquals(2, downloads);
        assertEquals(downloads, fileRequests());
    }

    @Test
    public void everyFailedRequestAttemptGives108() throws Exception {
        // Pointing the server URL property at an address nothing answers makes every request
        // attempt fail, and the load reports 108.
        SystemProperties.set(AdUtil.SERVER_URL_KEY, AdTestSupport.deadUrl());
        AdTestSupport.Load load = new AdTestSupport.Load();
        load("launcher_banner", load);
        assertEquals(108, load.await());
    }
}
