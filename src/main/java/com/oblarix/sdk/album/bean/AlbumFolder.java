package com.oblarix.sdk.album.bean;

import java.util.ArrayList;

/**
 * A named group of album files: one per device folder, plus the folder of all files.
 */
public class AlbumFolder {

    private String name;
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public AlbumFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        albumFiles.add(albumFile);
    }
}
