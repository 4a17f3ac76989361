/*
 * Read-only view of a video's display fields, its tags, and its download and finished flags.
 */
package com.meltezo.videoearn.model;

import java.util.List;

public interface VideoInfo {


    String getTitle();

    String getImageUrl();

    String getIconUrl();

    String getDesc();

    List<String> getTags();

    boolean isDownloadable();

    boolean isFinished();


}
