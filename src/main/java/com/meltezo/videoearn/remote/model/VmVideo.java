/*
 * A video item. typeId and exposureTime are public fields. The other fields are private with
 * getters only, so outside code can read them but has no setter to change them.
 */
package com.meltezo.videoearn.remote.model;

/**
 * 视频信息
 */
public class VmVideo extends BaseVm {
    public long typeId;
    public long exposureTime;

    private String id;
    private String title;
    private String videoUrl;
    private String thumbImage;
    private String typeName;
    private String uperName;
    private int views;
    private String source;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUperName() {
        return uperName;
    }

    public int getViews() {
        return views;
    }

    public String getSource() {
        return source;
    }
}
