/*
 * Hand-built multipart/form-data upload over HttpURLConnection, plus connectivity checks.
 * postMultipart writes text fields, then file parts, then the closing delimiter, all with one
 * fixed boundary, and reads the whole response into a string. The three network methods differ in
 * how strictly they count a network as usable.
 */
package com.jalmelio.wallpaper.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalmelio.wallpaper.util.ImageFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpHelper {
    /**
     * Parts are split on this string, so it must not appear inside any field value or file
     * content.
     */
    private static String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线

    /**
     * Returns the response body, or "" if any step throws, including a non-2xx status, since
     * getInputStream throws on error codes.
     */
    public static String postMultipart(final String url, Map<String, String> params,
            ImageFileUtil[] imageFileUtils) {
        String result = "";
        try {

            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)u.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // 10 s to connect, 20 s between reads.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // 普通参数
            // 取出所有参数的迭代器
            Set<String> keys = params.keySet();
            Iterator<String> it = keys.iterator();
            // A failure while writing a field, for example a null value, silently stops the
            // remaining fields, but the files and closing delimiter are still sent.
            try {
                while (it.hasNext()) {
                    String key = it.next();
                    String value = params.get(key);
                    // Each field is a boundary line, a Content-Disposition header, a blank line,
                    // the UTF-8 value and CRLF.
                    out.writeBytes("--" + BOUNDARY + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
                    out.writeBytes("\r\n");
                    out.write(value.getBytes("UTF-8"));
                    out.writeBytes("\r\n");
                }
            } catch (Exception e) {
            }
            // 图片
            if (null != imageFileUtils) {
                for (ImageFileUtil file : imageFileUtils) {
                    if (null == file)
                        continue;
                    out.writeBytes("--" + BOUNDARY + "\r\n");
                    // The part name is file.getPath() and the filename is getFileName(); this
                    // header is UTF-8 encoded, unlike writeBytes, which keeps only the low byte of
                    // each char.
                    out.write(("Content-Disposition: form-data; name=\"" + file.getPath()
                            + "\"; filename=\"" + file.getFileName() + "\"\r\n").getBytes("UTF-8"));
                    out.writeBytes("Content-Type: application/octet-stream");
                    out.writeBytes("\r\n");
                    out.writeBytes("\r\n");
                    // 得到文件的二进制数据
                    out.write(file.readFileBytes());
                    out.writeBytes("\r\n");
                }
            }
            // 请求结束标志
            out.writeBytes("--" + BOUNDARY + "--" + "\r\n");
            out.flush();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Reads in 1 KB chunks until -1, so the whole body is held in memory.
            while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                response.write(buffer, 0, length);
            }
            // 4.关闭流
            out.close();
            is.close();
            // Decoded with the platform default charset.
            result = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True while still connecting, so this is looser than isNetworkConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Requires a fully connected state; a network that is only connecting gives false here.
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            // Checks only the active network's type, not whether it is connected; no active
            // network gives false.
            return cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }
}
