/*
 * Shared options-menu handling for AppCompat activities, which hand menu creation and item clicks
 * to these helpers so that each screen gets the same main menu and navigation targets.
 */
package com.miritra.muvibob.util;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.miritra.muvibob.R;
import com.miritra.muvibob.activity.GalleryActivity;
import com.miritra.muvibob.activity.HelpActivity;
import com.miritra.muvibob.activity.LegalNoticeActivity;

public class MenuUtil {
    /**
     * Inflates R.menu.main into the given menu and returns true so the menu is shown.
     */
    public static boolean onCreateOptionsMenu(AppCompatActivity context, Menu menu) {
        MenuInflater inflater = context.getMenuInflater();
        inflater.inflate(R.menu.main, menu);

        return true;
    }
    public static boolean onOptionsItemSelected(AppCompatActivity context, MenuItem item) {
        switch (item.getItemId()) {
            // The up/home button closes the current activity rather than starting a parent one.
            case android.R.id.home:
                context.finish();
                return true;
            case R.id.menu_gallery:
                context.startActivity(new Intent(context, GalleryActivity.class));
                return true;
            case R.id.menu_help:
                context.startActivity(new Intent(context, HelpActivity.class));
                return true;
            case R.id.menu_notice:
                context.startActivity(new Intent(context, LegalNoticeActivity.class));
                return true;
        }

        // Returns false for any other item so the caller can pass it on to its own or its
        // superclass's handling.
        return false;
    }
}
