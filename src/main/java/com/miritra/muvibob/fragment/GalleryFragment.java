/*
 * Lists the media store videos whose file path lies under the output folder, highest row id first.
 * The adapter is set once the activity exists, then loader 0 runs the query. Each finished cursor
 * is swapped into the adapter, and a reset empties it.
 */
package com.miritra.muvibob.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.miritra.muvibob.adapter.GalleryAdapter;
import com.miritra.muvibob.util.FileUtils;

/**
 * Lists the videos in the app's output folder. The loader reloads when the media store changes,
 * so a deleted video leaves the list.
 */
public class GalleryFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private GalleryAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new GalleryAdapter(getActivity());
        setListAdapter(mAdapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The argument is the output folder's absolute path plus "/%", so only files inside that
        // folder match; _ID DESC puts the rows inserted last at the top.
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, GalleryAdapter.getCursorProjection(),
                MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{FileUtils.getOutputDirectory().getAbsolutePath() + "/%"},
                MediaStore.MediaColumns._ID + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor that the loader is about to release.
        mAdapter.swapCursor(null);
    }
}
