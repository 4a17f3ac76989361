package com.meltezo.videoearn.helper;

import com.android.base.helper.Logger;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.thread.BaseTask;
import com.meltezo.videoearn.thread.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ad plugin file in the app's files folder. init fetches a new one when the ad settings say an
 * update is needed.
 */
public class HPlugin {

    private static File getPluginFile() {
        return new File(App.instance().getFilesDir(), "plugin" + File.separator + "ad_plugin.jar");
    }

    public static void init(final String url, boolean needUpdate) {
        if (!needUpdate) {
            return;
        }
        ThreadPool.execute(new BaseTask() {
            @Override
            protected void execute() {
                File file = getPluginFile();
                File temp = new File(file.getPath() + ".tmp");
                file.getParentFile().mkdirs();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Logger.error("plugin update failed:", connection.getResponseCode());
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    file.delete();
                    temp.renameTo(file);
                    Logger.debug("plugin updated:", file, file.length());
                } catch (Exception e) {
                    Logger.error("plugin update failed:", e);
                }
            }
        });
    }
}
