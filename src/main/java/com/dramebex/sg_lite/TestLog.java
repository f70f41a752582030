/*
 * Holds one question's test_log row: its last two results with their dates, and its mark. It also
 * holds the result of the current test. setResult keeps the history shifting once per test,
 * however often the answer is changed. The status string keeps showing the history from before the
 * test began.
 */
package com.dramebex.sg_lite;

/**
 * One question's row of test_log, plus how it went in the test now running.
 */
class TestLog {
	static final int NONE = 0;
	static final int CORRECT = 1;
	static final int WRONG = 2;

	int id;
	/** The latest result, and the one before it. */
	int result1;
	int result2;
	String test_date1;
	String test_date2;
	boolean mark;

	/** This test's result for the question; NONE until it is answered. */
	int currentResult = NONE;
	/** result2 as test_log held it before this test's first answer moved the history. */
	private int previousResult2;

	/**
	 * Records a result. The first answer in a test moves result1 to result2; a later one in the same
	 * test only replaces result1.
	 */
	void setResult(int result, String date) {
		// Only the first answer in a test pushes result1 into result2 and keeps the old result2.
		// Later answers overwrite result1, so changing an answer never shifts the history twice.
		if (currentResult == NONE) {
			previousResult2 = result2;
			result2 = result1;
			test_date2 = test_date1;
		}
		result1 = result;
		test_date1 = date;
		currentResult = result;
	}

	String getCurrentAnswerString() {
		return currentResult == NONE ? "" : resultString(currentResult);
	}

	/** The last two results and the latest date as test_log held them before this test. */
	String getCurrentPreviousTestStatusString() {
		if (currentResult == NONE) {
			return statusString(result1, result2, test_date1);
		}
		// After an answer, the pre-test values sit one slot lower. For example, with WRONG and
		// CORRECT stored, answering CORRECT leaves result2 WRONG and previousResult2 CORRECT, so
		// the text is still 前回× 前々回◯.
		return statusString(result2, previousResult2, test_date2);
	}

	private static String statusString(int latest, int before, String date) {
		return "前回" + resultString(latest) + " 前々回" + resultString(before)
				+ (date == null ? "" : " " + date);
	}

	private static String resultString(int result) {
		return result == CORRECT ? "◯" : result == WRONG ? "×" : "−";
	}
}
