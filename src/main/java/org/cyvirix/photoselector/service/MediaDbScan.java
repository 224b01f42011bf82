package org.cyvirix.photoselector.service;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Reads every image of the device media library into a MediaBucket: each image goes to its album
 * and to the "all pictures" album, newest first.
 */
public class MediaDbScan {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED};

    public MediaDbScan() {
    }

    /**
     * Runs on a worker thread.
     *
     * @return the albums, or null when there is no image or the library can't be read
     */
    public MediaBucket scan(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            MediaBucket bucket = new MediaBucket(context);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                ImageMediaItem item = new ImageMediaItem();
                item.setImgId(String.valueOf(id));
                item.setData(cursor.getString(1));
                item.setBuketId(String.valueOf(cursor.getLong(2)));
                item.setBuketDisplayName(cursor.getString(3));
                item.setDateAdded(cursor.getLong(4));
                item.setImgUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                bucket.addMediaItem(item);
                bucket.addAllItem(item);
            }
            return bucket;
        } catch (SecurityException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
