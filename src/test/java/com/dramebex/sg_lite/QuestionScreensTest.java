/*
 * Covers the question screens under Robolectric, using one fixed test. The fixed test has the
 * three questions of session 202221 in id order, with question 2 marked in test_log beforehand.
 * Helpers open the list, tap rows, follow the started intent into ItemDetailActivity, and read
 * what the WebViews loaded. They check judging and storing of answers, moving through the test,
 * marking, Up navigation, and the two-pane layout on wide screens. The main looper is idled after
 * taps, so work posted to it has run before each check.
 */
package com.dramebex.sg_lite;

import static com.dramebex.sg_lite.TestControllerTest.history;
import static com.dramebex.sg_lite.TestControllerTest.settings;
import static com.dramebex.sg_lite.TestControllerTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionScreensTest {
    /** A test of 202221's three questions in order: answers イ, ウ, エ; question 2 marked. */
    @Before
    public void startTest() {
        // The row must exist before start, because start reads each question's log from the
        // database.
        history(20222102, TestLog.NONE, TestLog.NONE, true);
        settings("find_list_preference=5", "way_list_preference=2", "category202221");
        TestController.create();
        TestController.start();
    }

    private static QuestionActivity list() {
        return Robolectric.buildActivity(QuestionActivity.class).setup().get();
    }

    private static void tapRow(Activity activity, int position) {
        RecyclerView rows = activity.findViewById(R.id.item_list);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs work that the tap posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String question(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    /**
     * Taps a row in the list, checks that the tap starts ItemDetailActivity, and builds that
     * activity from the same intent, so it opens the question that the tap selected.
     */
    private static Activity detailOf(int position) {
        QuestionActivity list = list();
        tapRow(list, position);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ItemDetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Up is handled and leads to the parent the manifest names (Robolectric starts nothing for it). */
    private static void assertUpTo(Activity activity, Class<?> parent) {
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(parent.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    /** Taps a result button; returns the message of the テスト結果 dialog it shows. */
    private static String summary(Activity activity, int fab) {
        activity.findViewById(fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("テスト結果", title.getText().toString());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listShowsEachQuestionAndMarksInAccent() {
        QuestionActivity activity = list();
        RecyclerView rows = activity.findViewById(R.id.item_list);
        assertEquals(3, rows.getAdapter().getItemCount());
        // The second row must use the accent colour because question 20222102 was stored as
        // marked. The unmarked first row must be black.
        TextView second = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content);
        TextView first = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content);
        assertEquals("問2", second.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), second.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.black), first.getCurrentTextColor());
        assertUpTo(activity, MainActivity.class);
    }

    @Test
    public void rowOpensDetailWhereAnAnswerIsJudgedAndStored() {
        Activity activity = detailOf(1);
        assertEquals("file:///android_asset/q/20222102.html", question(activity));
        assertEquals("2/3　202221 問2", text(activity, R.id.statusTextView1));

        // Button 2 picks イ while the answer is ウ. The row is written at once, and the second click
        // overwrites result1 in the database.
        activity.findViewById(R.id.button2).performClick();
        assertEquals("× 不正解　正解はウ", text(activity, R.id.resultTextView));
        assertEquals(TestLog.WRONG, stored(20222102).result1);
        activity.findViewById(R.id.button3).performClick();
        assertEquals("◯ 正解　正解はウ", text(activity, R.id.resultTextView));
        assertEquals(TestLog.CORRECT, stored(20222102).result1);
        // Both clicks were on the same question, so it counts once as answered. With 1 correct of
        // 1, the rate is 100%.
        assertEquals("出題数：3問\n解答数：1問\n正解数：1問\n正解率：100%", summary(activity, R.id.fab));
    }

    @Test
    public void nextAndBackStayInsideTheTestAndReturnToTheQuestionPage() {
        Activity activity = detailOf(0);
        // Back is disabled on the first question. Two taps on next reach the third question, where
        // next is disabled.
        assertFalse(activity.findViewById(R.id.back_button1).isEnabled());
        activity.findViewById(R.id.next_button1).performClick();
        activity.findViewById(R.id.next_button1).performClick();
        assertFalse(activity.findViewById(R.id.next_button1).isEnabled());
        assertEquals("file:///android_asset/q/20222103.html", question(activity));

        // After moving to the explanation page, its back button must move the test to index 1 and
        // bring the pager back to page 0.
        ItemDetailActivity.mViewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        WebView explanation = activity.findViewById(R.id.webView2);
        assertEquals("file:///android_asset/a/20222103.html", shadowOf(explanation).getLastLoadedUrl());
        activity.findViewById(R.id.back_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ItemDetailActivity.mViewPager.getCurrentItem());
        assertEquals(1, TestController.getIndex());
        assertTrue(activity.findViewById(R.id.back_button1).isEnabled());
        assertUpTo(activity, QuestionActivity.class);
    }

    @Test
    public void eitherMarkCheckBoxStoresTheMark() {
        Activity activity = detailOf(0);
        activity.findViewById(R.id.markCheckBox1).performClick();
        assertTrue(stored(20222101).mark);
        ItemDetailActivity.mViewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The second page's box shows the stored mark, so tapping it clears the mark that the
        // first page's box set.
        activity.findViewById(R.id.markCheckBox2).performClick();
        assertFalse(stored(20222101).mark);
    }

    @Test
    @Config(qualifiers = "w900dp")
    public void wideScreenShowsTheTappedQuestionBesideTheListAndTheSummary() {
        QuestionActivity activity = list();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.container).getHeight() > 0);
        assertEquals("file:///android_asset/q/20222101.html", question(activity));
        tapRow(activity, 2);
        assertEquals("file:///android_asset/q/20222103.html", question(activity));
        // Button 4 picks エ, the answer to question 3, so the second score button is expected to
        // report 1 correct of 1.
        activity.findViewById(R.id.button4).performClick();

        assertEquals("出題数：3問\n解答数：1問\n正解数：1問\n正解率：100%", summary(activity, R.id.fab2));
    }
}
