/*
 * Tests the boot-ad position kaiji against the local AdServer running on a per-test copy of its
 * data, so a test can edit config.json between loads. Each load builds a fresh AdObject whose Load
 * records the state and list; state 0 is the normal result, 106 comes back for a VIP user and 102
 * when offline. The tests check what a load stores in DataStorage and on disk, how config switches
 * remove the boot material, and how exposures made without a network are counted in
 * AdInforDatabase and sent once the network returns.
 */
package com.ralsadex.adsdk;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.SystemProperties;

import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.core.AdObject;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.AdInforDatabase;
import com.ralsadex.adsdk.database.DataStorage;
import com.ralsadex.adsdk.info.AdsContent;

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

@RunWith(RobolectricTestRunner.class)
public class BootAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServer server;
    private Activity activity;
    private String dataDir;

    @Before
    public void setUp() throws Exception {
        // Copying the data keeps setConfig's edits inside this test's temporary folder.
        dataDir = AdTestSupport.copyData(folder.newFolder("data"));
        server = AdTestSupport.startServer(dataDir);
        activity = AdTestSupport.initAd();
        SystemProperties.set("sys.bootadservice.running", "end");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server in After releases it even when a test fails.
        server.stop();
    }

    /**
     * The AdObject constructor starts the load; Load serves as both load and SDK listener, and
     * await fails the test after 90 seconds without a result.
     */
    private AdTestSupport.Load loadKaiji() throws Exception {
        AdTestSupport.Load load = new AdTestSupport.Load();
        new AdObject("kaiji", load, new HashMap<String, AdsContent>(), new AdInforDatabase(activity), false, load);
        load.await();
        return load;
    }

    private File bootFile() {
        return new File(AdUtil.getAdSaveFath(false), "boot_anim.dat");
    }

    @Test
    public void bootAdLoadsAndStoresTheConfiguredPathsAndDurations() throws Exception {
        AdTestSupport.Load load = loadKaiji();

        assertEquals(0, load.state);
        assertEquals("Z", load.list.get(0).mAdType);
        assertTrue(bootFile().exists());
        DataStorage storage = DataStorage.getInstance(activity);
        // The config reply's paths, durations and max_volume are expected in DataStorage under
        // these keys.
        assertEquals("/data/local/bootvideo", storage.getString("videoPath"));
        assertEquals("/data/local/bootanimation", storage.getString("animationPath"));
        assertEquals("/data/local/onanimation", storage.getString("strPath"));
        assertEquals("/data/local/offanimation", storage.getString("shutdownPath"));
        assertEquals("5", storage.getString("fifteenDuration"));
        assertEquals("10", storage.getString("thirtyDuration"));
        assertEquals(20, storage.getInt("max_volume"));
    }

    @Test
    public void vipUserGets106AndTheBootFilesAreRemoved() throws Exception {
        assertEquals(0, loadKaiji().state);
        assertTrue(bootFile().exists());

        // setConfig replaces exact text, spacing included; if config.json were written differently
        // nothing would change and the 106 assertion would fail.
        AdTestSupport.setConfig(dataDir, "\"isVip\": \"false\"", "\"isVip\": \"true\"");

        assertEquals(106, loadKaiji().state);
        assertFalse(bootFile().exists());
    }

    @Test
    public void animationSwitchedOffRemovesTheMaterial() throws Exception {
        assertEquals(0, loadKaiji().state);
        assertTrue(bootFile().exists());

        AdTestSupport.setConfig(dataDir, "\"isCartoon\": \"true\"", "\"isCartoon\": \"false\"");

        // The load still reports 0, but the boot file and the database rows for kaiji are gone.
        AdTestSupport.Load load = loadKaiji();
        assertEquals(0, load.state);
        assertFalse(bootFile().exists());
        assertTrue(new AdInforDatabase(activity).getAdMaterialList("kaiji").isEmpty());
    }

    @Test
    public void offlineExposuresAreCountedAndLaterSentFromTheDatabase() throws Exception {
        AdsInfo bootAd = loadKaiji().list.get(0);
        // The load stores the exposure URLs just after it reports.
        AdInforDatabase database = new AdInforDatabase(activity);
        // The exposure URLs are stored after the callback, so poll up to 100 times at 100 ms
        // before going offline.
        for (int i = 0; i < 100 && database.getAdSpotInfoList("kaiji").isEmpty(); i++) {
            Thread.sleep(100);
        }

        AdTestSupport.setNetwork(activity, NetworkInfo.State.DISCONNECTED);
        AdTestSupport.Load offline = new AdTestSupport.Load();
        AdObject adObject = new AdObject("kaiji", offline, new HashMap<String, AdsContent>(), database, false, offline);
        // Offline the load reports 102, yet uploadPV still counts each exposure in the database.
        assertEquals(102, offline.await());
        adObject.uploadPV(bootAd, false);
        adObject.uploadPV(bootAd, false);
        assertEquals(2, database.getAdExposureTimes("kaiji"));

        AdTestSupport.setNetwork(activity, NetworkInfo.State.CONNECTED);
        // Back online, one more exposure sends the pvm and pvtpm trackers for material b1 and
        // resets the stored count to zero.
        adObject.uploadPV(bootAd, false);

        assertNotNull(server.awaitRequest("/track/pvm?m=b1", 10000));
        assertNotNull(server.awaitRequest("/track/pvtpm?m=b1", 10000));
        assertEquals(0, database.getAdExposureTimes("kaiji"));
        // Two 1006 messages are awaited for up to 30 seconds, each naming kaiji.
        List<String> replies = offline.awaitMessages(1006, 2);
        assertEquals(2, replies.size());
        for (String reply : replies) {
            assertTrue(reply, reply.contains("\"adId\":\"kaiji\""));
        }
    }
}
