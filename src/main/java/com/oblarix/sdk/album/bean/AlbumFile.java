package com.oblarix.sdk.album.bean;

/**
 * One image or video of the device (or a given remote video). Two files are equal when their
 * paths are, so a rescan's new objects still match the ones already checked.
 */
public class AlbumFile {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private String path;
    /** Thumbnail: the image itself, or a video's poster. */
    private String prePath;
    private String editorPath;
    private int mediaType = TYPE_IMAGE;
    private long size;
    private boolean checked;
    private boolean fromLocal = true;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPrePath() {
        return prePath;
    }

    public void setPrePath(String prePath) {
        this.prePath = prePath;
    }

    public String getEditorPath() {
        return editorPath;
    }

    public void setEditorPath(String editorPath) {
        this.editorPath = editorPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isChecked() {
        return checked;
    }

    /** Same flag as isChecked, for callers that use the property name checked. */
    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isFromLocal() {
        return fromLocal;
    }

    public void setFromLocal(boolean fromLocal) {
        this.fromLocal = fromLocal;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AlbumFile)) return false;
        String other = ((AlbumFile) obj).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
