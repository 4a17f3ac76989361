/*
 * Routes a VideoInfo to one of three share paths: in-app download through ShareManager, handing
 * off to the first resolvable app of three fixed packages, or an image share to a fixed timeline
 * activity. Images are loaded with ImageLoader, written by saveSharePic into a sharePic folder,
 * and passed on as file Uris. Each share intent starts with request code 101, so the fragment
 * receives a result. formatShareText builds the caption from the video's title and icon url.
 */
package com.meltezo.videoearn.helper;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.base.CollectionUtils;
import com.android.base.IoUtils;
import com.android.base.StringUtils;
import com.android.base.helper.ImageLoader;
import com.android.base.helper.StorageHelper;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.share.ShareManager;
import com.meltezo.videoearn.model.VideoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    public static void shareContent(Fragment fragment, VideoInfo video) {
        // A video that is neither downloadable nor finished does nothing here. shareWithFallback
        // instead shares the video's tags as image urls.
        if (video.isDownloadable()) {
            // 应用内下载
            ShareManager.getInstance().download(video);
        } else if (video.isFinished()) {
            // 直接打开应用进行分享, 不支持降级
            shareToPreferredApp(fragment, video);
        }
    }

    public static void shareWithFallback(Fragment fragment, VideoInfo video) {
        // Unlike shareContent, the download here goes through downloadInBackground.
        if (video.isDownloadable()) {
            // 应用内下载
            ShareManager.getInstance().downloadInBackground(video);
        } else if (video.isFinished()) {
            // 直接打开应用进行分享, 支持降级
            shareToPreferredAppOrText(fragment, video);
        } else {
            shareImageList(fragment, formatShareText(video), video.getTags());
        }
    }

    // 优先分享到qq好友
    public static void shareToPreferredApp(Fragment fragment, VideoInfo video) {
        // Checks the three apps in a fixed order and the first one found wins. With none
        // installed, nothing happens and no fallback is tried.
        if (ShareAppUtil.isQqInstalled()) {
            ShareManager.getInstance().shareToApp(video, fragment, "WX_APP_ID_QQ", "com.tencent.mobileqq");
        } else if (ShareAppUtil.isQqBrowserInstalled()) {
            ShareManager.getInstance().shareToApp(video, fragment, "WX_APP_ID_QQ_BROWSER", "com.tencent.mtt");
        } else if (ShareAppUtil.isQqDownloaderInstalled()) {
            ShareManager.getInstance().shareToApp(video, fragment, "WX_APP_ID_QQ_DOWNLOADER", "com.tencent.android.qqdownloader");
        }
    }

    // 优先分享到qq好友，如果都没装，则分享图文
    public static void shareToPreferredAppOrText(Fragment fragment, VideoInfo video) {
        if (ShareAppUtil.isQqInstalled()) {
            ShareManager.getInstance().shareToAppWithFallback(video, fragment, "WX_APP_ID_QQ", "com.tencent.mobileqq");
        } else if (ShareAppUtil.isQqBrowserInstalled()) {
            ShareManager.getInstance().shareToAppWithFallback(video, fragment, "WX_APP_ID_QQ_BROWSER", "com.tencent.mtt");
        } else if (ShareAppUtil.isQqDownloaderInstalled()) {
            ShareManager.getInstance().shareToAppWithFallback(video, fragment, "WX_APP_ID_QQ_DOWNLOADER", "com.tencent.android.qqdownloader");
        } else {
            // The empty url makes shareImageByUrl use the bundled share_default_bg.png asset.
            shareImageByUrl(fragment, formatShareText(video), "");
        }
    }

    public static void shareImageByUrl(final Fragment fragment, final String shareText, String imgUrl) {
        if (StringUtils.isEmpty(imgUrl)) {
            // Index 0 writes share_0.png, the same file shareImageList uses for its first image,
            // so the two paths overwrite each other's file.
            shareImageUri(fragment, shareText, Uri.fromFile(saveSharePic(ShareAppUtil.loadAssetBitmap("share_default_bg.png"), 0)));
        } else {
            ImageLoader.loadBitmap(App.instance(), imgUrl, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    shareImageUri(fragment, shareText, Uri.fromFile(saveSharePic(resource, 0)));
                }
            });
        }
    }

    public static void shareImageList(final Fragment fragment, final String shareText, final List<String> imgUrl) {
        // Returns silently when the fragment is null or the list is null or empty.
        if (fragment == null || !CollectionUtils.isNotEmpty(imgUrl)) {
            return ;
        }
        final int listSize = imgUrl.size();
        final ArrayList<Uri> list = new ArrayList<>(listSize);
        for (int i = 0; i < listSize; i++) {
            final String url = imgUrl.get(i);
            // index fixes each image's file name (share_0.png, share_1.png, and so on) independent
            // of the order in which images finish loading.
            final int index = i;
            ImageLoader.loadBitmap(App.instance(), url, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    File file = saveSharePic(resource, index);
                    // Uris are appended in completion order, so the shared order can differ from
                    // imgUrl. The intent fires only once every image has loaded; if any load never
                    // calls onResourceReady, nothing is shared.
                    list.add(Uri.fromFile(file));
                    if (list.size() == listSize) {
                        shareMultipleImages(fragment, shareText, list);
                    }
                }
            });
        }
    }

    public static void shareImageUri(Fragment fragment, String shareText, Uri file) {
        if (fragment == null) {
            return ;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The caption goes under the extra key "Kdescription", not EXTRA_TEXT.
        intent.putExtra("Kdescription", shareText);
        intent.putExtra(Intent.EXTRA_STREAM, file);
        intent.setComponent(wechatTimelineComponent());
        // Unlike shareMultipleImages, this starts the activity without checking isDetached.
        fragment.startActivityForResult(intent, 101);
    }

    public static void shareMultipleImages(Fragment fragment, String shareText, ArrayList<Uri> uris) {
        if (fragment == null) {
            return ;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.putExtra("Kdescription", shareText);
        shareIntent.setComponent(wechatTimelineComponent());
        if (!fragment.isDetached()) {
            fragment.startActivityForResult(shareIntent, 101);
        }
    }

    public static void shareText(Fragment fragment, String text) {
        // Same target as shareTextDefault; both call shareTextTo with qqComponent.
        shareTextTo(fragment, text, qqComponent());
    }

    public static void shareTextDefault(Fragment fragment, String text) {
        shareTextTo(fragment, text, qqComponent());
    }

    public static void shareTextTo(Fragment fragment, String text, ComponentName component) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "EXTRA_SUBJECT");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setComponent(component);
        fragment.startActivityForResult(intent, 101);
    }

    public static File saveSharePic(Bitmap bmp, int index) {
        // 创建文件夹
        File folder = StorageHelper.with(App.instance()).getAppDir();
        String path = folder.getPath() + File.separator + "sharePic";
        File file = new File(path);
        if (!file.exists()) { //判断是否存在，不存在则直接创建文件夹
            file.mkdir();
        }
        // 创建文件
        String imgPath = path + File.separator + "share_" + index + ".png"; //将要保存图片的路径
        // The image is written as JPEG at quality 100, despite the .png name.
        file = new File(imgPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            // On FileNotFoundException the error is only printed, and the File is still returned
            // whether or not anything was written.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return file;
    }

    //分享到微信朋友圈
    public static ComponentName wechatTimelineComponent(){
        return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    public static ComponentName qqComponent(){
        return new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static String formatShareText(VideoInfo video) {
        if (video == null) {
            return "";
        }
        // The caption is the title, then a fixed marker line, then the icon url; a null video
        // gives an empty string instead.
        return video.getTitle() + "\n↓↓ 查看详情 ↓↓\n" + video.getIconUrl();
    }

}
