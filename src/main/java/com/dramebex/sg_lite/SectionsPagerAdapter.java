/*
 * Supplies the two pages of the detail pager: position 0 is the question page (section 1) and
 * position 1 is the explanation page (section 2), each a PlaceholderFragment. A page inflates its
 * layout by section number, routes its buttons and mark checkbox to its own onClick, and then
 * calls update_controls. All question state lives in TestController: answer buttons record an
 * answer there, and next and back move its index. update_controls reads that state back to load
 * the question and answer pages, set status texts, enable navigation and mark the list row for the
 * current index as changed.
 */
package com.dramebex.sg_lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;

class SectionsPagerAdapter extends FragmentStateAdapter {
    public SectionsPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
        // Positions are zero-based and section numbers one-based: position 0 gives section 1, and
        // position 1 gives section 2.
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Override
    public int getItemCount() {
        // Always two pages: question and explanation.
        return 2;
    }

    public static class PlaceholderFragment extends Fragment implements View.OnClickListener {
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The last inflated root of each page, shared by every fragment instance. This lets
         * update_controls refresh both pages from either one; each is null while its page has no
         * view.
         */
        private static View rootView1 = null;
        private static View rootView2 = null;

        /**
         * The framework recreates fragments through this empty constructor, so the section number
         * has to come from the arguments.
         */
        public PlaceholderFragment() {
        }

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Arguments exist only for fragments built by newInstance; a fragment made with the
            // plain constructor and no arguments would throw here.
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            View rootView;
            // Any section other than 1 gets the explanation layout.
            if (sectionNumber==1) {
                rootView = inflater.inflate(R.layout.item_detail1, container, false);
                // Stored before update_controls runs below, so the refresh already includes this
                // new page.
                rootView1 = rootView;
            } else {
                rootView = inflater.inflate(R.layout.item_detail2, container, false);
                rootView2 = rootView;
            }

            switch (sectionNumber) {
            case 1:
                Button button1;
                Button button2;
                Button button3;
                Button button4;
                Button button_next;
                Button button_back;
                CheckBox markCheckBox;

                button1 = rootView.findViewById(R.id.button1);
                button2 = rootView.findViewById(R.id.button2);
                button3 = rootView.findViewById(R.id.button3);
                button4 = rootView.findViewById(R.id.button4);
                button_next = rootView.findViewById(R.id.next_button1);
                button_back = rootView.findViewById(R.id.back_button1);

                markCheckBox = rootView.findViewById(R.id.markCheckBox1);

                // One listener, this fragment, handles every control; onClick tells them apart by
                // view id.
                button1.setOnClickListener(this);
                button2.setOnClickListener(this);
                button3.setOnClickListener(this);
                button4.setOnClickListener(this);
                button_next.setOnClickListener(this);
                button_back.setOnClickListener(this);
                markCheckBox.setOnClickListener(this);

                break;
            case 2:
                button_next = rootView.findViewById(R.id.next_button2);
                button_back = rootView.findViewById(R.id.back_button2);
                markCheckBox = rootView.findViewById(R.id.markCheckBox2);

                button_next.setOnClickListener(this);
                button_back.setOnClickListener(this);
                markCheckBox.setOnClickListener(this);

                break;
            }
            // -1 records no answer, and true blanks the result text. The activity argument is null
            // here, so update_controls looks for the question list inside this page's view, not in
            // the activity.
            update_controls(-1, null, rootView, true);
            return rootView;
        }

        /**
         * At this point getView() still returns the view made in onCreateView, so a static field
         * is cleared only if it holds this page's view and not a newer one.
         */
        @Override
        public void onDestroyView() {
            // A destroyed page's views are let go, so they neither keep the activity nor get refreshed.
            if (rootView1 == getView()) {
                rootView1 = null;
            }
            if (rootView2 == getView()) {
                rootView2 = null;
            }
            super.onDestroyView();
        }

        @Override
        public void onClick(View view) {
            // -1 means the click was not an answer; back_to_first is set only by next and back,
            // and it makes update_controls blank the result text.
            int int_answer = -1;
            boolean back_to_first = false;

            int id = view.getId();
            // Example: tapping button3 sets int_answer to 3, which update_controls passes to
            // TestController.setCurrentAnswer before showing the full answer string.
            if (id == R.id.button1) {
                int_answer = 1;
            } else if (id == R.id.button2) {
                int_answer = 2;
            } else if (id == R.id.button3) {
                int_answer = 3;
            } else if (id == R.id.button4) {
                int_answer = 4;
            } else if (id == R.id.next_button1 || id == R.id.next_button2) {
                TestController.next();
                TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
                tabLayout.getTabAt(1);
                back_to_first = true;
            } else if (id == R.id.back_button1 || id == R.id.back_button2) {
                TestController.back();
                TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
                tabLayout.getTabAt(1);
                back_to_first = true;
            } else if (id == R.id.markCheckBox1) {
                // The checkbox is looked up again through the activity; if it is not found there,
                // the mark is left as it was.
                CheckBox markCheckBox = getActivity().findViewById(R.id.markCheckBox1);
                if (markCheckBox != null) {
                    TestController.setMarkedDB(markCheckBox.isChecked());
                }
            } else if (id == R.id.markCheckBox2) {
                CheckBox markCheckBox = getActivity().findViewById(R.id.markCheckBox2);
                if (markCheckBox != null) {
                    TestController.setMarkedDB(markCheckBox.isChecked());
                }
            }

            TextView statusTextView1 = getActivity().findViewById(R.id.statusTextView1);
            TextView statusTextView2 = getActivity().findViewById(R.id.statusTextView2);

            if (statusTextView1 != null) {
                statusTextView1.setText(TestController.getCurrentTestLogStatusString());
            }
            if (statusTextView2 != null) {
                statusTextView2.setText(TestController.getCurrentPreviousTestStatusString());
            }

            // The activity is passed so the question list is found in the activity and its row for
            // the current index is refreshed.
            update_controls(int_answer, getActivity(), null, back_to_first);

            if (view.getId()==R.id.next_button2 || view.getId()==R.id.back_button2) {
                // Navigating from the explanation page returns the pager to the question page;
                // this needs ItemDetailActivity.mViewPager to be set to the pager holding these
                // pages.
                ItemDetailActivity.mViewPager.setCurrentItem(0);
            }

            if (view.getId()==R.id.next_button1 || view.getId()==R.id.back_button1 || view.getId()==R.id.next_button2 || view.getId()==R.id.back_button2) {
                TextView resultTextView = getActivity().findViewById(R.id.resultTextView);
                if (resultTextView != null) {
                    resultTextView.setText("");
                }
            }
        }

        /**
         * Rebuilds both pages' controls from TestController. A page is refreshed only while its
         * static root view is non-null. An answer above zero is recorded first, so the status
         * texts and result line show it. One of activity and rootView must be non-null, since that
         * is where the question list is looked for.
         */
        private void update_controls(int int_answer, Activity activity, View rootView, boolean clear_answer_status) {
            WebView webView1 = null;
            WebView webView2 = null;

            Button button_next1 = null;
            Button button_back1 = null;
            Button button_next2 = null;
            Button button_back2 = null;

            TextView statusTextView1 = null;
            TextView statusTextView2 = null;
            TextView statusTextView3 = null;
            TextView statusTextView4 = null;

            TextView resultTextView = null;

            CheckBox markCheckBox1 = null;
            CheckBox markCheckBox2 = null;

            if (rootView1 != null) {
                webView1 = rootView1.findViewById(R.id.webView1);
                statusTextView1 = rootView1.findViewById(R.id.statusTextView1);
                statusTextView2 = rootView1.findViewById(R.id.statusTextView2);
                button_next1 = rootView1.findViewById(R.id.next_button1);
                button_back1 = rootView1.findViewById(R.id.back_button1);
                markCheckBox1 = rootView1.findViewById(R.id.markCheckBox1);
                // The result line exists only on the question page.
                resultTextView = rootView1.findViewById(R.id.resultTextView);
            }
            if (rootView2 != null) {
                webView2 = rootView2.findViewById(R.id.webView2);
                button_next2 = rootView2.findViewById(R.id.next_button2);
                button_back2 = rootView2.findViewById(R.id.back_button2);
                markCheckBox2 = rootView2.findViewById(R.id.markCheckBox2);

                statusTextView3 = rootView2.findViewById(R.id.statusTextView3);
                statusTextView4 = rootView2.findViewById(R.id.statusTextView4);
            }

            // Zero or a negative value means no answer was given, so nothing is recorded.
            if (int_answer>0) {
                TestController.setCurrentAnswer(int_answer);
                if (resultTextView != null) {
                    resultTextView.setText(TestController.getAnswerFullString());
                }
            }

            if (webView1 != null) {
                // Both WebViews load paths for TestController's current index, so after next or
                // back they show the new question and explanation.
                webView1.loadUrl(TestController.getQuestionPath());
            }

            if (webView2 != null) {
                webView2.loadUrl(TestController.getAnswerPath());
            }

            if (statusTextView1 != null) {
                statusTextView1.setText(TestController.getCurrentTestLogStatusString());
            }
            if (statusTextView2 != null) {
                statusTextView2.setText(TestController.getCurrentPreviousTestStatusString());
            }
            // Back is disabled on the first question and next on the last, on both pages.
            if (button_back1 != null) {
                button_back1.setEnabled(!TestController.isFirst());
            }
            if (button_next1 != null) {
                button_next1.setEnabled(!TestController.isLast());
            }

            if (markCheckBox1 != null) {
                markCheckBox1.setChecked(TestController.getCurrentMark());
            }
            if (markCheckBox2 != null) {
                markCheckBox2.setChecked(TestController.getCurrentMark());
            }

            if (statusTextView3 != null) {
                statusTextView3.setText(TestController.getCurrentTestLogStatusString());
            }
            if (statusTextView4 != null) {
                statusTextView4.setText(TestController.getCurrentPreviousTestStatusString());
            }
            if (button_back2 != null) {
                button_back2.setEnabled(!TestController.isFirst());
            }
            if (button_next2 != null) {
                button_next2.setEnabled(!TestController.isLast());
            }

            // Cleared after the answer was written, so when clear_answer_status is true the result
            // line ends empty.
            if (clear_answer_status && resultTextView != null) {
                resultTextView.setText("");
            }

            RecyclerView recyclerView=null;
            if (activity != null) {
                // The activity is searched when given; otherwise only this page's own view is
                // searched.
                recyclerView = activity.findViewById(R.id.item_list);
            } else {
                recyclerView = rootView.findViewById(R.id.item_list);
            }
            if (recyclerView != null) {
                // Marks only the current question's row as changed, so its colour and subtitle are
                // bound again with the new mark or answer.
                recyclerView.getAdapter().notifyItemChanged(TestController.getIndex());
            }
        }
    }
}
