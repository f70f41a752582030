/*
 * Shows the current question's question and explanation pages in a swipeable pager with two tabs,
 * plus a button that shows the running test's score. The pager is kept in a static field so the
 * pages can reach it, which means only one screen's pager is reachable at a time. The question
 * itself comes from TestController's index, so that index must already point at the right question
 * before this activity is created. Up navigation returns to the parent activity that the manifest
 * names.
 */
package com.dramebex.sg_lite;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * The question and explanation pages of the current question, on handsets. Opened from
 * {@link QuestionActivity}'s list, which sets the question in TestController first.
 */
public class ItemDetailActivity extends AppCompatActivity {
    /**
     * The pager on screen, here or in QuestionActivity's two-pane layout; the pages move it back
     * to the question page. The screen that set it clears it when it is destroyed.
     */
    static ViewPager2 mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        // The summary is built when the button is tapped, not when the activity is created, so it
        // counts answers given after the screen opened.
        fab.setOnClickListener(view -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
            dialog.setTitle("テスト結果");
            dialog.setMessage(TestController.getCurrentTestResultSummaryString());
            dialog.show();
        });

        // The static field is set before the adapter is attached, so pages created by the adapter
        // can already find the pager.
        mViewPager = findViewById(R.id.container);
        QuestionActivity.reduceDragSensitivity(mViewPager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), getLifecycle()));

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Position 0 is the question tab; any other position gets the explanation title.
        new TabLayoutMediator(tabLayout, mViewPager,
                (tab, position) -> tab.setText(position == 0 ? "問題" : "解説")
        ).attach();
        this.setTitle("");
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still holds this activity's own pager. If a later screen
        // has stored its pager, that reference stays in place.
        if (mViewPager == findViewById(R.id.container)) {
            mViewPager = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // NavUtils builds the Intent for the parent activity named in the manifest and returns to
        // it within the same task.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
