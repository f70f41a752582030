/*
 * Fragment keyed by an integer item id passed in its arguments under ARG_ITEM_ID.
 */
package com.dramebex.sg_lite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ItemDetailFragment extends Fragment {
    public static final String ARG_ITEM_ID = "item_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the fragment is created, and the id is read only when the
        // key is present.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            int itemNum = getArguments().getInt(ARG_ITEM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning null gives the fragment no view of its own.
        return null;
    }
}
