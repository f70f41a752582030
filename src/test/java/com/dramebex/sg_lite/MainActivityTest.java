/*
 * Drives the settings screen under Robolectric. It builds MainActivity, picks menu items by their
 * titles, and reads preference summaries through the static fragment that MainActivity exposes.
 * Stored settings are written with TestControllerTest.settings before the activity starts, so the
 * screen opens with them. The checks cover the summaries, how they follow changes, the start, exit
 * and About menu items, and the About screen that opens once on first start.
 */
package com.dramebex.sg_lite;

import static com.dramebex.sg_lite.TestControllerTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Clears the flag before each test so that About does not open by itself, except in the test
     * that sets the flag again.
     */
    @Before
    public void notFirstStart() {
        TestController.isFirst = false;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fills a RoboMenu through the activity's own onCreateOptionsMenu and passes every item whose
     * title matches the string resource to onOptionsItemSelected.
     */
    private static void select(MainActivity activity, int title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().equals(activity.getString(title))) {
                activity.onOptionsItemSelected(item);
            }
        }
    }

    private static String summary(String key) {
        Preference preference = MainActivity.instance_MainPreferenceFragment.findPreference(key);
        return String.valueOf(preference.getSummary());
    }

    private static CheckBoxPreference checkBox(String key) {
        return MainActivity.instance_MainPreferenceFragment.findPreference(key);
    }

    private static ListPreference list(String key) {
        return MainActivity.instance_MainPreferenceFragment.findPreference(key);
    }

    @Test
    public void settingsShowStoredValuesAndFollowChanges() {
        // Writes values that differ from the defaults, plus all three field boxes unchecked,
        // before the screen is created.
        settings("num_list_preference=10", "way_list_preference=2", "find_list_preference=5",
                "!category1", "!category2", "!category3");
        MainActivity activity = start();
        assertEquals("設定", activity.getTitle().toString());
        assertEquals("10問", summary("num_list_preference"));
        assertEquals("順番に出題", summary("way_list_preference"));
        assertEquals("全ての問題", summary("find_list_preference"));
        assertEquals("1", summary("category1"));    // none checked: all three are checked again

        // Checking a second session is expected to raise the count for field 1 from 1 to 2.
        // Unchecking field 3 is expected to make its summary 0.
        checkBox("category201901").setChecked(true);
        checkBox("category3").setChecked(false);
        assertEquals("2", summary("category1"));
        assertEquals("0", summary("category3"));
        list("num_list_preference").setValue("20");
        // Only marked questions remain, and none is marked here, so field 1 is expected to show 0.
        list("find_list_preference").setValue("6");
        assertEquals("20問", summary("num_list_preference"));
        assertEquals("マークした問題のみ出題", summary("find_list_preference"));
        assertEquals("0", summary("category1"));
    }

    @Test
    public void startWithNothingSelectedShowsToastAndStays() {
        // Marked-only with no marks leaves nothing to start, so a toast is expected and no
        // activity is started.
        settings("find_list_preference=6");
        MainActivity activity = start();
        select(activity, R.string.menu_start);
        assertEquals("問題が選択されていません。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        list("num_list_preference").setValue("30");
        assertEquals("30問", summary("num_list_preference"));    // still listening

        // With every question allowed, start is expected to open the question list.
        list("find_list_preference").setValue("5");
        select(activity, R.string.menu_start);
        assertEquals(QuestionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitFinishes() {
        MainActivity activity = start();
        select(activity, R.string.menu_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutOpensFromMenuAndCloses() {
        MainActivity activity = start();
        select(activity, R.string.menu_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class, about).setup();
        WebView webView = controller.get().findViewById(R.id.webView1);
        assertEquals("file:///android_asset/about.html", shadowOf(webView).getLastLoadedUrl());
        controller.get().findViewById(R.id.close_button).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void firstStartOpensAboutOnce() {
        TestController.isFirst = true;
        MainActivity first = start();
        // Runs the main looper two seconds ahead, so work posted with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AboutActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // In the same process, a second MainActivity must not open About again.
        MainActivity second = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
