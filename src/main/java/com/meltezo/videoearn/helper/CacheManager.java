package com.meltezo.videoearn.helper;

import com.bumptech.glide.Glide;
import com.meltezo.videoearn.application.App;

import java.io.File;

/**
 * Clears the image memory cache and deletes cached files.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * Main thread only (Glide's rule).
     */
    public void clearMemory() {
        Glide.get(App.instance()).clearMemory();
    }

    /**
     * Deletes everything under path; the folder itself goes too when deleteRoot is true.
     */
    public void deleteFiles(String path, boolean deleteRoot) {
        delete(new File(path), deleteRoot);
    }

    private void delete(File file, boolean deleteSelf) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }
}
