/*
 * Checks the start screen and its menu. CreateActivity must start with CreateFragment, show the
 * pick, record and create controls and the ad, and offer help and notice menu items. The test then
 * follows the menu to the help screen, to the legal notice, and from the notice to the licenses.
 * Each text screen is compared with its string resource.
 */
package com.miritra.muvibob;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;

import com.miritra.muvibob.activity.CreateActivity;
import com.miritra.muvibob.activity.HelpActivity;
import com.miritra.muvibob.activity.LegalNoticeActivity;
import com.miritra.muvibob.activity.LicensesActivity;
import com.miritra.muvibob.fragment.CreateFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends CreateScreenTestBase {

    @Test
    public void startShowsCreateScreenWithAdAndMenu() {
        assertTrue(activity() instanceof CreateActivity);
        // CreateActivity adds this fragment to R.id.fragment_view on first creation, so it is
        // found by that container id.
        assertTrue(((FragmentActivity) activity()).getSupportFragmentManager().findFragmentById(R.id.fragment_view) instanceof CreateFragment);
        for (int id : new int[]{R.id.create_video_select, R.id.create_video_record, R.id.create_audio_select, R.id.create_confirm, R.id.ad_view}) {
            assertTrue(view(id).isShown());
        }
        // RoboMenu is an in-memory menu, so the items the activity inflates can be looked up
        // without an action bar.
        Menu menu = new RoboMenu(activity());
        assertTrue(activity().onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.menu_help));
        assertNotNull(menu.findItem(R.id.menu_notice));
    }

    /** Opens the next screen that the activity started. */
    private Activity next(Activity activity, Class<? extends Activity> expected) {
        // Each call takes the next intent from this activity's queue of started activities, so
        // repeated calls see successive screens. The real activity is then built from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void menuOpensHelpLegalNoticeAndLicenses() {
        shadowOf(activity()).clickMenuItem(R.id.menu_help);
        Activity help = next(activity(), HelpActivity.class);
        assertEquals(help.getString(R.string.help_text), ((android.widget.TextView) help.findViewById(R.id.text)).getText().toString());
        // Home is the up item that showUp enables, and the test expects selecting it to finish the
        // help screen.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());

        shadowOf(activity()).clickMenuItem(R.id.menu_notice);
        Activity notice = next(activity(), LegalNoticeActivity.class);
        CharSequence legal = ((android.widget.TextView) notice.findViewById(R.id.legal_notice_text)).getText();
        // The notice text must carry exactly one link span.
        assertEquals(1, ((Spanned) legal).getSpans(0, legal.length(), URLSpan.class).length);
        notice.findViewById(R.id.legal_notice_licenses).performClick();
        // The notice screen starts the licenses screen, so the intent is read from notice's queue,
        // not from the start screen's.
        Activity licenses = next(notice, LicensesActivity.class);
        assertEquals(licenses.getString(R.string.licenses_text), ((android.widget.TextView) licenses.findViewById(R.id.text)).getText().toString());
    }
}
