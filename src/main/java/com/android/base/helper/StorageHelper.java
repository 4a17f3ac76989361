package com.android.base.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage, named after the package.
 */
public class StorageHelper {

    private final Context context;

    private StorageHelper(Context context) {
        this.context = context;
    }

    public static StorageHelper with(Context context) {
        return new StorageHelper(context);
    }

    public File getAppDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        dir.mkdirs();
        return dir;
    }
}
