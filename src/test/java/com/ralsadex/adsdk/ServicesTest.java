/*
 * Robolectric tests of the SDK's helper services against a local AdServer that reads the shared
 * AdTestSupport.DATA folder: cookie storage, material download with its MD5 check, the data-space
 * threshold, the HTTP helpers and their results on failure, retries of PV and click uploads, the
 * ad database, and SelfLog output. The server is started in setUp and stopped in tearDown; the
 * multibyte-text check writes its file into a temporary folder of its own and reads it through a
 * second server.
 */
package com.ralsadex.adsdk;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;

import com.ralsadex.adsdk.core.AdCookieManager;
import com.ralsadex.adsdk.core.AdDownload;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.core.AdsUploadClickLog;
import com.ralsadex.adsdk.core.AdsUploadPVLog;
import com.ralsadex.adsdk.core.HttpURLConnectionUtil;
import com.ralsadex.adsdk.core.MemThreshold;
import com.ralsadex.adsdk.database.AdInforDatabase;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdUploadInfo;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startServer(AdTestSupport.DATA);
        activity = AdTestSupport.initAd();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Builds a material of type P for banner_a.dat on the local server with md5Type 2 and the
     * given value as its file MD5; the AdServer adds check values only to ad replies, so the value
     * given here is the one the download checks.
     */
    private AdsContent material(String md5) {
        AdsContent content = new AdsContent();
        content.setAdType("P");
        content.setAdMaterialUrl(server.getBaseUrl() + "/files/banner_a.dat");
        content.setmMD5Type(2);
        content.setmFileMD5(md5);
        return content;
    }

    @Test
    public void cookiesKeepTheirNameValuePartAndRoundTripThroughTheFile() throws Exception {
        AdCookieManager cookies = AdCookieManager.getInstance(activity);
        // The asserts expect only the name=value part before the first ';' to be kept, unknown
        // names to be dropped, and getCookies to list the known names in a fixed order with empty
        // values for unset ones.
        cookies.setCookies("cf=abc; path=/; expires=never");
        cookies.setCookies("mzid=9;");
        cookies.setCookies("unknown=1;");
        cookies.saveCookies();

        assertEquals("cf=abc;sdf=;puv=;suv=;cduv=;cuv=;mzid=9;", cookies.getCookies());
        // The saved cookie file in the cache folder must be readable and writable by its owner
        // only.
        assertEquals("rw-------", PosixFilePermissions.toString(
                Files.getPosixFilePermissions(Paths.get(activity.getCacheDir().getPath(), "cookie_file.txt"))));
    }

    @Test
    public void standAloneDownloadChecksTheFileBeforeKeepingIt() throws Exception {
        String md5 = MD5Util.getFileMD5(AdTestSupport.DATA + "/files/banner_a.dat");
        AdsContent good = material(md5);
        assertTrue(new AdDownload("launcher_banner", good, false).downLoad(true));
        File kept = new File(AdUtil.getAdSaveFath(false), "launcher_banner---banner_a.dat");
        assertEquals(kept.getPath(), good.getAdFileOutputPath());
        assertEquals(md5, MD5Util.getFileMD5(kept.getPath()));

        // The kept file is removed first so that the failing download is checked against an empty
        // folder: a mismatched MD5 must leave no file behind under any name.
        assertTrue(kept.delete());
        assertFalse(new AdDownload("launcher_banner", material("00000000000000000000000000000000"), false).downLoad(true));
        assertFalse(kept.exists());
        assertEquals(0, new File(AdUtil.getAdSaveFath(false)).list().length);
    }

    @Test
    public void dataSpaceIsCheckedAgainstTheThreshold() {
        long usable = Environment.getDataDirectory().getUsableSpace();
        // 1024 bytes is expected to be enough, while -1 and the whole usable space are not.
        assertTrue(MemThreshold.isDataspaceEnough(activity, 1024));
        assertFalse(MemThreshold.isDataspaceEnough(activity, -1));
        assertFalse(MemThreshold.isDataspaceEnough(activity, usable));

        long mb = 1024 * 1024;
        // Counting as the comment below does, usable - 1024 MiB leaves 1024 MiB, above the 600 MiB
        // asked for, so this is expected to pass; -1 fails in this form too.
        assertTrue(MemThreshold.isDataspaceEnough(activity, usable - 1024 * mb, 600 * mb, 0.5));
        assertFalse(MemThreshold.isDataspaceEnough(activity, -1, 600 * mb, 0.5));
        // 0 and 0.0 are raised to the settings' 500 MiB and 10 %, so 100 MiB left is not enough.
        assertFalse(MemThreshold.isDataspaceEnough(activity, usable - 100 * mb, 0, 0.0));
    }

    @Test
    public void httpHelpersGetAndPost() throws Exception {
        // LinkedHashMap keeps a before b, so the query must read a=1&b=2 in that order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "2");
        // Both sides are trimmed, so only leading or trailing whitespace may differ between the
        // file and the text get returns.
        assertEquals(new String(Files.readAllBytes(Paths.get(AdTestSupport.DATA, "files/banner_a.dat"))).trim(),
                HttpURLConnectionUtil.get(server.getBaseUrl() + "/files/banner_a.dat", params).trim());
        assertNotNull(server.awaitRequest("/files/banner_a.dat?a=1&b=2", 0));
        // Three-byte characters, so reads of 1024 bytes end inside one.
        String text = String.join("", Collections.nCopies(1000, "广告"));
        // 1000 copies of a two-character string make 6000 bytes; the first 1024-byte read holds
        // 341 whole characters and the first byte of the 342nd, so get must join the bytes before
        // decoding them.
        File data = folder.newFolder("data");
        assertTrue(new File(data, "files").mkdir());
        Files.write(Paths.get(data.getPath(), "files", "text.dat"), text.getBytes(StandardCharsets.UTF_8));
        AdServer textServer = AdServer.start(data.getPath());
        // finally stops the second server even when the assert fails.
        try {
            assertEquals(text, HttpURLConnectionUtil.get(textServer.getBaseUrl() + "/files/text.dat", params));
        } finally {
            textServer.stop();
        }

        // sendGetRequest returns the HTTP status, and its second and third arguments are expected
        // to arrive as User-Agent and Cookie.
        assertEquals(200, HttpURLConnectionUtil.sendGetRequest(server.getBaseUrl() + "/track/get", "ua-1", "tok=1"));
        AdServer.Request get = server.awaitRequest("/track/get", 0);
        assertEquals("tok=1", get.cookie);
        assertEquals("ua-1", get.userAgent);

        // post sends a plain body and sendPost a JSON body with a token; /sendpost is looked up
        // twice, and both lookups find the same first recorded request.
        HttpURLConnectionUtil.post(server.getBaseUrl() + "/post", "p=1");
        HttpURLConnectionUtil.sendPost(server.getBaseUrl() + "/sendpost", "tok", "{\"e\":1}");
        assertEquals("p=1", server.awaitRequest("/post", 0).body);
        assertEquals("POST", server.awaitRequest("/sendpost", 0).method);
        assertEquals("{\"e\":1}", server.awaitRequest("/sendpost", 0).body);
    }

    @Test
    public void httpErrorsGiveNoResult() throws Exception {
        try {
            // A 404 from get is expected to surface as a RuntimeException whose message holds the
            // code, not as an empty result.
            HttpURLConnectionUtil.get(server.getBaseUrl() + "/files/missing.dat", Collections.<String, String>emptyMap());
            fail("a 404 reply was taken as a result");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
        String dead = AdTestSupport.deadUrl();
        // At deadUrl's address, sendGetRequest is expected to give status 0 and sendPost an empty
        // string, rather than throwing.
        assertEquals(0, HttpURLConnectionUtil.sendGetRequest(dead + "/track/get", "", ""));
        assertEquals("", HttpURLConnectionUtil.sendPost(dead + "/sendpost", "tok", "{}"));
    }

    @Test
    public void uploadsRetryAfterAFailedAttempt() throws Exception {
        String base = AdTestSupport.deadUrl();
        // The port is cut from the end of the URL so that a server can be opened on that same port
        // later.
        int port = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
        // A one-element array lets the lambda store the status; its starting value of -1 cannot be
        // taken for 200.
        final int[] status = {-1};
        CountDownLatch replied = new CountDownLatch(1);
        new AdsUploadPVLog(base + "/track/pv-retry", "", "", false, (state, url) -> {
            status[0] = state;
            replied.countDown();
        }).start();
        new AdsUploadClickLog.Builder(base + "/track/click-retry", "", "").build();
        Thread.sleep(1000);
        // The server opens only after a 1 s sleep, so a 200 and a recorded click request prove
        // that a later attempt reached it; each is given up to 20 s.
        AdServer late = AdServer.start(port, AdTestSupport.DATA);
        try {
            assertTrue(replied.await(20, TimeUnit.SECONDS));
            assertEquals(200, status[0]);
            assertNotNull(late.awaitRequest("/track/click-retry", 20000));
        } finally {
            late.stop();
        }
    }

    @Test
    public void databaseKeepsExposuresSpotsPvtpmAndMaterials() throws Exception {
        AdInforDatabase database = new AdInforDatabase(activity);
        // Adding a count for a name that has one replaces it: 3 then 5 must read back as 5, not 8.
        database.addAdExposure("kaiji", 3);
        database.addAdExposure("kaiji", 5);
        assertEquals(5, database.getAdExposureTimes("kaiji"));

        AdUploadInfo pvpa = new AdUploadInfo();
        pvpa.setmUrl("http://h/pvpa");
        pvpa.setmCookie("c");
        database.addAdSpotInfor("kaiji", new ArrayList<>(Arrays.asList(pvpa)), new ArrayList<>(Arrays.asList("http://h/pvm")));
        List<AdInforDatabase.AdDatabaseInfo> spots = database.getAdSpotInfoList("kaiji");
        assertEquals(1, spots.size());
        assertEquals("http://h/pvpa", spots.get(0).mUrl);
        assertEquals("c", spots.get(0).mCookie);
        // With a null pvpa list, the first stored spot must report an empty user agent rather than
        // null.
        database.addAdSpotInfor("kaiji", null, new ArrayList<>(Arrays.asList("http://h/pvm")));
        assertEquals("", database.getAdSpotInfoList("kaiji").get(0).mUA);

        // Pvtpm rows are grouped under their pvm URL and read back in the order added; deleting by
        // that URL must remove all of them.
        database.addAdSpotPvtpmInfor("http://h/pvm", "http://h/t1", "", "ua");
        database.addAdSpotPvtpmInfor("http://h/pvm", "http://h/t2", "", "ua");
        assertEquals("http://h/t2", database.getAdBootSpotPvtpmInfoList("http://h/pvm").get(1).mUrl);
        database.deleteBootPvtpmItem("http://h/pvm");
        assertTrue(database.getAdBootSpotPvtpmInfoList("http://h/pvm").isEmpty());

        AdsContent a = new AdsContent();
        a.setAdMaterialUrl("http://h/files/a.dat");
        // A material is stored under the last path segment of its URL, and one material may belong
        // to several positions, returned in the order added; deleting it by name must remove every
        // link.
        database.addAdMaterialInfor("launcher_banner", new ArrayList<>(Arrays.asList(a)));
        database.addAdMaterialInfor("ad_video", new ArrayList<>(Arrays.asList(a)));
        assertEquals(Arrays.asList("a.dat"), database.getAdMaterialList("launcher_banner"));
        assertEquals(Arrays.asList("launcher_banner", "ad_video"), database.getAdIDListByAdMaterial("a.dat"));
        database.deleteAdMaterialItem("a.dat");
        assertTrue(database.getAdIDListByAdMaterial("a.dat").isEmpty());

        // Reads on this thread while another writes: no read closes the database under a write.
        Throwable[] failure = new Throwable[1];
        // Any exception in the writer is kept in failure and checked after join, since an
        // exception on another thread does not fail the test; the last of the 200 writes stores
        // 200, which must be what is read back.
        Thread writer = new Thread(() -> {
            try {
                for (int i = 1; i <= 200; i++) {
                    database.addAdExposure("guanji", i);
                }
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        writer.start();
        while (writer.isAlive()) {
            database.getAdExposureTimes("guanji");
        }
        writer.join();
        assertNull(failure[0]);
        assertEquals(200, database.getAdExposureTimes("guanji"));
    }

    @Test
    public void logsCarryTheCallersTagAndNoPlainTextOfMsg() {
        // ShadowLog keeps all log output of the test, so it is cleared first and the indexes below
        // count only these lines.
        ShadowLog.clear();
        SelfLog.show("Caller", "plain line");
        SelfLog.showError("Caller", "error line");
        String secret = "device-token-1234567890-" + String.join("", Collections.nCopies(10, "abcdefghij"));
        // msg is expected to log the label and then Base64 text that decodes to 256 bytes and
        // contains none of the value; logging the same value twice must give different text.
        SelfLog.msg("Caller", "ua", secret);
        SelfLog.msg("Caller", "ua", secret);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(SelfLog.TAG);
        assertEquals("[Caller]plain line", logs.get(0).msg);
        assertEquals("[Caller]error line", logs.get(1).msg);
        String first = logs.get(2).msg;
        assertFalse(first.contains("device-token"));
        assertTrue(first.startsWith("[Caller]ua: "));
        assertEquals(256, Base64.decode(first.substring("[Caller]ua: ".length()), Base64.DEFAULT).length);
        assertNotEquals(first, logs.get(3).msg);
    }
}
