/*
 * Writes a QR image for a url into a qrImage folder under the app directory and returns the
 * image's path. It returns null when the writing call reports failure.
 */
package com.meltezo.videoearn.helper;

import com.android.base.helper.StorageHelper;
import com.meltezo.videoearn.application.App;

import java.io.File;

public class QrCodeUtil {

    /**
     * 保存二维码图片到存储空间上
     *
     * @param url url
     * @param width 宽
     * @param height 高
     * @return 二维码本地地址
     */
    public static String saveQrCode(String url, int width, int height) {
        // 创建文件夹
        File folder = StorageHelper.with(App.instance()).getAppDir();
        String path = folder.getPath() + File.separator + "qrImage";
        File file = new File(path);
        if (!file.exists()) { //判断是否存在，不存在则直接创建文件夹
            // mkdir creates only this one level and its result is ignored, so this relies on the
            // folder from getAppDir already existing.
            file.mkdir();
        }
        // 创建文件
        String imgPath = path + File.separator + "qrImage.jpg";
        // The file name is fixed, so each call overwrites the previous image.
        boolean result = com.dtr.zxing.c.d.a(
                url,
                width,
                height,
                imgPath
        );
        if (!result) {
            return null;
        }
        return imgPath;
    }

}
