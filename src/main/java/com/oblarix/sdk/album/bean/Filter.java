package com.oblarix.sdk.album.bean;

/**
 * Decides from one attribute of a file (its mime type, duration or size) whether the file is
 * filtered out of the album.
 */
public interface Filter<T> {

    /**
     * @return true to filter the file out.
     */
    boolean filter(T attributes);
}
