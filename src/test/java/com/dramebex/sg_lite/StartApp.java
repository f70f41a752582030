/*
 * Starts MainActivity under Robolectric with a launcher intent and prints the screen to standard
 * output. It prints the title, then every preference with a check box state, its title and its
 * summary, indented by group depth, and then the menu titles. The run uses whatever settings are
 * already stored and checks nothing.
 */
package com.dramebex.sg_lite;

import android.content.Intent;
import android.view.Menu;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app as the launcher does and prints the settings screen. Not a test: run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // The intent carries ACTION_MAIN and CATEGORY_LAUNCHER, the same action and category a
        // launcher sends.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("== " + activity.getTitle());
        print(MainActivity.instance_MainPreferenceFragment.getPreferenceScreen(), "");
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
    }

    /**
     * Walks the preference tree depth-first and adds two spaces of indent for each nested group.
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Only two-state preferences, such as check boxes and switches, get a box. Other
            // preferences print only their title.
            String box = preference instanceof TwoStatePreference
                    ? (((TwoStatePreference) preference).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + box + preference.getTitle()
                    + (preference.getSummary() == null ? "" : ": " + preference.getSummary()));
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }
}
