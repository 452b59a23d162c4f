package com.ralsadex.adsdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.SystemProperties;

import com.ralsadex.ad.AdMaterialManager;
import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.core.AdUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import adserver.AdServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the ad-server stand-in on its data (or a copy a test may change), the
 * embedding app's setup, and a listener that records one load.
 */
final class AdTestSupport {
    static final String DATA = "stubs/adserver/data";

    private AdTestSupport() {
    }

    /** Copies the stand-in's data into the folder, for a test that changes it. */
    static String copyData(File folder) throws IOException {
        Path source = Paths.get(DATA);
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = folder.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        return folder.getPath();
    }

    /** Replaces from with to in the copied data's config.json. */
    static void setConfig(String dataDir, String from, String to) throws IOException {
        Path config = Paths.get(dataDir, "config.json");
        Files.write(config, new String(Files.readAllBytes(config)).replace(from, to).getBytes());
    }

    /** Writes the copied data's reply for the position: one item on banner_a.dat, with content's fields. */
    static void writeAd(String dataDir, String position, String content, String adFields) throws IOException {
        Files.write(Paths.get(dataDir, "ads", position + ".json"), ("{\"status\":200,\"ad\":{" + adFields
                + "\"content\":[{\"mid\":\"x1\",\"type\":\"P\",\"src\":\"${base}/files/banner_a.dat\"," + content + "}]}}").getBytes());
    }

    /** Starts the stand-in and points both server properties at it. */
    static AdServer startServer(String dataDir) throws IOException {
        AdServer server = AdServer.start(dataDir);
        SystemProperties.set(AdUtil.SERVER_URL_KEY, server.getBaseUrl());
        SystemProperties.set(AdUtil.HUAN_SERVER_URL_KEY, server.getBaseUrl() + "/huan/a.gif");
        return server;
    }

    /** A loopback URL where nothing listens. */
    static String deadUrl() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return "http://127.0.0.1:" + free.getLocalPort();
        }
    }

    /** Sets the device's networks connected or not. */
    static void setNetwork(Context context, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
        }
    }

    /** The embedding app's part: an Activity handed to InitAd. */
    static Activity initAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdUtil.InitAd(activity);
        return activity;
    }

    /** Records the result of one load and every SDK message. */
    static class Load implements AdMaterialManager.AdLoadListener, AdMaterialManager.AdSDKListener {
        private final CountDownLatch mDone = new CountDownLatch(1);
        private final List<String> mMessages = new ArrayList<>();
        volatile int state = -1;
        volatile ArrayList<AdsInfo> list;

        @Override
        public void loadCompleted(String adId, int state, ArrayList<AdsInfo> adsInfoList) {
            this.state = state;
            this.list = adsInfoList;
            mDone.countDown();
        }

        @Override
        public void onMessage(Message message) {
            synchronized (mMessages) {
                mMessages.add(message.what + " " + message.obj);
                mMessages.notifyAll();
            }
        }

        int await() throws InterruptedException {
            assertTrue("no loadCompleted", mDone.await(90, TimeUnit.SECONDS));
            return state;
        }

        /** Waits for count messages of the kind and returns all of that kind. */
        List<String> awaitMessages(int what, int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            synchronized (mMessages) {
                while (true) {
                    List<String> found = new ArrayList<>();
                    for (String message : mMessages) {
                        if (message.startsWith(what + " ")) {
                            found.add(message);
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    if (found.size() >= count || left <= 0) {
                        return found;
                    }
                    mMessages.wait(left);
                }
            }
        }
    }
}
