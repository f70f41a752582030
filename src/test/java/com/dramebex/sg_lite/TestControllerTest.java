/*
 * Checks TestController against the shipped answers.csv and a test_log written beforehand. Static
 * helpers, which the screen tests also use, store settings, write history rows, and read rows back
 * through a separate DatabaseHelper. The tests cover how each filter changes the field counts, how
 * start applies the field boxes, count and order, and how answering and marking update the stored
 * rows. Settings and history are written before create and start, because create and start read
 * them.
 */
package com.dramebex.sg_lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TestControllerTest {
    /** Stores settings: "key=value" for lists, "key" alone / "!key" for a checked / unchecked box. */
    static void settings(String... entries) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        for (String entry : entries) {
            // "num_list_preference=10" splits into two parts and is stored as a string.
            // "!category1" has no "=", so it is stored as false under "category1".
            String[] kv = entry.split("=");
            if (kv.length == 2) {
                editor.putString(kv[0], kv[1]);
            } else {
                editor.putBoolean(entry.replace("!", ""), !entry.startsWith("!"));
            }
        }
        editor.commit();
    }

    static void history(int id, int result1, int result2, boolean mark) {
        DatabaseHelper helper = new DatabaseHelper(app());
        TestLog log = new TestLog();
        log.id = id;
        log.result1 = result1;
        log.result2 = result2;
        log.test_date1 = "2026/12/01 10:00";
        log.mark = mark;
        // Writes through its own helper on the application's database file, so TestController
        // reads this row later.
        helper.updateTestLog(helper.getWritableDatabase(), log);
        helper.close();
    }

    static TestLog stored(int id) {
        DatabaseHelper helper = new DatabaseHelper(app());
        TestLog log = helper.findTestLog(helper.getReadableDatabase(), id);
        helper.close();
        return log;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Only the filter changes between calls, and makeTest rereads it each time, so one create is
     * enough.
     */
    private static int[] counts(String find) {
        settings("find_list_preference=" + find);
        TestController.makeTest();
        return new int[]{TestController.getCategoryQuestionNum1(),
                TestController.getCategoryQuestionNum2(), TestController.getCategoryQuestionNum3()};
    }

    private static int[] ids() {
        return Arrays.stream(TestController.getQuestions()).mapToInt(log -> log.id).toArray();
    }

    @Test
    public void filtersAndFieldCountsFollowHistoryAndCheckedSessions() {
        history(20222101, TestLog.CORRECT, TestLog.CORRECT, false);
        history(20222102, TestLog.CORRECT, TestLog.WRONG, false);
        history(20222103, TestLog.WRONG, TestLog.NONE, true);
        settings("category202221", "!category201901");
        TestController.create();
        // Only session 202221 is checked and every question is kept, so each field has one
        // question.
        assertArrayEquals(new int[]{1, 1, 1}, counts("5"));
        settings("category201901");
        assertArrayEquals(new int[]{2, 2, 2}, counts("5"));
        // Filter "1" drops 20222101, whose last two results are both correct, so field 1 falls to
        // 1.
        assertArrayEquals(new int[]{1, 2, 2}, counts("1"));
        // Filter "2" also drops 20222102, whose latest result is correct. The 201901 questions
        // have no history, so they stay.
        assertArrayEquals(new int[]{1, 1, 2}, counts("2"));
        assertArrayEquals(new int[]{1, 1, 2}, counts("3"));
        // Filter "4" keeps only questions with a wrong result: 20222102 (wrong in result2) and
        // 20222103. Questions with no history are dropped.
        assertArrayEquals(new int[]{0, 1, 1}, counts("4"));
        assertArrayEquals(new int[]{0, 0, 1}, counts("6"));
    }

    @Test
    public void startHonoursFieldsCountAndOrder() {
        settings("find_list_preference=5", "way_list_preference=2", "num_list_preference=5",
                "category202221", "category201901", "category201902", "!category2");
        TestController.create();
        TestController.start();
        assertArrayEquals(new int[]{20190101, 20190103, 20190201, 20190203, 20222101}, ids());

        // A count of 10 is above the 6 questions available, so all 6 appear in shuffled order.
        // Sorting them allows a fixed comparison.
        settings("way_list_preference=1", "num_list_preference=10");
        TestController.start();
        int[] random = ids();
        Arrays.sort(random);
        assertArrayEquals(new int[]{20190101, 20190103, 20190201, 20190203, 20222101, 20222103}, random);

        // No question is marked, so the test is empty and start still returns normally.
        settings("find_list_preference=6");
        TestController.start();
        assertEquals(0, TestController.getQuestionNum());
    }

    @Test
    public void answerMovesHistoryOnceAndMarkIsStored() {
        history(20222101, TestLog.WRONG, TestLog.CORRECT, false);
        settings("find_list_preference=5", "way_list_preference=2", "category202221");
        TestController.create();
        TestController.start();
        String before = TestController.getCurrentPreviousTestStatusString();
        assertEquals("前回× 前々回◯ 2026/12/01 10:00", before);

        // The first answer moves WRONG into result2. The second answer only replaces result1, so
        // both stored results end up WRONG.
        TestController.setCurrentAnswer(2);    // 20222101's answer is イ
        assertEquals("◯ 正解　正解はイ", TestController.getAnswerFullString());
        TestController.setCurrentAnswer(1);
        assertEquals("× 不正解　正解はイ", TestController.getAnswerFullString());
        TestLog log = stored(20222101);
        assertEquals(TestLog.WRONG, log.result1);
        assertEquals(TestLog.WRONG, log.result2);
        assertEquals("×", TestController.getQuestions()[0].getCurrentAnswerString());
        // The status still shows the history from before the test, although the stored row has
        // changed.
        assertEquals(before, TestController.getCurrentPreviousTestStatusString());

        TestController.next();
        TestController.setMarkedDB(true);
        settings("find_list_preference=6");
        // Only the question marked just before is selected, and its mark comes back from the
        // database.
        TestController.start();
        assertArrayEquals(new int[]{20222102}, ids());
        assertTrue(TestController.getCurrentMark());
    }
}
