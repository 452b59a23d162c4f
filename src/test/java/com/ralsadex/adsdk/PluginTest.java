/*
 * Robolectric tests of the two ad plugins: the author id that is fetched and then appended to
 * request URLs, which plugin the config's realTimeAd server selects for loading and PV reports,
 * how request, upload and click URLs are built under the test-server flag and the server-URL
 * properties, and how each plugin parses a JSON reply. Each test gets its own copy of the data in
 * a temporary folder, an AdServer started on it and an initialised Activity. tearDown stops the
 * server and resets the test-server flag and AdsInformation.currentTime, which are static and so
 * outlive the test instance.
 */
package com.ralsadex.adsdk;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.SystemProperties;

import com.ralsadex.adsdk.core.AdCookieManager;
import com.ralsadex.adsdk.core.AdObject;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.AdInforDatabase;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.AdsInformation;
import com.ralsadex.adsdk.info.MD5Util;
import com.ralsadex.adsdk.plugin.AuthorID;
import com.ralsadex.adsdk.plugin.HuanAdPlugin;
import com.ralsadex.adsdk.plugin.TCLAdPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

import adserver.AdServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServer server;
    private Activity activity;
    /**
     * Path of this test's copy of the data; the same path goes to the server and, in the tests
     * below, to setConfig and writeAd.
     */
    private String dataDir;

    @Before
    public void setUp() throws Exception {
        dataDir = AdTestSupport.copyData(folder.newFolder("data"));
        server = AdTestSupport.startServer(dataDir);
        activity = AdTestSupport.initAd();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AdUtil.setTestServer(false);
        AdsInformation.currentTime = "";
    }

    @Test
    public void authorIdIsFetchedStoredAndSentInRequestUrls() throws Exception {
        // The AdServer answers /delivery/getThirdId with the MD5 of the query's mac and deviceid
        // values joined, which this expected value mirrors with "stub-dnum" as the second part.
        String expected = MD5Util.GetMD5Code(AdUtil.getDeviceInfomation().getMac() + "stub-dnum");
        String authorId = AuthorID.getInstance().getAuthorId();
        // getAuthorId may not hold the fetched value yet, so it is polled every 100 ms for at most
        // 100 rounds, about 10 s, before the assert.
        for (int i = 0; i < 100 && !expected.equals(authorId); i++) {
            Thread.sleep(100);
            authorId = AuthorID.getInstance().getAuthorId();
        }

        assertEquals(expected, authorId);
        // With a timeout of 0, awaitRequest scans the recorded requests once and returns null, so
        // the getThirdId request must already have arrived.
        assertNotNull(server.awaitRequest("/delivery/getThirdId?channel=&mac=", 0));
        // The id is expected as the last '^'-separated field of a request URL, auid=<id>.
        assertTrue(new TCLAdPlugin().getRequestUrl("launcher_banner", false).endsWith("^auid=" + expected));
    }

    @Test
    public void configNamingHuanLoadsAndReportsThroughTheHuanPlugin() throws Exception {
        // Changes realTimeAd.server in the copied config from its default to the other plugin's
        // name, so this load is expected to go through that plugin.
        AdTestSupport.setConfig(dataDir, "\"realTimeAd\": {\"server\": \"ad-server-stand-in\"}", "\"realTimeAd\": {\"server\": \"Huan\"}");
        // The ad file is named with the position id that this plugin's getId makes from
        // launcher_banner; the AdServer replaces ${base} with its own base URL when it reads the
        // file, so the pvm URL points back at it.
        AdTestSupport.writeAd(dataDir, "TCL-CN-STUB-TV1-launcher_banner", "\"key\":\"k\",\"pvm\":\"${base}/huan/pv\"", "");
        AdCookieManager cookies = AdCookieManager.getInstance(activity);
        // A cf cookie is saved first so the PV request below can be checked to carry it, followed
        // by the other known names with empty values.
        cookies.setCookies("cf=huan;");
        cookies.saveCookies();
        AdTestSupport.Load load = new AdTestSupport.Load();
        // No further call is made to start the load, so constructing the AdObject starts it; load
        // is passed both as listener and as the last argument.
        AdObject adObject = new AdObject("launcher_banner", load, new HashMap<String, AdsContent>(), new AdInforDatabase(activity), false, load);

        // 0 is the result code this test expects for a successful load, after which the downloaded
        // material must be a non-empty file.
        assertEquals(0, load.await());
        assertTrue(new File(load.list.get(0).mAdFileOutputPath).length() > 0);
        // The AdServer answers any query starting "ao=1^" from ads/<l>.json whatever the path, so
        // this only checks the URL the plugin built: adt=app and ver=3.0.1 here, and the request
        // must already be recorded.
        AdServer.Request request = server.awaitRequest("/huan/a.gif?ao=1^l=TCL-CN-STUB-TV1-launcher_banner^app="
                + AdUtil.getPackageName() + "^c1=^c2=^fr=1^adt=app^ver=3.0.1^", 0);
        assertEquals(new HuanAdPlugin().getUserAgent(), request.userAgent);
        // Exactly one message with code 1005 is awaited, and it must name the chosen server in
        // lower case.
        assertTrue(load.awaitMessages(1005, 1).get(0).contains("\"server\":\"huan\""));

        adObject.uploadPV(load.list.get(0), false);
        // The expected target is the pvm URL with the suffix that getUploadUrl adds for one view,
        // each '^' sent as %5E; up to 10 s is allowed for it to arrive.
        AdServer.Request pv = server.awaitRequest("/huan/pv%5E$mz%5Ed=15%5Er=" + AdUtil.getPackageName() + "%5En=1", 10000);
        assertNotNull(pv);
        assertEquals("cf=huan;sdf=;puv=;suv=;cduv=;cuv=;mzid=;", pv.cookie);
    }

    @Test
    public void requestUrlsFollowTheSchemeTheModeAndThePropertyOverride() {
        // Offline, so that no author id is fetched from the built-in servers.
        AdTestSupport.setNetwork(activity, NetworkInfo.State.DISCONNECTED);
        TCLAdPlugin tcl = new TCLAdPlugin();
        HuanAdPlugin huan = new HuanAdPlugin();

        // With no property set, the first plugin builds its URL on the local server's
        // /delivery/ad, with dqt=1 for a true flag, adt=boot for this position and ver=3.0.0.
        String url = tcl.getRequestUrl("kaiji", true);
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/delivery/ad?ao=1^l=kaiji^dqt=1^app="));
        assertTrue(url, url.contains("^adt=boot^ver=3.0.0^") && url.contains("^hs=Y^auid="));
        assertTrue(huan.getRequestUrl("kaiji", false).contains("^c2=^fr=0^adt=boot^ver=3.0.1^"));

        // With the property pointing at an https URL, requests are expected to carry hs=N instead
        // of the hs=Y seen above, and dqt=0 for a false flag.
        SystemProperties.set(AdUtil.SERVER_URL_KEY, "https://127.0.0.1:1");
        assertTrue(tcl.getRequestUrl("app1", false).contains("^dqt=0^app="));
        assertTrue(tcl.getRequestUrl("app1", false).contains("^hs=N^"));

        // "abcd" is not a URL, and both plugins are expected to fall back to their built-in
        // servers: getServerUrl() plus /ads/delivery/ad, and the second plugin's server constant,
        // which then reports ver=3.0.0 instead of 3.0.1.
        SystemProperties.set(AdUtil.SERVER_URL_KEY, "abcd");
        SystemProperties.set(AdUtil.HUAN_SERVER_URL_KEY, "abcd");
        assertTrue(tcl.getRequestUrl("app1", false).startsWith(AdUtil.getServerUrl() + "/ads/delivery/ad?"));
        assertTrue(huan.getRequestUrl("app1", false).startsWith(HuanAdPlugin.HUAN_SERVER_URL + "?"));
        assertTrue(huan.getRequestUrl("app1", false).contains("^ver=3.0.0^"));
        // With the test-server flag on, both plugins switch to their test URLs; tearDown turns the
        // flag off again.
        AdUtil.setTestServer(true);
        assertTrue(tcl.getRequestUrl("app1", false).startsWith(AdUtil.getTestServerUrl() + "/ads/delivery/ad?"));
        assertTrue(huan.getRequestUrl("app1", false).startsWith(HuanAdPlugin.HUAN_SERVER_URL_TEST + "?"));
    }

    @Test
    public void uploadAndClickUrlsAreDecoratedPerPlugin() {
        HuanAdPlugin huan = new HuanAdPlugin();
        String pkg = AdUtil.getPackageName();
        // Worked example: " u^a " with count 2 is trimmed, gets "^$mz^d=15^r=<package>^n=2"
        // appended and every '^' turned into %5E; the click URL gets "^$mz^r=<package>" with '^'
        // left as it is, and getId adds a prefix to the id.
        assertEquals("u%5Ea%5E$mz%5Ed=15%5Er=" + pkg + "%5En=2", huan.getUploadUrl(" u^a ", 2));
        assertEquals("u^a^$mz^r=" + pkg, huan.getClickUploadUrl(" u^a "));
        assertEquals("TCL-CN-STUB-TV1-42", huan.getId("42"));
        TCLAdPlugin tcl = new TCLAdPlugin();
        // The first plugin is expected to leave upload URLs and ids unchanged.
        assertEquals("u^a", tcl.getUploadUrl("u^a", 2));
        assertEquals("42", tcl.getId("42"));
    }

    @Test
    public void tclReplyIsParsedWithItsReportsAndPostEvents() throws Exception {
        TCLAdPlugin plugin = new TCLAdPlugin();
        // The reply mixes good entries with bad ones (5 in date_range, "x" in pvpb, 7 in clicktpm,
        // "y" in pvtpm); the asserts expect each bad entry to stay in its list as an item with
        // empty fields, neither dropped nor failing the parse.
        AdsInformation information = plugin.parseInfomation("{\"status\":200,\"ad\":{\"pid\":\"p\",\"cycle_rate\":4,"
                + "\"currentTime\":\"2026-06-01 08:00:00\",\"content\":[{\"mid\":\"t1\",\"md5_type\":3,\"md5\":\"abc\","
                + "\"date_range\":[{\"start_date\":\"2026-01-01\",\"end_date\":\"2026-12-31\",\"time_range\":[{\"start_time\":\"08:00:00\",\"end_time\":\"09:00:00\"}]}, 5],"
                + "\"pvpa\":{\"url\":\"http://h/pvpa\",\"headers\":{\"Cookie\":\"c=1\",\"User-Agent\":\"ua1\"}},"
                + "\"pvpb\":[{\"url\":\"http://h/pvpb\",\"headers\":{\"Cookie\":\"c=2\"}}, \"x\"],"
                + "\"clickpa\":{\"url\":\"http://h/clickpa\",\"headers\":{\"User-Agent\":\"ua3\"}},"
                + "\"clickpb\":[{\"url\":\"http://h/clickpb\"}],\"clicktpm\":[{\"clicktpm\":\"http://h/ct\"}, 7],"
                + "\"pvtpm\":[\"y\"],"
                + "\"postEvent\":[{\"url\":\"" + server.getBaseUrl() + "/event\",\"token\":\"tok\",\"params\":{\"e\":\"show\"}}]}]}}");

        // Parsing is expected to copy currentTime into the static AdsInformation.currentTime,
        // which is why tearDown clears it.
        assertEquals(4, information.getmCycleRate());
        assertEquals("2026-06-01 08:00:00", AdsInformation.currentTime);
        AdsContent content = information.getAdsContentList().get(0);
        assertEquals(3, content.getmMD5Type());
        assertEquals(2, content.getAdExpiryDateList().size());
        assertEquals("09:00:00", content.getAdExpiryDateList().get(0).getAdExpiryTimeList().get(0).getAdEndTime());
        assertEquals("", content.getAdExpiryDateList().get(1).getAdStartDate());
        assertEquals("c=1", content.getmAdPvpaAdUploadInfo().getmCookie());
        assertEquals("ua1", content.getmAdPvpaAdUploadInfo().getmUA());
        assertEquals(2, content.getmAdPvpbList().size());
        assertEquals("c=2", content.getmAdPvpbList().get(0).getmCookie());
        assertEquals("", content.getmAdPvpbList().get(1).getmUrl());
        assertEquals("ua3", content.getmAdClickpaAdUploadInfo().getmUA());
        assertEquals("http://h/clickpb", content.getmAdClickbList().get(0).getmUrl());
        assertEquals("http://h/ct", content.getAdClickTpmList().get(0).getAdClicktpm());
        assertEquals(2, content.getAdClickTpmList().size());
        assertEquals("", content.getAdPvtpmList().get(0).getAdPvtpm());
        // The postEvent entry points at the local /event; parsing is expected to POST its params
        // as a JSON body, awaited for up to 10 s.
        AdServer.Request event = server.awaitRequest("/event", 10000);
        assertEquals("POST", event.method);
        assertEquals("{\"e\":\"show\"}", event.body);

        // Text that is not JSON gives an object with an empty content list here, not null.
        assertTrue(plugin.parseInfomation("not json").getAdsContentList().isEmpty());
    }

    @Test
    public void huanReplyWithoutContentOrWithABadItemIsNull() {
        HuanAdPlugin plugin = new HuanAdPlugin();
        // The second plugin instead gives null for a reply without content, without ad, with a
        // content item that is not an object, or that is not JSON.
        assertNull(plugin.parseInfomation("{\"ad\":{\"class\":\"banner\"}}"));
        assertNull(plugin.parseInfomation("{\"status\":200}"));
        assertNull(plugin.parseInfomation("{\"ad\":{\"content\":[{\"mid\":\"h1\"}, 5]}}"));
        assertNull(plugin.parseInfomation("not json"));
    }
}
