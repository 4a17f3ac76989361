/*
 * Wraps a list of videos in its result field.
 */
package com.meltezo.videoearn.remote.model;

import java.util.List;

/**
 * 视频列表
 */
public class VmVideos extends BaseVm {
    public List<VmVideo> result;
}
