/*
 * Video-only album settings. The chainable setters return this so they can be combined in one
 * expression, and readVideos in MediaSuspendingTask reads the three filters and the visibility
 * flag while it lists the device's videos.
 */
package com.oblarix.sdk.album.bean;

import java.util.List;

/**
 * Album of videos: with a video list it only plays the given videos; otherwise the device's videos
 * are read, less those the filters take out (or, with filterVisibility, shown anyway).
 */
public class FunctionVideoBean extends FunctionBean {

    private List<AlbumFile> videoList;
    /**
     * True by default, so the filters leave videos in the list unless this is turned off.
     */
    private boolean filterVisibility = true;
    /**
     * Receives the video's mime type, or an empty string when the row has none.
     */
    private Filter<String> videoTypeFilter;
    /**
     * Receives the value of the MediaStore DURATION column.
     */
    private Filter<Long> videoDurationFilter;
    /**
     * Receives the MediaStore SIZE value, which is in bytes.
     */
    private Filter<Long> videoMaxSizeFilter;

    public FunctionVideoBean() {
        // The media type "video" makes the reader skip images and read only videos.
        super(MEDIA_VIDEO);
    }

    public FunctionVideoBean withVideoList(List<AlbumFile> videoList) {
        this.videoList = videoList;
        return this;
    }

    public List<AlbumFile> getVideoList() {
        return videoList;
    }

    public FunctionVideoBean filterVisibility(boolean visibility) {
        this.filterVisibility = visibility;
        return this;
    }

    public boolean isFilterVisibility() {
        return filterVisibility;
    }

    public FunctionVideoBean videoTypeFilter(Filter<String> filter) {
        this.videoTypeFilter = filter;
        return this;
    }

    public Filter<String> getVideoTypeFilter() {
        return videoTypeFilter;
    }

    public FunctionVideoBean videoDurationFilter(Filter<Long> filter) {
        this.videoDurationFilter = filter;
        return this;
    }

    public Filter<Long> getVideoDurationFilter() {
        return videoDurationFilter;
    }

    public FunctionVideoBean videoMaxSizeFilter(Filter<Long> filter) {
        this.videoMaxSizeFilter = filter;
        return this;
    }

    public Filter<Long> getVideoMaxSizeFilter() {
        return videoMaxSizeFilter;
    }
}
