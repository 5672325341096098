/*
 * Pops up a titleless dialog listing NeedModel choices in a four-column grid and lets the user
 * toggle them under a selection limit. getInstance hands over the caller's list by reference, and
 * each tap flips isSelected on the model itself, so the caller reads the choices from that same
 * list when okMethod fires. Every tap recounts the selected items across the whole list before
 * deciding: single mode allows one and otherwise the limit is five. Cancel only dismisses; OK
 * dismisses and then calls the listener.
 */
package com.syrimex.hlstreet.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.model.NeedModel;
import com.syrimex.hlstreet_library.loadview.CustomItemAnimator;
import com.syrimex.hlstreet_library.loadview.RVAdapter;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;

import java.util.ArrayList;

public class NeedsFragment extends DialogFragment implements View.OnClickListener {

    private ArrayList<NeedModel> needList = new ArrayList<>();
    private RVAdapter<NeedModel> adapter;
    private OnDismissClickListener listener;
    private boolean isSingle = false;
    /**
     * Reset and recounted from needList at the start of every tap, so it never carries a total
     * over from an earlier click.
     */
    private int count = 0;

    public static NeedsFragment getInstance(ArrayList<NeedModel> needList, boolean isSingle, OnDismissClickListener listener) {
        NeedsFragment fragment = new NeedsFragment();
        fragment.needList = needList;
        fragment.isSingle = isSingle;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the dialog title and makes the window background transparent, so only the inflated
        // layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);
        return inflater.inflate(R.layout.fragment_needs, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = view.findViewById(R.id.fragment_needs_rcv);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setItemAnimator(new CustomItemAnimator());
        TextView okTv = view.findViewById(R.id.fragment_needs_ok);
        TextView cancelTv = view.findViewById(R.id.fragment_needs_cancel);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);

        adapter = new RVAdapter<NeedModel>(getActivity(), needList, R.layout.fragment_needs_item) {
            @Override
            public void convert(RecyclerHolder helper, final NeedModel item, int position) {

                TextView tv = helper.getView(R.id.fragment_needs_item_tv);
                ImageView iv = helper.getView(R.id.fragment_needs_item_iv);

                tv.setText(item.getTitle());

                // Selected items use the second drawable in getResIds and unselected ones the
                // first, so every NeedModel needs at least two ids.
                if (item.isSelected()) {
                    tv.setTextColor(getActivity().getResources().getColor(R.color.text_primary));
                    iv.setImageResource(item.getResIds().get(1));
                } else {
                    tv.setTextColor(getActivity().getResources().getColor(R.color.text_secondary));
                    iv.setImageResource(item.getResIds().get(0));
                }

                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        count = 0;
                        for (NeedModel needModel : needList) {
                            if (needModel.isSelected()) {
                                count++;
                            }
                        }
                        if (isSingle) {
                            // Single mode: a tap is accepted when nothing is selected, or when the
                            // tapped item is the one already selected, which deselects it. For
                            // example, with A selected, tapping B shows the snackbar.
                            if (count == 0 || (count == 1 && item.isSelected())) {
                                item.setSelected(!item.isSelected());
                                adapter.notifyDataSetChanged();
                            } else {
                                Snackbar.make(recyclerView, "最多选1张", Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            // Multi mode: with 5 selected, tapping an unselected item is refused
                            // while tapping any selected one still deselects it; with 4 selected,
                            // any item can be toggled.
                            if (count < 5 || item.isSelected()) {
                                item.setSelected(!item.isSelected());
                                adapter.notifyDataSetChanged();
                            } else {
                                Snackbar.make(recyclerView, "最多选5张", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_needs_cancel:
                dismiss();
                break;
            case R.id.fragment_needs_ok:
                // The dialog is dismissed before okMethod runs, and the listener reads the choices
                // from the shared needList.
                dismiss();
                listener.okMethod();
                break;
        }
    }

    public interface OnDismissClickListener{
        void okMethod();
    }
}
