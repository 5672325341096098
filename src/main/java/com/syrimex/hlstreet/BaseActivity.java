/*
 * Gives the app's screens a shared lifecycle. onCreate picks the enter animation before calling
 * super, records the concrete class in BaseApplication.classList and caches the screen size. It
 * then inflates the layout, binds views, hands over the extras and calls initView. onDestroy
 * undoes the binding, the EventBus registration and the classList entry. Subclasses steer the base
 * class through overridable hooks for the layout, extras, EventBus, transitions and logging. They
 * also get helpers for starting screens, delayed finishing on mHandler, messages, the soft
 * keyboard and the version name.
 */
package com.syrimex.hlstreet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Activity 基类
 * onCreate 顺序：布局 → ButterKnife 绑定 → getBundleExtras（有 extras 时）→ EventBus 注册 → initView
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 界面切换动画
     */
    public enum TransitionMode {
        LEFT, FADE
    }

    /**
     * Computed per instance from the runtime class, so each subclass logs under its own simple
     * name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    /**
     * Created in onCreate, so the delayed helpers that post to it must not run before onCreate.
     */
    protected Handler mHandler;
    protected int mScreenWidth;
    protected int mScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the enter animation applies to this launch. A subclass
        // that returns true here must also override the mode, because the default mode is null and
        // switching on a null enum throws NullPointerException.
        if (toggleOverridePendingTransition()) {
            switch (getOverridePendingTransitionMode()) {
                case LEFT:
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    break;
                case FADE:
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
            }
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        mHandler = new Handler();
        // BaseApplication 通过 classList 判断哪些界面还活着
        BaseApplication.classList.add(getClass());

        // Pixel size of the whole display as reported by resources, cached once per creation; it
        // is not refreshed on later configuration changes within the same instance.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;

        // The layout must be inflated before ButterKnife.bind, which looks views up in it.
        setContentView(getContentViewLayoutID());
        ButterKnife.bind(this);

        // getBundleExtras is only called when extras exist, so subclasses can read the bundle
        // without a null check, and it always runs before initView.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            getBundleExtras(extras);
        }
        // isBindEventBusHere is asked again in onDestroy, so it must return the same value both
        // times or registration and unregistration will not match.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        // Removes by class, so it pairs with the add in onCreate for the same subclass.
        BaseApplication.classList.remove(getClass());
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish. LEFT switches to the right_in/right_out
        // pair so the slide reverses the enter, while FADE reuses the enter pair.
        super.finish();
        if (toggleOverridePendingTransition()) {
            switch (getOverridePendingTransitionMode()) {
                case LEFT:
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    break;
                case FADE:
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 标题栏返回键
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through finish, so it gets the same exit animation as a
            // normal close.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 布局 id
     */
    protected abstract int getContentViewLayoutID();

    /**
     * 初始化界面（已绑定 View、已取得 extras）
     */
    protected abstract void initView();

    /**
     * Intent 中的数据，只在有 extras 时于 initView 之前调用
     */
    protected void getBundleExtras(Bundle extras) {
    }

    /**
     * 是否注册 EventBus
     */
    protected boolean isBindEventBusHere() {
        return false;
    }

    /**
     * 是否使用切换动画
     */
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    /**
     * 切换动画方式
     */
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    /**
     * 是否输出日志
     */
    protected boolean getDeLog() {
        // Logging is on by default; the subclasses shown here return false to silence toLogI and
        // toLogE.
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

    protected void readyGo(Class<?> clazz) {
        // A null bundle means the intent carries no extras.
        readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoThenKill(Class<?> clazz) {
        // Starts the next screen first, then closes this one, so the new activity is already
        // queued when this one finishes.
        readyGo(clazz);
        finish();
    }

    /**
     * 延时 delay 毫秒后打开 clazz 并关闭当前界面
     */
    protected void readyGoThenKill(Class<?> clazz, long delay) {
        readyGoThenKill(clazz, null, delay);
    }

    protected void readyGoThenKill(final Class<?> clazz, final Bundle bundle, long delay) {
        // After delay milliseconds on the main thread, starts clazz with the optional bundle and
        // finishes this screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readyGo(clazz, bundle);
                finish();
            }
        }, delay);
    }

    /**
     * 在 view 上显示 Snackbar
     */
    protected void showToast(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    protected void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    /**
     * 提示显示完（Snackbar 短时长）后关闭界面
     */
    protected void timeFinish() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    protected void hideSoftKeyboard() {
        // With no focused view there is no window token to use, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 为取得焦点的输入框弹出键盘（调用方可能随后才 requestFocus，所以放到下一轮执行）
     */
    protected void showSoftKeyboard() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * 让 view 取得焦点（把焦点从输入框移开）
     */
    protected void setViewFocusable(View view) {
        // setFocusableInTouchMode is needed as well, or requestFocus fails in touch mode and the
        // input keeps focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    protected String getVersionName(Context context) {
        try {
            // Falls back to an empty string when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
