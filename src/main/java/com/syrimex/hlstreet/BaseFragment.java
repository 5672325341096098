/*
 * Applies BaseActivity's hook pattern to fragments, split across the fragment lifecycle. Arguments
 * and EventBus registration happen once in onCreate. Inflation, ButterKnife binding and initView
 * repeat each time the view is rebuilt. Binding is undone in onDestroyView and EventBus in
 * onDestroy, so view bindings live as long as the view and the subscription as long as the
 * fragment.
 */
package com.syrimex.hlstreet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

/**
 * Fragment 基类
 * onCreate：getMessage（有 arguments 时）→ EventBus 注册；onViewCreated：ButterKnife 绑定 → initView
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected Handler mHandler;
    protected int mScreenWidth;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is the host activity, set on attach; it is null before onAttach runs.
        mContext = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // Resources are available here because onCreate follows onAttach.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Called only when arguments were set, so overrides need no null check; it runs before
            // the view and initView exist.
            getMessage(bundle);
        }
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getContentViewLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds against the inflated view, since the fragment itself is not a view.
        ButterKnife.bind(this, view);
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 布局 id
     */
    protected abstract int getContentViewLayoutID();

    /**
     * 初始化界面（已绑定 View、已取得 arguments）
     */
    protected abstract void initView();

    /**
     * arguments 中的数据，只在有 arguments 时于 initView 之前调用
     */
    protected void getMessage(Bundle bundle) {
    }

    /**
     * 是否注册 EventBus
     */
    protected boolean isBindEventBusHere() {
        return false;
    }

    /**
     * 是否输出日志
     */
    protected boolean getDeLog() {
        return true;
    }

    protected void toLogI(String msg) {
        if (getDeLog()) {
            Log.i(getClass().getSimpleName(), msg);
        }
    }

    protected void toLogE(String msg) {
        if (getDeLog()) {
            Log.e(getClass().getSimpleName(), msg);
        }
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        // The host activity is the starting context for the new screen.
        Intent intent = new Intent(getActivity(), clazz);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 在 view 上显示 Snackbar
     */
    protected void showToast(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }
}
