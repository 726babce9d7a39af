package com.ixlevia.photostudio.utils;

import com.ixlevia.photostudio.data.PhotoPath;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked in this run, by id (their position).
 */
public class PhotoStore {

    private static final PhotoStore INSTANCE = new PhotoStore();

    private final List<PhotoPath> photos = new ArrayList<>();

    public static PhotoStore getInstance() {
        return INSTANCE;
    }

    public synchronized int addPhoto(String path, String uri) {
        photos.add(PhotoPath.create(path, uri));
        return photos.size() - 1;
    }

    /**
     * Null for an id that was never handed out.
     */
    public synchronized PhotoPath getPhoto(int id) {
        return id >= 0 && id < photos.size() ? photos.get(id) : null;
    }
}
