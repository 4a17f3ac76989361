/*
 * Downloads a URL to a file on a ThreadPool worker and reports back through a static Handler. The
 * worker posts messages with what 2 for progress, 1 for completion and 3 for errors, and
 * handleMessage turns them into DownloadListener calls. The listener and the last-progress time
 * are static fields, so every download shares them, and the most recent call to download decides
 * which listener the handler uses.
 */
package com.meltezo.videoearn.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.meltezo.videoearn.thread.BaseTask;
import com.meltezo.videoearn.thread.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    /**
     * Shared throttle clock for progress messages; starting at 0 lets the very first chunk of a
     * sized download report at once.
     */
    private static long lastProgressTime = 0;
    private static DownloadListener listener;

    public static void download(final String url, final String path, final String fileName, DownloadListener listener) {
        FileDownloader.listener = listener;
        ThreadPool.execute(new BaseTask() {
            @Override
            protected void execute() {
                HttpURLConnection urlConnection = null;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.connect();
                    final int code = urlConnection.getResponseCode();
                    // Any status other than 200 ends the task with an error message carrying the
                    // code, before any directory or file is created.
                    if (HttpURLConnection.HTTP_OK != code) {
                        final Message errorMsg = new Message();
                        errorMsg.what = 3;
                        errorMsg.obj = "error code: " + urlConnection.getResponseCode();
                        handler.sendMessage(errorMsg);
                        return;
                    }
                    // getContentLength returns -1 when the server sends no length. In that case no
                    // progress messages are posted, only completion or error.
                    int fileLength = urlConnection.getContentLength();
                    inputStream = urlConnection.getInputStream();
                    File filePath = new File(path);
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }
                    File outputFile = new File(path, fileName);
                    // Removes an earlier download with the same name before writing.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    outputStream = new FileOutputStream(outputFile);
                    byte[] buffer = new byte[4096];
                    int len;
                    int total = 0;
                    // One bundle accumulates the lengths and is then reused for the completion
                    // message, so that message also carries the last progress values when any were
                    // posted.
                    Bundle bundle = new Bundle();
                    while ((len = inputStream.read(buffer)) != -1) {
                        total += len;
                        outputStream.write(buffer, 0, len);
                        if (fileLength > 0) {
                            // Posts at most one progress message per second, plus one when the
                            // byte count reaches the reported length. For example, a 10,000-byte
                            // file read as 4096, 4096 and 1808 bytes posts at 4096 if a second has
                            // passed since the last report, and always posts at 10,000.
                            if (total >= fileLength || (System.currentTimeMillis() - lastProgressTime) >= 1000) {
                                lastProgressTime = System.currentTimeMillis();
                                final Message message = new Message();
                                message.what = 2;
                                bundle.putLong("current_length", total);
                                bundle.putLong("total_length", fileLength);
                                // A copy, as the worker goes on writing to bundle while the main
                                // thread reads this message.
                                message.setData(new Bundle(bundle));
                                handler.sendMessage(message);
                            }
                        }
                    }
                    final Message message = new Message();
                    message.what = 1;
                    bundle.putSerializable("file_key", outputFile);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    final Message errorMsg = new Message();
                    errorMsg.what = 3;
                    errorMsg.obj = e.toString();
                    handler.sendMessage(errorMsg);
                } finally {
                    // Close failures are swallowed so they cannot replace a message that has
                    // already been posted.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * 应用内部handler
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2:
                    long current = bundle.getLong("current_length");
                    long total = bundle.getLong("total_length");
                    listener.onProgress(current, total);
                    break;
                case 1:
                    File file = (File) bundle.getSerializable("file_key");
                    listener.onComplete(file);
                    break;
                case 3:
                    String errorStr = (String) msg.obj;
                    listener.onError(errorStr);
                    break;
            }
        }
    };

    /**
     * 下载监听
     */
    public interface DownloadListener {
        void onProgress(long current, long total);

        void onComplete(File file);

        void onError(String err);
    }

}
