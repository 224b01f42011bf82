/*
 * Registers an in-memory SQLite table as the provider for the MediaStore authority, so the
 * picker's image queries have rows to read. install must run before anything queries, and addImage
 * inserts rows through the content resolver, which reaches insert here. idleUntil is the polling
 * helper the tests share. query ignores the URI and reads the single images table, so every URI
 * under this authority sees the same rows; delete and update change nothing.
 */
package org.cyvirix.photoselector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test stand-in for the device MediaStore: an in-memory images table under the "media" authority. */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        // setupContentProvider creates the provider, calls onCreate and registers it for the
        // authority.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Puts one image row into the MediaStore, as the system's media scanner would. */
    public static Uri addImage(Context context, String path, long bucketId, String bucketName, long dateAdded) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, path);
        v.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        v.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // Returns the content URI with the new row id appended.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Runs the main looper until the condition holds (background scans post their results there). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Five-second deadline by wall clock; the condition is checked again after the loop, so a
        // timeout fails the assertion.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Sleeping before each idle gives background threads time to post their results.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a database held only in memory, so its rows last only as long as this
        // provider instance.
        db = SQLiteDatabase.create(null);
        // These column names are the values of the MediaStore constants used in addImage, so the
        // ContentValues keys map directly onto columns.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The caller's projection, selection and sort order go straight to SQLite with no
        // grouping, so a projection naming any other column fails.
        return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns -1 on failure, and that value would then be appended as the id.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
