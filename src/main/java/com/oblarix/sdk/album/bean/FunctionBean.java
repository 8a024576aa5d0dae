package com.oblarix.sdk.album.bean;

import com.oblarix.sdk.album.interfaces.FailedCallback;
import com.oblarix.sdk.album.interfaces.SuccessCallback;

import java.util.ArrayList;

/**
 * What an album panel shows and whom it answers: the media type ("all", "image" or "video"), how
 * many files may be checked, the files checked so far and the callbacks.
 */
public class FunctionBean {

    public static final String MEDIA_VIDEO = "video";

    private final String mediaType;
    private final int selectCount = 1;
    private boolean useCamera;
    private final ArrayList<AlbumFile> checkedFiles = new ArrayList<>();
    private SuccessCallback successCallback;
    private FailedCallback failedCallback;

    protected FunctionBean(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public boolean isUseCamera() {
        return useCamera;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }

    public ArrayList<AlbumFile> getCheckedFiles() {
        return checkedFiles;
    }

    public SuccessCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailedCallback(FailedCallback failedCallback) {
        this.failedCallback = failedCallback;
    }
}
