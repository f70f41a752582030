/*
 * Shows the question list from TestController and, when the inflated layout holds a detail
 * container, a two-page question/explanation pager beside it. In that two-pane case onCreate
 * builds the pager, its tabs, a result dialog button and a banner ad. A tapped row sets
 * TestController's index and then rebuilds the pager so its fragments load that question. In
 * single-pane mode a tap sets the index and starts ItemDetailActivity instead. The pager is shared
 * through the static ItemDetailActivity.mViewPager, which the pages use to jump back to their
 * first page.
 */
package com.dramebex.sg_lite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * An activity representing a list of Items. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link ItemDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 */
public class QuestionActivity extends AppCompatActivity {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout variant that is inflated decides the mode: only the two-pane one contains
        // item_detail_container, which is checked below.
        setContentView(R.layout.activity_item_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.item_list);
        // The list is set up in both modes; its adapter reads mTwoPane only when a row is tapped,
        // after onCreate has set it.
        setupRecyclerView(recyclerView);

        if (findViewById(R.id.item_detail_container) != null) {
            // The detail container view is present only in the
            // two-pane layouts. If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;

            Bundle arguments = new Bundle();
            arguments.putInt(ItemDetailFragment.ARG_ITEM_ID, 0);
            ItemDetailFragment fragment = new ItemDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commit();
            FloatingActionButton fab = findViewById(R.id.fab2);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog title reads 'test result'; its message is the summary
                    // TestController builds at the moment of the tap.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
                    dialog.setTitle("テスト結果");
                    dialog.setMessage(TestController.getCurrentTestResultSummaryString());
                    dialog.show();
                }
            });

            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), getLifecycle());

            // Set up the ViewPager with the sections adapter.
            ItemDetailActivity.mViewPager = findViewById(R.id.container);
            // Applied to the shared pager so that a swipe between question and explanation needs a
            // longer drag.
            reduceDragSensitivity(ItemDetailActivity.mViewPager);
            ItemDetailActivity.mViewPager.setAdapter(mSectionsPagerAdapter);

            TabLayout tabLayout = findViewById(R.id.tabs);

            // Labels page 0 'question' and page 1 'explanation'; the mediator is kept in a field
            // so a later row tap can detach it before attaching a new one.
            mTabLayoutMediator = new TabLayoutMediator(tabLayout, ItemDetailActivity.mViewPager,
                    (tab, position) -> {
                        tab.setText(position == 0 ? "問題" : "解説");
                    }
            );
            mTabLayoutMediator.attach();

            AdView mAdView2 = findViewById(R.id.ad_view2);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView2.loadAd(adRequest);
        }
        // Clears the activity title in both modes, once the toolbar is in place as the action bar.
        this.setTitle("");
    }

    /**
     * Both fields stay null in single-pane mode, where the row listener takes the other branch and
     * never touches them.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;                 // スワイプ
    private TabLayoutMediator mTabLayoutMediator;

    @Override
    protected void onDestroy() {
        // Lets go of the shared pager if it is still this screen's, so the closed screen is not kept.
        if (ItemDetailActivity.mViewPager == findViewById(R.id.container)) {
            ItemDetailActivity.mViewPager = null;
        }
        super.onDestroy();
    }

    /**
     * Reads ViewPager2's private mRecyclerView by reflection, then multiplies that RecyclerView's
     * private mTouchSlop by five: a slop of 8 px becomes 40 px, so a finger must move five times
     * as far before the pager starts a page drag. Each call multiplies again, so calling it twice
     * gives twenty-five times. If either field is missing, the stack trace is printed and the
     * pager keeps its old slop.
     */
    public static void reduceDragSensitivity(ViewPager2 viewPager) {
        try {
            //mRecyclerViewを取得
            Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            // Needed because both fields are private; without it, get throws
            // IllegalAccessException.
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);

            //mTouchSlopを取得し、スワイプ検知を定めるピクセル数を変更する
            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);
            touchSlopField.set(recyclerView, touchSlop * 5);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Goes up to the parent activity declared for this one in the manifest.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(TestController.getQuestions()));
    }

    /**
     * Binds one row per question: a 'Q n' label, coloured when the question is marked, and an
     * optional answer/status subtitle. The array must hold at least
     * TestController.getQuestionNum() entries, since that count, not the array length, sets the
     * row count.
     */
    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private TestLog[] mQuestions;

        SimpleItemRecyclerViewAdapter(TestLog[] items) {
            mQuestions = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The holder keeps the position in mItem so the click listener, which runs later,
            // opens the question this row showed at bind time.
            int pos = holder.getAdapterPosition();
            holder.mItem = pos;
            // Rows are numbered from one: position 0 shows '問1', and position 9 shows '問10'.
            String position_no = String.format(Locale.JAPAN, "問%d", pos + 1);
            holder.mContentView.setText(position_no);
            // Both branches set a colour because holders are reused; without the else, a marked
            // row's accent colour would carry over to an unmarked one.
            if (mQuestions[pos].mark) {
                holder.mContentView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                holder.mSubContentView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            } else {
                holder.mContentView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                holder.mSubContentView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }

            if (TestController.isShowTestLog()) {
                // The answer and previous-result strings are joined by an ideographic space
                // (U+3000).
                String subTitle = mQuestions[pos].getCurrentAnswerString() + "\u3000";
                subTitle += mQuestions[pos].getCurrentPreviousTestStatusString();
                holder.mSubContentView.setText(subTitle);
            }

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTwoPane) {
                        // The index is set first, because the new adapter's fragments read the
                        // current question from TestController when they build their views.
                        TestController.setIndex(holder.mItem);
                        // A new adapter replaces the old one, so both pages are created again for
                        // the chosen question.
                        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), getLifecycle());

                        // Set up the ViewPager with the sections adapter.
                        ItemDetailActivity.mViewPager = findViewById(R.id.container);
                        ItemDetailActivity.mViewPager.setAdapter(mSectionsPagerAdapter);

                        TabLayout tabLayout = findViewById(R.id.tabs);

                        // The previous mediator is detached so its listeners do not pile up.
                        mTabLayoutMediator.detach();
                        mTabLayoutMediator = new TabLayoutMediator(tabLayout, ItemDetailActivity.mViewPager,
                                (tab, position) -> {
                                    tab.setText(position == 0 ? "問題" : "解説");
                                }
                        );
                        mTabLayoutMediator.attach();
                    } else {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, ItemDetailActivity.class);
                        intent.putExtra(ItemDetailFragment.ARG_ITEM_ID, holder.mItem);
                        // The same position goes both into the intent extra and into
                        // TestController's index.
                        TestController.setIndex(holder.mItem);
                        context.startActivity(intent);

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return TestController.getQuestionNum();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final TextView mContentView;
            final TextView mSubContentView;
            /**
             * Position at the last bind; the row's click listener reads it.
             */
            int mItem;

            ViewHolder(View view) {
                super(view);
                mView = view;
                mContentView = view.findViewById(R.id.content);
                mSubContentView = view.findViewById(R.id.sub_content);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mContentView.getText() + "'";
            }
        }
    }

}
