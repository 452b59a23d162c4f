/*
 * Sends blocking HTTP GET and POST requests with HttpURLConnection and returns the reply as text
 * or, for sendGetRequest, as the status code. Each method opens its own connection, writes any
 * body, reads the reply as UTF-8 and disconnects or closes its streams in a finally block, so no
 * connection state is shared between calls. Most failures are caught and printed or logged, which
 * leaves an empty string or a zero code for the caller. Every call blocks the calling thread until
 * the exchange ends or fails.
 */
package com.ralsadex.adsdk.core;

import android.text.TextUtils;

import com.ralsadex.adsdk.database.SelfLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class HttpURLConnectionUtil {
    private static final String TAG = "HttpConnectionUtil";

    /**
     * get请求
     *
     * @param urlTarget 路径+参数
     * @param paramMap  参数+值
     */
    public static String get(String urlTarget, Map<String, String> paramMap) {
        URL url;
        HttpURLConnection conn = null;
        StringBuilder resultSB = new StringBuilder();
        try {
            StringBuilder queryParams = new StringBuilder();
            // Builds key=value pairs joined by '&' without URL encoding, so keys and values must
            // already be safe in a query string. paramMap and each value must be non-null, or the
            // loop throws before any connection opens. Example: {a=1, b=2} gives "a=1&b=2&", and
            // the step below removes the trailing '&'; the pair order follows the map's iteration
            // order.
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                queryParams.append(entry.getKey()).append("=").append(entry.getValue().toString()).append("&");
            }
            // Trims only when at least one pair was added, because on an empty builder lastIndexOf
            // returns -1 and deleteCharAt(-1) would throw.
            if (queryParams.length() > 0) {
                queryParams.deleteCharAt(queryParams.lastIndexOf("&"));
            }

            // 拼接请求参数
            urlTarget += (queryParams.length() > 0 ? "?" + queryParams.toString() : "");
            // With an empty map the target is used unchanged; otherwise '?' and the pairs are
            // appended, so a target that already carries a query would get a second '?'.
            url = new URL(urlTarget);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            // Any status other than 200 throws a RuntimeException, which neither catch clause
            // below takes, so it reaches the caller after the finally block disconnects.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int len = 0;
                char[] chars = new char[1024];
                // The reply is decoded as one UTF-8 stream, so a character split between two
                // reads stays whole.
                InputStreamReader is = new InputStreamReader(conn.getInputStream(), "UTF-8");
                while ((len = is.read(chars)) != -1) {
                    resultSB.append(chars, 0, len);
                }
                is.close();
            } else {
                throw new RuntimeException("HTTP GET Request Failed with Error code : " + conn.getResponseCode());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Returns the accumulated body, or an empty string after a malformed URL or an I/O error,
        // so an empty result can mean either a failure or an empty reply.
        return resultSB.toString();
    }

    //map转换为字符串
    private static String getMapToString(Map<String, String> stringStringMap) {
        // Sorts the keys so the output does not depend on the map's iteration order, and trims
        // each value; a key whose trimmed value is empty adds no pair. Example: {b=" 2 ", a="1"}
        // gives "a=1&b=2".
        Set<String> stringSet = stringStringMap.keySet();
        String[] stringArray = stringSet.toArray(new String[stringSet.size()]);
        Arrays.sort(stringArray);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < stringArray.length; i++) {
            if (stringStringMap.get(stringArray[i]).trim().length() > 0)
                builder.append(stringArray[i]).append("=").append(stringStringMap.get(stringArray[i]).trim());
            if (i != stringArray.length - 1) {
                builder.append("&");
            }
        }
        return builder.toString();
    }

    /**
     * Sends paramStr as the raw body with no Content-Type header and no timeouts set, so the call
     * waits as long as the connection stays open, then returns the whole reply as one string.
     */
    public static String post(String urlTarget, String paramStr) {
        URL url = null;
        HttpURLConnection connection = null;
        String result = "";
        try {
            SelfLog.show(TAG, "post start data: " + paramStr);
            url = new URL(urlTarget);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");

            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setUseCaches(false);
            // PrintWriter encodes with the default charset, and flush pushes the body out before
            // getInputStream sends the request and waits for the reply.
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(paramStr);
            out.flush();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line = "";
            // readLine drops line terminators, so a multi-line reply comes back joined with no
            // separators.
            while ((line = in.readLine()) != null) {
                result += line;
            }
            in.close();
            out.close();
            return result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after an exception; result then holds whatever lines were read before the
        // failure, usually the empty string.
        return result;
    }

    /**
     * 发送http的get请求
     */
    public static int sendGetRequest(String url, String uaInfo, String token) {
        HttpURLConnection httpConn = null;
        // Stays 0 when an exception occurs before a status arrives, such as a malformed URL or a
        // connect timeout; otherwise the server's status code is returned.
        int responseCode = 0;
        try {
            URL realUrl = new URL(url);
            httpConn = (HttpURLConnection) realUrl.openConnection();
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("Content-Type", "application/json");
            // User-Agent and Cookie are sent only when non-empty, and token is used as the whole
            // Cookie header value.
            if (!TextUtils.isEmpty(uaInfo)) {
                httpConn.addRequestProperty("User-Agent", uaInfo);
            }
            if (!TextUtils.isEmpty(token)) {
                httpConn.setRequestProperty("Cookie", token);
            }
            // 30-second connect and read limits, so a stalled server ends the call with an
            // exception instead of blocking it indefinitely.
            httpConn.setConnectTimeout(1000 * 30);
            httpConn.setReadTimeout(1000 * 30);
            responseCode = httpConn.getResponseCode();
            // The 200 body is read only to be logged; the method's result is the status code
            // alone.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStreamReader input = new InputStreamReader(httpConn.getInputStream(), "UTF-8");
                char buf[] = new char[1024];
                int len = 0;
                StringBuilder builder = new StringBuilder();
                while ((len = input.read(buf)) != -1) {
                    builder.append(buf, 0, len);
                }
                input.close();
                SelfLog.show(TAG, "response: " + builder.toString());
            }
        } catch (Exception e) {
            // Exceptions of every type are absorbed here, and the returned code reflects how far
            // the exchange got.
            SelfLog.showError(TAG, "sendGetRequest error: ", e.getCause());
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return responseCode;
    }


    /**
     * 向指定 URL 发送POST方法的请求
     *
     * @param url   发送请求的 URL
     * @param param 请求参数
     * @return 所代表远程资源的响应结果
     */
    public static String sendPost(String url, String auth_token, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        SelfLog.show(TAG, "sendPost " + " " + url);
        SelfLog.show(TAG, "sendPost " + " " + param);
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // auth_token travels in the X-SSP-Token header, and param is sent as is under an
            // application/json label, so it is expected to already be JSON text.
            conn.setRequestProperty("X-SSP-Token", auth_token);
            conn.setRequestProperty("Content-Type", "application/json");

            //设置连接主机超时(单位:毫秒)
            conn.setConnectTimeout(30 * 1000);
            //设置从主机读取数据超时(单位:毫秒)
            conn.setReadTimeout(30 * 1000);

            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            // setDoOutput(true) is what makes this request a POST, since no request method is set
            // on the URLConnection.
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader( new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // Lines are joined with no separator, as in post. For an error status, getInputStream
            // throws, and the method then returns an empty result.
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
            if (result != null && !"".equals(result)) {
                SelfLog.show(TAG, "result from server" + result);
            } else {
                SelfLog.show(TAG, "result from server is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            // Both streams are closed whether or not the exchange succeeded; an IOException from
            // closing is printed and the result is still returned.
            try {
                if(out!=null){
                    out.close();
                }
                if(in!=null){
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

}
