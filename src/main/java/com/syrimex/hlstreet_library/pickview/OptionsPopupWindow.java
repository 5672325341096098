/*
 * Bottom picker popup built from one inflated layout with up to three WheelViews and submit and
 * cancel buttons. setPicker loads the columns and hides the unused ones. With linkage on, change
 * listeners on the first two wheels swap in data for the wheels after them, so each nested list
 * needs a group for every index of the column before it.
 */
package com.syrimex.hlstreet_library.pickview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syrimex.hlstreet_library.R;

import java.util.ArrayList;

/**
 * 从底部弹出的选项选择器：一到三列滚轮。联动时第二列随第一列、第三列随前两列换数据(并回到第一项)。
 * 点"确定"把三列的选中位置交给 OnOptionsSelectListener(没有的列为 0)，取消或确定后关闭。
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

    private final WheelView wv_option1;
    private final WheelView wv_option2;
    private final WheelView wv_option3;
    private final View btnSubmit;

    private ArrayList<ArrayList<String>> mOptions2Items;
    private ArrayList<ArrayList<ArrayList<String>>> mOptions3Items;
    private boolean linkage;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, with outside touch and focus enabled, lets a tap outside the
        // popup or the Back key dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        View rootView = LayoutInflater.from(context).inflate(R.layout.pickerview_options, null);
        btnSubmit = rootView.findViewById(R.id.pickerview_submit);
        btnSubmit.setOnClickListener(this);
        rootView.findViewById(R.id.pickerview_cancel).setOnClickListener(this);
        wv_option1 = (WheelView) rootView.findViewById(R.id.pickerview_options1);
        wv_option2 = (WheelView) rootView.findViewById(R.id.pickerview_options2);
        wv_option3 = (WheelView) rootView.findViewById(R.id.pickerview_options3);
        wv_option1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // setAdapter resets wheel 2 to item 0 without firing its listener, so wheel 3 is
                // reloaded here with group [newValue][0]. For example, picking index 2 shows
                // mOptions2Items.get(2) and mOptions3Items.get(2).get(0).
                if (linkage && mOptions2Items != null) {
                    wv_option2.setAdapter(new ArrayWheelAdapter(mOptions2Items.get(newValue)));
                    if (mOptions3Items != null) {
                        wv_option3.setAdapter(new ArrayWheelAdapter(mOptions3Items.get(newValue).get(0)));
                    }
                }
            }
        });
        wv_option2.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (linkage && mOptions3Items != null) {
                    // Wheel 3's group depends on two indexes: wheel 1's current item and wheel 2's
                    // new value.
                    wv_option3.setAdapter(new ArrayWheelAdapter(mOptions3Items.get(wv_option1.getCurrentItem()).get(newValue)));
                }
            }
        });
        setContentView(rootView);
    }

    /**
     * 一列
     */
    public void setPicker(ArrayList<String> optionsItems) {
        setPicker(optionsItems, null, null, false);
    }

    /**
     * 两列
     */
    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items, boolean linkage) {
        setPicker(options1Items, options2Items, null, linkage);
    }

    /**
     * 三列；不联动时第二、三列固定显示各自的第一组数据
     */
    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items,
                          ArrayList<ArrayList<ArrayList<String>>> options3Items, boolean linkage) {
        this.linkage = linkage;
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        // setAdapter puts wheel 1 at index 0 without notifying, so the other columns are loaded
        // with group 0 here to match it.
        wv_option1.setAdapter(new ArrayWheelAdapter(options1Items));
        if (options2Items != null) {
            wv_option2.setAdapter(new ArrayWheelAdapter(options2Items.get(0)));
        }
        if (options3Items != null) {
            wv_option3.setAdapter(new ArrayWheelAdapter(options3Items.get(0).get(0)));
        }
        wv_option2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wv_option3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置各列的选中项(联动时依次换数据)
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        // The order matters when the columns are linked. Setting column 1 first swaps in the data
        // for columns 2 and 3, and only then are option2 and option3 picked from it; in the
        // reverse order those picks would be reset to 0.
        wv_option1.setCurrentItem(option1);
        wv_option2.setCurrentItem(option2);
        wv_option3.setCurrentItem(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    public void onClick(View v) {
        // Cancel skips the listener, and both buttons close the popup.
        if (v == btnSubmit && optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(wv_option1.getCurrentItem(), wv_option2.getCurrentItem(),
                    wv_option3.getCurrentItem());
        }
        dismiss();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
