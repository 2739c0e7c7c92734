/*
 * Device stand-in: the media store that an Android device has and Robolectric lacks, on SQLite.
 * One table of media rows, told apart by volume (external, internal) and kind (video, audio)
 * from the URI path content://media/<volume>/<kind>/media[/<id>].
 */
package com.miritra.muvibob.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // With a null name the helper opens an in-memory database, so rows are lost when it
        // closes, unlike a device's media store, which keeps them.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, kind TEXT,"
                        + " _data TEXT, mime_type TEXT, title TEXT, artist TEXT, duration INTEGER, _size INTEGER,"
                        + " width INTEGER, height INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The rows of the URI's volume and kind (and id), narrowed by the selection. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        args.add(segments.get(0));
        args.add(segments.get(1));
        String where = "volume = ? AND kind = ?";
        if (segments.size() > 3) {
            args.add(segments.get(3));
            where += " AND _id = ?";
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        Cursor cursor = mHelper.getReadableDatabase().query("media", projection, where, args.toArray(new String[0]),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        row.put("kind", uri.getPathSegments().get(1));
        Uri rowUri = ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insertOrThrow("media", null, row));
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    /** Deletes the rows and, as a device does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try (Cursor cursor = db.query("media", new String[]{"_data"}, where, whereArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        int count = db.delete("media", where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** A frame of the row's video, made by the system's ffmpeg, as its thumbnail. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        File thumbnail = new File(getContext().getCacheDir(), "thumbnail" + uri.getLastPathSegment() + ".png");
        try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!row.moveToFirst() || new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", row.getString(0),
                    "-frames:v", "1", thumbnail.getPath()).start().waitFor() != 0) {
                throw new FileNotFoundException("no thumbnail for " + uri);
            }
        } catch (IOException | InterruptedException e) {
            throw new FileNotFoundException(e.toString());
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(thumbnail, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating always throws here, while a device's media store updates matching rows.
        throw new UnsupportedOperationException("update");
    }

    @Override
    public String getType(Uri uri) {
        // A MIME type is never reported here, unlike a device's media store, which answers for its
        // media URIs.
        return null;
    }

    @Override
    public void shutdown() {
        mHelper.close();
    }
}
