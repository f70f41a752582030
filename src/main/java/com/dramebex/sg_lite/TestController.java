/*
 * Runs a question test over shared static state. create loads answers.csv once per application and
 * opens the database. makeTest keeps the questions whose session box is checked and whose history
 * passes the chosen filter. start then keeps only the checked fields, orders the questions, cuts
 * them to the chosen count and loads each question's log. After that, index selects the current
 * question for the getters, and answers and marks are written back to test_log at once. create
 * must run before makeTest or start, and start must run before any per-question getter.
 */
package com.dramebex.sg_lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The test engine: picks questions from the settings and the stored history, and keeps the test
 * that is running.
 */
class TestController {
    /** True until the About screen has been shown once in this process. */
    static boolean isFirst = true;

    private static final String ASSET_URL = "file:///android_asset/";
    /**
     * Answer numbers 1 to 4 map to the characters at positions 0 to 3 of this string.
     */
    private static final String CHOICES = "アイウエ";

    /**
     * Besides serving as the Context, this field records which application create last ran for.
     */
    private static Context context;
    private static DatabaseHelper helper;
    private static SQLiteDatabase db;
    /** Every question of the shipped data, in file order. */
    private static final List<Answer> answers = new ArrayList<>();
    /** The questions the current settings select, before the field and count are applied. */
    private static final List<Answer> selected = new ArrayList<>();

    /** The running test: each question's data and its log, by position. */
    private static Answer[] testAnswers = new Answer[0];
    private static TestLog[] questions = new TestLog[0];
    private static int index = 0;

    /** Reads the question data and opens the database, once for the running application. */
    static void create() {
        // A repeat call from the same application does nothing. A new MyApp instance reloads
        // everything and resets the test.
        if (context == MyApp.instance) {
            return;
        }
        context = MyApp.instance;
        // With readAgain false, the XML defaults are applied only once, so stored choices are not
        // overwritten.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
        answers.clear();
        // Each line holds three comma-separated integers: id, category_id and answer. A line with
        // fewer fields or a non-number stops create with a runtime exception.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("answers.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                Answer answer = new Answer();
                answer.id = Integer.parseInt(fields[0]);
                answer.category_id = Integer.parseInt(fields[1]);
                answer.answer = Integer.parseInt(fields[2]);
                answers.add(answer);
            }
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception, so create never
            // returns with a partial list.
            throw new IllegalStateException("answers.csv", e);
        }
        // Clears any test left from an earlier application, so the getters cannot read arrays from
        // a test that no longer matches.
        testAnswers = new Answer[0];
        questions = new TestLog[0];
        index = 0;
    }

    /** Selects the questions of the checked sessions that pass find_list_preference. */
    static void makeTest() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String find = prefs.getString("find_list_preference", "1");
        selected.clear();
        for (Answer answer : answers) {
            // The session is id / 100 in integer division. For example, 20222101 / 100 = 202221,
            // so the key read is "category202221". An unset key counts as unchecked.
            if (!prefs.getBoolean("category" + answer.id / 100, false)) {
                continue;
            }
            // A question with no row gets a fresh log, so all its results are NONE and it is
            // unmarked.
            TestLog log = helper.findTestLog(db, answer.id);
            if (log == null) {
                log = new TestLog();
            }
            if (isFound(find, log)) {
                selected.add(answer);
            }
        }
    }

    /**
     * Maps the filter setting to a rule. "1" keeps the question unless both recent results are
     * correct. "2" keeps it unless the latest result is correct. "3" keeps it if the latest result
     * is wrong or missing. "4" keeps it if either result is wrong. "6" keeps marked questions
     * only. Any other value, such as "5", keeps everything.
     */
    private static boolean isFound(String find, TestLog log) {
        switch (find) {
            case "1":
                return !(log.result1 == TestLog.CORRECT && log.result2 == TestLog.CORRECT);
            case "2":
                return log.result1 != TestLog.CORRECT;
            case "3":
                return log.result1 == TestLog.WRONG || log.result1 == TestLog.NONE;
            case "4":
                return log.result1 == TestLog.WRONG || log.result2 == TestLog.WRONG;
            case "6":
                return log.mark;
            default:
                return true;
        }
    }

    static int getCategoryQuestionNum1() {
        return getCategoryQuestionNum(1);
    }

    static int getCategoryQuestionNum2() {
        return getCategoryQuestionNum(2);
    }

    static int getCategoryQuestionNum3() {
        return getCategoryQuestionNum(3);
    }

    /**
     * Counts after the session and history filters but before the field check and count limit, so
     * these numbers can exceed the test that start builds.
     */
    private static int getCategoryQuestionNum(int category) {
        int num = 0;
        for (Answer answer : selected) {
            if (answer.category_id == category) {
                num++;
            }
        }
        return num;
    }

    /** Builds a new test from the settings and goes to its first question. */
    static void start() {
        makeTest();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<Answer> test = new ArrayList<>();
        for (Answer answer : selected) {
            // Field keys reuse the "category" prefix with the small category_id, so "category1" is
            // a field box while "category202221" is a session box.
            if (prefs.getBoolean("category" + answer.category_id, false)) {
                test.add(answer);
            }
        }
        // "1" shuffles the questions. Any other value orders them by id, and because the id begins
        // with the session, this also orders them by session.
        if (prefs.getString("way_list_preference", "1").equals("1")) {
            Collections.shuffle(test);
        } else {
            test.sort((a, b) -> Integer.compare(a.id, b.id));
        }
        // The count is capped by what is available. For example, 6 questions with a setting of
        // "10" give 6. A setting that is not a number throws here.
        int num = Math.min(test.size(), Integer.parseInt(prefs.getString("num_list_preference", "5")));
        // With no questions, num is 0 and both arrays are empty. getQuestionNum then returns 0,
        // and the per-question getters must not be called.
        testAnswers = test.subList(0, num).toArray(new Answer[0]);
        questions = new TestLog[num];
        for (int i = 0; i < num; i++) {
            // The stored log is loaded so that setResult shifts the real history. A new log gets
            // the question's id so that updateTestLog can write its row.
            questions[i] = helper.findTestLog(db, testAnswers[i].id);
            if (questions[i] == null) {
                questions[i] = new TestLog();
                questions[i].id = testAnswers[i].id;
            }
        }
        index = 0;
    }

    static int getQuestionNum() {
        return questions.length;
    }

    static TestLog[] getQuestions() {
        return questions;
    }

    static boolean isShowTestLog() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_test_log", true);
    }

    static void setIndex(int i) {
        index = i;
    }

    static int getIndex() {
        return index;
    }

    /**
     * Both next and back stop at the ends, so index never leaves the test. With an empty test,
     * isLast is true because 0 >= -1.
     */
    static void next() {
        if (!isLast()) {
            index++;
        }
    }

    static void back() {
        if (!isFirst()) {
            index--;
        }
    }

    static boolean isFirst() {
        return index == 0;
    }

    static boolean isLast() {
        return index >= questions.length - 1;
    }

    /** Keeps the answer (1 to 4 = ア to エ) for the current question and records it in test_log. */
    static void setCurrentAnswer(int answer) {
        // The choice counts as CORRECT only if it equals the answer column from answers.csv. The
        // date has minute precision and uses year/month/day order.
        int result = answer == testAnswers[index].answer ? TestLog.CORRECT : TestLog.WRONG;
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(new Date());
        // Each answer is written to the database at once, so nothing is lost if the test is left
        // part-way through.
        questions[index].setResult(result, date);
        helper.updateTestLog(db, questions[index]);
    }

    static String getAnswerFullString() {
        String result = questions[index].currentResult == TestLog.CORRECT ? "◯ 正解" : "× 不正解";
        // For example, a stored answer of 3 gives charAt(2), so the text ends in 正解はウ.
        return result + "　正解は" + CHOICES.charAt(testAnswers[index].answer - 1);
    }

    static boolean getCurrentMark() {
        return questions[index].mark;
    }

    static void setMarkedDB(boolean mark) {
        questions[index].mark = mark;
        helper.updateTestLog(db, questions[index]);
    }

    static String getQuestionPath() {
        return ASSET_URL + "q/" + testAnswers[index].id + ".html";
    }

    static String getAnswerPath() {
        return ASSET_URL + "a/" + testAnswers[index].id + ".html";
    }

    /** Where the test stands, and the session and number of the current question. */
    static String getCurrentTestLogStatusString() {
        int id = testAnswers[index].id;
        return String.format(Locale.JAPAN, "%d/%d　%d 問%d", index + 1, questions.length, id / 100, id % 100);
    }

    static String getCurrentPreviousTestStatusString() {
        return questions[index].getCurrentPreviousTestStatusString();
    }

    static String getCurrentTestResultSummaryString() {
        int answered = 0;
        int correct = 0;
        for (TestLog log : questions) {
            if (log.currentResult != TestLog.NONE) {
                answered++;
            }
            if (log.currentResult == TestLog.CORRECT) {
                correct++;
            }
        }
        // The rate is over answered questions only, uses integer division, and is 0 when nothing
        // has been answered. For example, 2 correct of 3 answered gives 66%.
        return String.format(Locale.JAPAN, "出題数：%d問\n解答数：%d問\n正解数：%d問\n正解率：%d%%",
                questions.length, answered, correct, answered == 0 ? 0 : correct * 100 / answered);
    }
}
