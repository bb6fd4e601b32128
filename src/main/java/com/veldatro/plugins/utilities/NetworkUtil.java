/*
 * downloadFileFromURL copies a URL's body to a file path on the calling thread and reports
 * success. sendGetRequestToURL sends a GET on a new thread and only logs the response code.
 */
package com.veldatro.plugins.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
    public static boolean downloadFileFromURL(String url, String path) {
        File file = new File(path);
        // The parent folders are created first so that the FileOutputStream can open the file;
        // mkdirs does nothing if they already exist.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; )
                out.write(buffer, 0, read);
            return true;
        } catch (Exception e) {
            Util.showLog("Download of " + url + " failed: " + e);
            // A failed download deletes the partial file, so a true result is the only sign that a
            // complete file is at path.
            file.delete();
            return false;
        }
    }

    public static void sendGetRequestToURL(final String url, Context context) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    Util.showLog("GET " + url + " -> " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Util.showLog("GET " + url + " failed: " + e);
                }
            }
        }).start();
    }
}
