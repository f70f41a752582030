/*
 * Main settings screen of a quiz app: the user picks the number of questions, their order, which
 * questions to draw, and which categories and exam sets to use, then starts a test from the action
 * bar. MainActivity builds the preference fragment and keeps it in a static field. The fragment
 * fills summaries from stored values and shows per-category question counts from TestController.
 * It listens for preference changes while shown; start() detaches it before leaving, and the
 * fragment's onResume attaches it again.
 */
package com.dramebex.sg_lite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    static boolean isFirst = true;
    CheckBox category1 = null, category2 = null, category3 = null;
    /**
     * Set in onCreate and read by start() and the fragment's onResume, so both register and
     * unregister the same listener object.
     */
    static MainPreferenceFragment instance_MainPreferenceFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//Keep   Screen ON
        this.setTitle(R.string.title_activity_main);
        // A new fragment is made on every onCreate and replaces whatever PreferencesLayout held,
        // so this static field points at the latest one.
        instance_MainPreferenceFragment = new MainPreferenceFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.PreferencesLayout, instance_MainPreferenceFragment)
                .commit();
        setupActionBar();
		// Starts the mobile ads SDK; the completion callback is empty, so nothing waits on it.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("AP_Lite", "Setting screen name: " + "main");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // false hides the Up arrow on this top-level screen.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Start and Exit show as text when there is room, and About always shows as an icon;
        // start() tells them apart by these titles.
        menu.add(R.string.menu_start).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(R.string.menu_exit).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(R.string.menu_about).setIcon(R.mipmap.ic_action_about).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by title text, not id. A title that matches none of the three strings
        // in start() only unregisters the listener. Returning false lets the framework carry on
        // with its normal handling.
        start(item.getTitle().toString());
        return false;
    }

    public void start(String title) {
        Resources r = getResources();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is detached before any branch runs. The fragment's onResume attaches it
        // again when this screen returns, and the no-question branch attaches it at once because
        // it stays on this screen.
        pref.unregisterOnSharedPreferenceChangeListener(instance_MainPreferenceFragment);

        if (title.equals(r.getString(R.string.menu_start))) {
            TestController.start();
            // When TestController reports zero questions after start, a toast says that no
            // questions are selected, and the screen stays put.
            if (TestController.getQuestionNum() > 0) {
                Intent questionIntent = new Intent(this, QuestionActivity.class);
                startActivity(questionIntent);
            } else {
                Toast.makeText(this, "問題が選択されていません。", Toast.LENGTH_LONG).show();

                pref = PreferenceManager.getDefaultSharedPreferences(this);
                pref.registerOnSharedPreferenceChangeListener(instance_MainPreferenceFragment);
            }
        } else if (title.equals(r.getString(R.string.menu_exit))) {
            finish();
        } else if (title.equals(r.getString(R.string.menu_about))) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
        }
    }

    /**
     * Settings fragment built from R.xml.preferences. It is also the shared-preference listener,
     * so it refreshes summaries and counts whenever a stored value changes.
     */
    public static class MainPreferenceFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setHasOptionsMenu(true);
            // create runs before updateControls further down, which calls makeTest.
            TestController.create();
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);

            ListPreference numListPreference = findPreference("num_list_preference");
            SharedPreferences sp = numListPreference.getSharedPreferences();
            // A stored value wins over the default "5". setValue keeps the list's selection in
            // line with it, and the summary adds the 問 suffix, so "10" shows as "10問".
            String numListValue = sp.getString("num_list_preference", "5");
            numListPreference.setValue(numListValue);
            numListPreference.setSummary(String.format("%s問", numListValue));


            ListPreference wayListPreference = findPreference("way_list_preference");
            sp = wayListPreference.getSharedPreferences();
            String wayListValue = sp.getString("way_list_preference", "1");
            wayListPreference.setValue(wayListValue);
            // Value "1" means random order, and any other value is shown as in order.
            if (wayListValue.equals("1")) {
                wayListPreference.setSummary("ランダムに出題");
            } else {
                wayListPreference.setSummary("順番に出題");
            }

            ListPreference findListPreference = findPreference("find_list_preference");
            sp = findListPreference.getSharedPreferences();
            String findListValue = sp.getString("find_list_preference", "1");
            findListPreference.setValue(findListValue);
            // "1" is matched exactly but 2 to 6 by their last character, so "3" reaches the third
            // branch after failing equals("1") and endsWith("2"). A value that matches none of
            // them leaves the summary as it was.
            if (findListValue.equals("1")) {
                findListPreference.setSummary("◎（直近2回連続正解）の問題を除く");
            } else if (findListValue.endsWith("2")) {
                findListPreference.setSummary("◯（直近正解）の問題を除く");
            } else if (findListValue.endsWith("3")) {
                findListPreference.setSummary("×（不正解）と未出題の問題");
            } else if (findListValue.endsWith("4")) {
                findListPreference.setSummary("よく間違える問題");
            } else if (findListValue.endsWith("5")) {
                findListPreference.setSummary("全ての問題");
            } else if (findListValue.endsWith("6")) {
                findListPreference.setSummary("マークした問題のみ出題");
            }

            CheckBoxPreference category1Preference = findPreference("category1");
            CheckBoxPreference category2Preference = findPreference("category2");
            CheckBoxPreference category3Preference = findPreference("category3");
            // Keeps at least one category on: when all three are off, all three are turned on.
            if ((category1Preference.isChecked() == false)
                    && (category2Preference.isChecked() == false)
                    && (category3Preference.isChecked() == false)) {
                category1Preference.setChecked(true);
                category2Preference.setChecked(true);
                category3Preference.setChecked(true);
            }

            CheckBoxPreference category202221 = findPreference("category202221");
            CheckBoxPreference category201901 = findPreference("category201901");
            CheckBoxPreference category201902 = findPreference("category201902");
            CheckBoxPreference category201801 = findPreference("category201801");
            CheckBoxPreference category201802 = findPreference("category201802");
            CheckBoxPreference category201701 = findPreference("category201701");
            CheckBoxPreference category201702 = findPreference("category201702");
            CheckBoxPreference category201601 = findPreference("category201601");
            CheckBoxPreference category201602 = findPreference("category201602");

            // The same guard for the exam sets, but the fallback turns on only category202221 and
            // leaves the others off.
            if (category202221.isChecked() == false
                    && category201901.isChecked() == false
                    && category201902.isChecked() == false
                    && category201801.isChecked() == false
                    && category201802.isChecked() == false
                    && category201701.isChecked() == false
                    && category201702.isChecked() == false
                    && category201601.isChecked() == false
                    && category201602.isChecked() == false
            ) {
                category202221.setChecked(true);
                category201901.setChecked(false);
                category201902.setChecked(false);
                category201801.setChecked(false);
                category201802.setChecked(false);
                category201701.setChecked(false);
                category201702.setChecked(false);
                category201601.setChecked(false);
                category201602.setChecked(false);
            }

            CheckBoxPreference testLogPreference = findPreference("show_test_log");
            // Defaults to true when show_test_log has never been stored.
            boolean testLog = findListPreference.getSharedPreferences().getBoolean("show_test_log", true);
            testLogPreference.setChecked(testLog);

            // Runs after the fixes above, so the counts shown reflect the corrected checkboxes.
            updateControls();
            final Configuration config = getResources().getConfiguration();
            // Locks the screen to the orientation it has now; any other orientation value leaves
            // the requested orientation unchanged.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//Keep   Screen ON
            // On the first start of the process, About opens shortly after this screen comes up.
            new Handler(Looper.getMainLooper()).postDelayed(delayFunc, 1000);

            super.onResume();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Re-attaches the listener that start() detached before leaving this screen.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(MainActivity.instance_MainPreferenceFragment);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        /**
         * isFirst is cleared before the activity starts, so later posts of this runnable do
         * nothing.
         */
        private final Runnable delayFunc = new Runnable() {
            @Override
            public void run() {
                if (TestController.isFirst) {
                    Intent i = new Intent(getActivity().getApplication(), AboutActivity.class);
                    TestController.isFirst = false;
                    startActivity(i);
                }
            }
        };

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Each branch re-reads the stored value with the same defaults and texts as onCreate,
            // so the two places must change together.
            if (key.equals("num_list_preference")) {
                ListPreference listPreference = findPreference("num_list_preference");
                SharedPreferences sp = listPreference.getSharedPreferences();
                String listValue = sp.getString("num_list_preference", "5");
                listPreference.setSummary(String.format("%s問", listValue));
            }

            if (key.equals("way_list_preference")) {
                ListPreference listPreference = findPreference("way_list_preference");
                SharedPreferences sp = listPreference.getSharedPreferences();
                String listValue = sp.getString("way_list_preference", "1");
                if (listValue.equals("1")) {
                    listPreference.setSummary("ランダムに出題");
                } else {
                    listPreference.setSummary("順番に出題");
                }
            }

            if (key.equals("find_list_preference")) {
                ListPreference listPreference = findPreference("find_list_preference");
                SharedPreferences sp = listPreference.getSharedPreferences();
                String listValue = sp.getString("find_list_preference", "1");
                if (listValue.equals("1")) {
                    listPreference.setSummary("◎（直近2回連続正解）の問題を除く");
                } else if (listValue.endsWith("2")) {
                    listPreference.setSummary("◯（直近正解）の問題を除く");
                } else if (listValue.endsWith("3")) {
                    listPreference.setSummary("×（不正解）と未出題の問題");
                } else if (listValue.endsWith("4")) {
                    listPreference.setSummary("よく間違える問題");
                } else if (listValue.endsWith("5")) {
                    listPreference.setSummary("全ての問題");
                } else if (listValue.endsWith("6")) {
                    listPreference.setSummary("マークした問題のみ出題");
                }
            }

            // Runs for every key, including the category checkboxes, so counts refresh on any
            // change.
            updateControls();
        }

        /**
         * Rebuilds the test through TestController.makeTest, then shows each category's question
         * count, or "0" when that category is unchecked. Example: with category2 checked and
         * getCategoryQuestionNum2() returning 40, its summary reads "40".
         */
        void updateControls() {
            // With the listener detached during the refresh, a preference write made here cannot
            // re-enter onSharedPreferenceChanged and so this method.
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
            Log.d("SG_Lite", "updateControls");
            TestController.makeTest();

            CheckBoxPreference category1Preference = findPreference("category1");
            // The null checks let this run even when a key is missing from the preference screen.
            if (category1Preference != null) {
                if (category1Preference.isChecked()) {
                    // Locale.JAPAN fixes the digit format whatever the device locale is.
                    category1Preference.setSummary(String.format(Locale.JAPAN, "%d",
                            TestController.getCategoryQuestionNum1()));
                } else {
                    category1Preference.setSummary("0");
                }
            }
            CheckBoxPreference category2Preference = findPreference("category2");
            if (category2Preference != null) {
                if (category2Preference.isChecked()) {
                    category2Preference.setSummary(String.format(Locale.JAPAN, "%d",
                            TestController.getCategoryQuestionNum2()));
                } else {
                    category2Preference.setSummary("0");
                }
            }
            CheckBoxPreference category3Preference = findPreference("category3");
            if (category3Preference != null) {
                if (category3Preference.isChecked()) {
                    category3Preference.setSummary(String.format(Locale.JAPAN, "%d",
                            TestController.getCategoryQuestionNum3()));
                } else {
                    category3Preference.setSummary("0");
                }
            }
            // The listener is registered again before returning, whatever its state was on entry.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }
    }
}
