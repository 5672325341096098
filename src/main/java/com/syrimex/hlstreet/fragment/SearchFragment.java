/*
 * Shows a grid of category icons and opens ResultActivity for the tapped one, passing its code as
 * gc_id. initView picks the column count from mScreenWidth, pairs search_icons and search_code by
 * index into SearchIconModel items, and sizes each icon as a square one column wide.
 */
package com.syrimex.hlstreet.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;

import com.syrimex.hlstreet.BaseFragment;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.ResultActivity;
import com.syrimex.hlstreet.model.SearchIconModel;
import com.syrimex.hlstreet_library.loadview.RVAdapter;
import com.syrimex.hlstreet_library.loadview.RecyclerHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {
    @Bind(R.id.search_recyclerview)
    RecyclerView mRecyclerView;

    /**
     * Starts at 2, but initView always overwrites it with 3, 4 or 5 before the grid is built.
     */
    private int columnCount = 2;
    private int[] search_icons = {R.mipmap.search_icon1,
            R.mipmap.search_icon2,
            R.mipmap.search_icon3,
            R.mipmap.search_icon4,
            R.mipmap.search_icon5,
            R.mipmap.search_icon6,
            R.mipmap.search_icon7,
            R.mipmap.search_icon8,
            R.mipmap.search_icon9,
            R.mipmap.search_icon10,
            R.mipmap.search_icon11,
            R.mipmap.search_icon12,
            R.mipmap.search_icon13,
            R.mipmap.search_icon15,
            R.mipmap.search_icon14,
            R.mipmap.search_icon16,
            R.mipmap.search_icon17,
    };

    /**
     * Read with the same index as search_icons, so it must be at least as long as that array; both
     * hold 17 entries. Index 12 pairs search_icon13 with 16, index 13 pairs search_icon15 with 13,
     * and the last icon gets -1.
     */
    private int[] search_code = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 16, 13, 14, 15, -1};

    /**
     * get instance
     *
     * @return SearchFragment
     */
    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void getMessage(Bundle bundle) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_search;
    }

    @Override
    public boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void initView() {
        // Widths below 1196 get 3 columns and 1196–1999 get 4. 2000 or more fall to the else
        // branch and get 5.
        if (mScreenWidth < 1196) {
            columnCount = 3;
        } else if (mScreenWidth >= 1196 && mScreenWidth < 2000) {
            columnCount = 4;
        } else {
            columnCount = 5;
        }
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL));
        List<SearchIconModel> dataList = new ArrayList<>();
        for (int i = 0; i < search_icons.length; i++) {
            dataList.add(new SearchIconModel(search_icons[i], search_code[i]));
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Cells are square at width/columnCount, so the grid can keep a fixed size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(new RVAdapter<SearchIconModel>(mContext, dataList, R.layout.fragment_search_item) {
            @Override
            public void convert(RecyclerHolder holder, final SearchIconModel model, int position) {
                ImageView iv = holder.getView(R.id.searchfragment_item_iv);
                iv.setImageResource(model.getIcon());
                // Integer division sets each side: 1080 px over 3 columns gives 360 px, and 1200
                // over 4 gives 300. Any remainder is left unused.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mScreenWidth / columnCount, mScreenWidth / columnCount);
                iv.setLayoutParams(params);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // ResultActivity receives the code paired with this icon at the same
                        // index.
                        bundle.putInt("gc_id", model.getCode());
                        readyGo(ResultActivity.class, bundle);
                    }
                });
            }
        });
    }
}
