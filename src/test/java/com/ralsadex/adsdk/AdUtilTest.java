/*
 * Tests the static helpers in AdUtil against a Robolectric Activity passed through InitAd. It
 * covers device and app identity and the user agent built from them, clearing of temporary and
 * cached ad files, zip extraction, the AdsInfo JSON round trip, material end dates, parsing of the
 * config reply, the MD5 check modes, and the intents and bitmaps AdUtil produces. setUp sets the
 * manufacturer property and then calls InitAd. Dates come from day, relative to today, so no
 * assertion depends on the calendar.
 */
package com.ralsadex.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemProperties;

import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.DataStorage;
import com.ralsadex.adsdk.info.AdAccessInfo;
import com.ralsadex.adsdk.info.AdClickInfo;
import com.ralsadex.adsdk.info.AdExpiryDate;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.DeviceInfo;
import com.ralsadex.adsdk.info.MD5Util;
import com.ralsadex.adsdk.plugin.TCLAdPlugin;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        // The manufacturer value set here is what the custom code and the user agent's last group
        // are expected to carry.
        SystemProperties.set("ro.sita.cfg.model.Products.MANUFACTURER_NAME", "DEMO-MAKER");
        activity = AdTestSupport.initAd();
    }

    /**
     * Formats today shifted by offset days as yyyy-MM-dd in the default time zone; day(-1) is
     * yesterday and day(-8) eight days back, the same form the SDK stores.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Writes a zip whose file entries contain their own names as bytes; names ending in a slash
     * become directory entries with no data, so zip(f, "part/", "part/desc.txt") yields a file
     * whose text is part/desc.txt.
     */
    private static File zip(File file, String... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) {
                    out.write(entry.getBytes());
                }
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void deviceIsIdentifiedFromTheFirmwareAndTheUserAgentsCarryIt() {
        // Read before any setDeviceInfo call, so these are the environment's values, with the
        // custom code following the manufacturer property from setUp.
        DeviceInfo device = AdUtil.getDeviceInfomation();
        assertEquals("TCL-CN-STUB-TV1", device.getmClienttype());
        assertEquals("V8-STUB-1.0", device.getmSystemVersion());
        assertEquals("stub-dnum", device.getmDeviceNum());
        assertEquals("stub-device-id", device.getmDeviceId());
        assertEquals("CN", device.getmCountryCode());
        assertEquals("DEMO-MAKER", device.getmCustomCode());

        // Both setters take JSON; the dnum, huanId and mac given here are expected in the user
        // agent, the dnum in place of the one read above.
        AdUtil.setDeviceInfo("{\"dnum\":\"D-42\",\"huanId\":\"H-7\",\"mac\":\"AA:BB:CC:DD:EE:FF\"}");
        AdUtil.setAppInfo("{\"appName\":\"Demo\",\"packageName\":\"com.demo.app\"}");

        assertEquals("com.demo.app", AdUtil.getAppInfo().getmPackageName());
        String ua = AdUtil.getTclUserAgentString();
        // Each assertion pins one fragment: client type and system version, the ids just set with
        // the tokens, the mac group, a fixed numeric group, and the tail with the network group
        // and the manufacturer.
        assertTrue(ua, ua.contains("#3.0#TCL/TCL-CN-STUB-TV1/V8-STUB-1.0/webkit/"));
        assertTrue(ua, ua.contains("(D-42,stub-device-token;stub-device-id,H-7,stub-user-token)(AA:BB:CC:DD:EE:FF, , )"));
        assertTrue(ua, ua.contains("(1001,1.0.01,"));
        assertTrue(ua, ua.endsWith(",1000)(ETHERNET,,-1,,false)(DEMO-MAKER)"));
        // The plugin must return exactly the string AdUtil builds.
        assertEquals(ua, new TCLAdPlugin().getUserAgent());
    }

    @Test
    public void fileAndCacheUtilitiesClearWhatTheyAreFor() throws Exception {
        File save = new File(AdUtil.getAdSaveFath(false));
        // After both clean-up calls only keep.dat and the screensaver^ name may remain, so
        // a.dat12345.temp and kaiji---old.dat are the ones that must be cleared.
        for (String name : new String[]{"a.dat12345.temp", "keep.dat", "kaiji---old.dat", "screensaver^x---y"}) {
            assertTrue(new File(save, name).createNewFile());
        }

        AdUtil.deleteTempFile(false);
        assertTrue(AdUtil.deleteCacheAdFiles(save.getPath()));

        // File.list gives no fixed order, hence the sort before comparing.
        assertArrayEquals(new String[]{"keep.dat", "screensaver^x---y"}, sortedNames(save));
        File tree = folder.newFolder("tree");
        assertTrue(new File(tree, "sub").mkdir());
        assertTrue(new File(tree, "sub/f").createNewFile());
        // deleteDirectory must remove a non-empty tree, nested file included, and report true.
        assertTrue(AdUtil.deleteDirectory(tree.getPath()));
        assertFalse(tree.exists());

        AdUtil.putCacheAdInfo("launcher_banner", "{\"ad\":1}");
        assertEquals("{\"ad\":1}", AdUtil.getCacheAdInfo("launcher_banner"));
    }

    private static String[] sortedNames(File dir) {
        // Sorts in place so the comparison does not depend on the order the file system lists
        // entries.
        String[] names = dir.list();
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    public void unzipExtractsAndRefusesEntriesOutsideTheTarget() throws Exception {
        File target = new File(folder.getRoot(), "out");
        // Extracting ok.zip recreates part/desc.txt under out, its content being its own name as
        // zip writes it.
        AdUtil.UnZipFolder(zip(folder.newFile("ok.zip"), "part/", "part/desc.txt").getPath(), target.getPath());
        assertEquals("part/desc.txt", new String(Files.readAllBytes(new File(target, "part/desc.txt").toPath())));

        try {
            // The entry ../evil.txt would resolve to the folder root beside out; UnZipFolder must
            // throw IOException and leave no such file behind.
            AdUtil.UnZipFolder(zip(folder.newFile("evil.zip"), "../evil.txt").getPath(), target.getPath());
            fail("an entry outside the target was extracted");
        } catch (IOException expected) {
            assertFalse(new File(folder.getRoot(), "evil.txt").exists());
        }
    }

    @Test
    public void adsInfoListSurvivesTheJsonRoundTrip() {
        AdsInfo info = new AdsInfo();
        info.mAdId = "ad_video";
        info.mAdMaterialId = "v1";
        info.mAdMaterialUrl = "http://host/v1.dat";
        info.mAdText = "text";
        info.mAdTitle = "title";
        info.mAdType = "V";
        info.mAdFileOutputPath = "/files/ad/v1.dat";
        info.mAdExposureModel = "model";
        info.extString1 = "/files/ad/ad_video---v1.dat";
        info.extString2 = "{\"startPbAd\":\"15\"}";
        info.extInt1 = 2;
        info.extInt2 = 3;
        info.isMD5ok = true;
        info.mAdHeight = 720;
        info.mAdShowInterval = 9;
        info.mAdShowTime = 15;
        info.mAdWidth = 1280;
        ArrayList<AdsInfo> list = new ArrayList<>();
        list.add(info);

        // Every field above holds a non-default value, so any field the JSON round trip drops or
        // alters fails the comparison.
        AdsInfo back = AdUtil.changeJsonToArrayList(AdUtil.changeArrayListToJson(list)).get(0);

        // getFields returns every public field of AdsInfo, so fields not set above are compared
        // too and must come back at their defaults.
        for (java.lang.reflect.Field field : AdsInfo.class.getFields()) {
            try {
                assertEquals(field.getName(), field.get(info), field.get(back));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void materialEndDatesKeepTheLatestAndExpireAfterIt() {
        AdsContent content = new AdsContent();
        content.setAdMaterialUrl("http://host/files/m.dat");
        // Two end dates, yesterday then three days ago, are added; saving must keep the later one,
        // day(-1), under the file name m.dat taken from the material URL.
        for (String end : new String[]{day(-1), day(-3)}) {
            AdExpiryDate date = new AdExpiryDate();
            date.setAdEndDate(end);
            content.getAdExpiryDateList().add(date);
        }

        AdUtil.saveAndUpdateAdMaterial(content);

        assertEquals(day(-1), DataStorage.getInstance(activity).getString("m.dat"));
        // Yesterday counts as expired while today does not, so an end date stays valid through its
        // own day.
        assertTrue(AdUtil.isOutDate("m.dat"));
        DataStorage.getInstance(activity).putString("m.dat", day(0));
        assertFalse(AdUtil.isOutDate("m.dat"));

        // In a fresh store the first call records today as delete_start_time and returns false;
        // backdating that to day(-8) makes the next call true.
        assertFalse(AdUtil.isDateMoreThanWeek());
        assertEquals(day(0), DataStorage.getInstance(activity).getString("delete_start_time"));
        DataStorage.getInstance(activity).putString("delete_start_time", day(-8));
        assertTrue(AdUtil.isDateMoreThanWeek());
    }

    @Test
    public void configReplyIsParsed() {
        // The reply nests values under realTimeAd, boot, manufacturer and skipDuration; string
        // values come back exactly as given.
        AdAccessInfo access = AdUtil.parseJson("{\"status\":200,\"msg\":\"ok\",\"data\":{\"realTimeAd\":{\"server\":\"s1\"},"
                + "\"boot\":{\"server\":\"s2\",\"isCartoon\":\"false\",\"isVideo\":\"true\"},\"isVip\":\"true\","
                + "\"manufacturer\":{\"videoPath\":\"/v\",\"cordtoonPath\":\"/a\",\"strPath\":\"/s\",\"shutdownPath\":\"/o\"},"
                + "\"vodSwitch\":\"false\",\"skipDuration\":{\"fifteenDuration\":\"3\",\"thirtyDuration\":\"6\"},"
                + "\"startPbAd\":\"12\",\"max_volume\":0}}");

        assertEquals(200, access.getStatus());
        assertEquals("s1", access.getAppAdAccess());
        assertEquals("s2", access.getBootAdAccess());
        assertEquals("false", access.getBootAnimation());
        assertEquals("true", access.getIsVip());
        // The animation path is read from the cordtoonPath key.
        assertEquals("/a", access.getAnimationath());
        assertEquals("/o", access.getShutDownPath());
        assertEquals("false", access.getVodSwitch());
        assertEquals("6", access.getThirtyDuration());
        assertEquals("12", access.getStartPbAd());
        // A max_volume of 0 is expected to come back as 8, so zero is not kept as it is.
        assertEquals(8, access.getMaxVolume());
    }

    @Test
    public void md5CheckFollowsTheMd5Type() throws Exception {
        File file = folder.newFile("m.dat");
        Files.write(file.toPath(), "material".getBytes());
        AdsContent content = new AdsContent();
        content.setAdMaterialId("m1");
        content.setAdMaterialUrl("http://host/files/m.dat");
        content.setAdKey("k");

        // MD5 type -1 passes without looking at the file or the keys.
        content.setmMD5Type(-1);
        assertTrue(AdUtil.MD5Check(0, content, file.getPath()));

        content.setmMD5Type(1);
        content.setAdMD5(MD5Util.GetMD5Code("m18http://host/files/m.datk"));
        assertTrue(AdUtil.MD5Check(8, content, file.getPath()));
        assertFalse(AdUtil.MD5Check(9, content, file.getPath()));

        content.setmMD5Type(2);
        // Type 2 compares the MD5 of the file's bytes, the text material, with mFileMD5.
        content.setmFileMD5(MD5Util.GetMD5Code("material"));
        assertTrue(AdUtil.MD5Check(0, content, file.getPath()));
        content.setmFileMD5(MD5Util.GetMD5Code("other"));
        assertFalse(AdUtil.MD5Check(0, content, file.getPath()));

        content.setmMD5Type(3);
        // Type 3 hashes the same parts without the number, so changing only the key makes it fail.
        content.setAdMD5(MD5Util.GetMD5Code("m1http://host/files/m.datk"));
        assertTrue(AdUtil.MD5Check(0, content, file.getPath()));
        content.setAdKey("other");
        assertFalse(AdUtil.MD5Check(0, content, file.getPath()));

        // A type outside those handled, such as 7, fails the check.
        content.setmMD5Type(7);
        assertFalse(AdUtil.MD5Check(0, content, file.getPath()));
    }

    @Test
    public void storeAndViewerIntentsAndBitmaps() throws Exception {
        Intent store = AdUtil.startAppStore("com.demo.app");
        assertEquals("com.ralsadex.appmarket2.ActivityDetail", store.getComponent().getClassName());
        assertEquals("com.demo.app", store.getStringExtra("appid"));
        Intent viewer = AdUtil.startPicViewer("/files/p.png");
        assertEquals("android.intent.action.VIEWLIST", viewer.getAction());
        assertEquals("/files/p.png", viewer.getStringArrayListExtra("selectImages").get(0));

        AdClickInfo clickInfo = new AdClickInfo();
        // Without a pkg nothing is started and false comes back.
        assertFalse(AdUtil.goToMartketDetailPage(clickInfo));
        clickInfo.setPkg("com.demo.app");
        assertTrue(AdUtil.goToMartketDetailPage(clickInfo));
        // Started intents come back newest first: the market link, then the viewer, then the
        // store, which shows startPicViewer and startAppStore also started the intents they
        // returned.
        assertEquals("market://details?id=com.demo.app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(viewer, shadowOf(activity).getNextStartedActivity());
        assertEquals(store, shadowOf(activity).getNextStartedActivity());

        File png = folder.newFile("p.png");
        // A real 4×3 PNG decodes to a bitmap, while a missing path yields null rather than an
        // exception.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        assertNotNull(AdUtil.fetchBitmap(png.getPath()));
        assertNull(AdUtil.fetchBitmap(new File(folder.getRoot(), "missing.png").getPath()));
    }
}
