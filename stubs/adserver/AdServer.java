package adserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the outside ad server, on loopback. It records every request it gets and answers
 * from a data folder: config.json for /adConfig/config, ads/&lt;position&gt;.json for any query that
 * starts "ao=1^" (the position is its l= field; ${base} becomes this server's base URL, and each
 * content item under ${base}/files/ gets the check value its md5_type asks for and lacks), the
 * bytes of files/&lt;name&gt;, an auid for /delivery/getThirdId, and 200 with an empty body for the rest
 * (PV, click, error and postEvent URLs). Requests are read from a plain ServerSocket, since the
 * raw '^' in the SDK's queries makes com.sun.net.httpserver answer 400.
 */
public class AdServer {

    /** One request as received. */
    public static class Request {
        public String method;
        public String target;
        public String cookie;
        public String userAgent;
        public String body;

        @Override
        public String toString() {
            return method + " " + target + " Cookie=" + cookie + " UA=" + userAgent
                    + (body.isEmpty() ? "" : " body=" + body);
        }
    }

    private final File mDataDir;
    private final ServerSocket mServerSocket;
    private final List<Request> mRequests = new ArrayList<>();
    private final Thread mAcceptThread;

    private AdServer(int port, String dataDir) throws IOException {
        mDataDir = new File(dataDir);
        mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        mAcceptThread = new Thread(this::acceptLoop, "AdServer");
        mAcceptThread.setDaemon(true);
        mAcceptThread.start();
    }

    /** Starts a server on a free loopback port. */
    public static AdServer start(String dataDir) throws IOException {
        return new AdServer(0, dataDir);
    }

    /** Starts a server on the given loopback port. */
    public static AdServer start(int port, String dataDir) throws IOException {
        return new AdServer(port, dataDir);
    }

    /** Arguments: port and data folder. */
    public static void main(String[] args) throws Exception {
        AdServer server = new AdServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("AdServer listening on " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServerSocket.getLocalPort();
    }

    /** Closes the port; once it returns, no connection is accepted any more. */
    public void stop() throws IOException, InterruptedException {
        mServerSocket.close();
        mAcceptThread.join();
    }

    public List<Request> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** Waits until a request whose target contains the text has arrived; null if none by then. */
    public Request awaitRequest(String text, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (mRequests) {
            while (true) {
                for (Request request : mRequests) {
                    if (request.target.contains(text)) {
                        return request;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                mRequests.wait(left);
            }
        }
    }

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                Socket socket = mServerSocket.accept();
                if (mServerSocket.isClosed()) {
                    socket.close();
                    return;
                }
                new Thread(() -> handle(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            Request request = new Request();
            String[] requestLine = readLine(in).split(" ");
            request.method = requestLine[0];
            request.target = requestLine[1];
            int contentLength = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                String name = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (name.equals("cookie")) {
                    request.cookie = value;
                } else if (name.equals("user-agent")) {
                    request.userAgent = value;
                } else if (name.equals("content-length")) {
                    contentLength = Integer.parseInt(value);
                }
            }
            request.body = new String(in.readNBytes(contentLength), StandardCharsets.UTF_8);
            System.out.println("AdServer got " + request);
            synchronized (mRequests) {
                mRequests.add(request);
                mRequests.notifyAll();
            }
            respond(s.getOutputStream(), request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void respond(OutputStream out, Request request) throws Exception {
        int q = request.target.indexOf('?');
        String path = q < 0 ? request.target : request.target.substring(0, q);
        String query = q < 0 ? "" : request.target.substring(q + 1);
        byte[] body = new byte[0];
        int status = 200;
        if (path.endsWith("/adConfig/config")) {
            body = Files.readAllBytes(new File(mDataDir, "config.json").toPath());
        } else if (query.startsWith("ao=1^")) {
            body = adReply(field(query, "l")).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/")) {
            File file = new File(mDataDir, "files/" + new File(path).getName());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        } else if (path.endsWith("/delivery/getThirdId")) {
            String auid = md5((field(query, "mac") + field(query, "deviceid")).getBytes(StandardCharsets.UTF_8));
            body = new JSONObject().put("auid", auid).toString().getBytes(StandardCharsets.UTF_8);
        }
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: application/json\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private String adReply(String position) throws Exception {
        File file = new File(mDataDir, "ads/" + position + ".json");
        if (position.isEmpty() || !file.isFile()) {
            return new JSONObject().put("status", 404).put("msg", "no ad for " + position).toString();
        }
        JSONObject reply = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("${base}", getBaseUrl()));
        JSONObject ad = reply.optJSONObject("ad");
        JSONArray content = ad == null ? null : ad.optJSONArray("content");
        for (int i = 0; content != null && i < content.length(); i++) {
            JSONObject item = content.getJSONObject(i);
            String src = item.optString("src");
            File material = new File(mDataDir, "files/" + new File(src).getName());
            if (!src.startsWith(getBaseUrl() + "/files/") || !material.isFile()) {
                continue;
            }
            int md5Type = item.optInt("md5_type", 0);
            String mid = item.optString("mid");
            String key = item.optString("key");
            if (md5Type == 2 && !item.has("file_md5")) {
                item.put("file_md5", md5(Files.readAllBytes(material.toPath())));
            } else if ((md5Type == 0 || md5Type == 1) && !item.has("md5")) {
                item.put("md5", md5((mid + material.length() + src + key).getBytes(StandardCharsets.UTF_8)));
            } else if (md5Type == 3 && !item.has("md5")) {
                item.put("md5", md5((mid + src + key).getBytes(StandardCharsets.UTF_8)));
            }
        }
        return reply.toString();
    }

    /** The value of name= in a query separated by '^' or '&amp;', "" when absent. */
    private static String field(String query, String name) {
        for (String part : query.split("[\\^&]")) {
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
