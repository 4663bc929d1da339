/*
 * Base for the app's AppCompat screens. onCreate sets up the window, the shared fields, a network
 * helper and the debug tag. It then inflates the layout from the subclass's getContentViewLayoutId
 * and calls initViews and registerListener in that order. onResume and onPause report page start
 * and end to Umeng analytics under a page name that subclasses may set.
 */
package com.beldetra.music.base.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.android.support.http.networkutils.activity.networkhelper.INetworkActivityHelper;
import com.android.support.http.networkutils.activity.networkhelper.NetworkActivityHelper;
import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.base.util.DisplayUtil;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements IBaseView {
    protected Context mContext;
    protected EmoMusicApplication mApplication;
    protected INetworkActivityHelper mNetworkHelper = null;
    /**
     * The saved instance state as passed to onCreate; null on a fresh start.
     */
    protected Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TAG", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // setWindow is public and can be overridden. Its flags let content draw under the status
        // bar, which setRootViewPaddingTop compensates for.
        setWindow();
        mBundle = savedInstanceState;
        mContext = this;
        mApplication = (EmoMusicApplication) mContext.getApplicationContext();
        mNetworkHelper = new NetworkActivityHelper(mContext);
        DebugLog.setTag(mContext.getClass().toString());
        // The content view must be set before initViews so that subclasses can look up their views
        // there.
        setContentView(getContentView());
        initViews();
        registerListener();
    }

    public void setWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void setRootViewPaddingTop(View view) {
        if (view != null) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(this);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
        } else {
            throw new NullPointerException("The rootview is null.");
        }
    }

    @Override
    public void registerListener() {
    }

    @Override
    public View getContentView() {
        // Inflated without a parent, so the layout's root layout_ parameters are not applied when
        // setContentView adds it.
        return getLayoutInflater().inflate(getContentViewLayoutId(), null);
    }

    public abstract int getContentViewLayoutId();

    @Override
    public abstract void initViews();

    /**
     * 打开一个新的页面，并设置切换动画效果
     */
    public void openActivity(Activity activity, Intent intent, int enter, int exit) {
        activity.startActivity(intent);
        // 栈开启新页面切换动画
        activity.overridePendingTransition(enter, exit);
    }

    /**
     * 打开一个新的页面，不关闭自己，并且可以接受新的页面返回数据，并设置切换动画效果
     */
    public void openActivityForResult(Activity activity, Intent intent, int requestCode, int enter, int exit) {
        activity.startActivityForResult(intent, requestCode);
        // 栈开启新页面切换动画
        activity.overridePendingTransition(enter, exit);
    }

    //友盟统计当前页面名称。
    private String mUmengPageName;

    public void setUmengPageName(String pageName) {
        mUmengPageName = pageName;
    }

    private String getUmengPageName() {
        // Falls back to the class's toString, of the form "class" plus the full class name.
        return mUmengPageName == null ? this.getClass().toString() : mUmengPageName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start is paired with onPageEnd in onPause. Both use the same name, so changing it
        // between resume and pause splits one visit into two names.
        MobclickAgent.onPageStart(getUmengPageName());//友盟统计 单页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getUmengPageName());
        MobclickAgent.onPause(this);
    }
}
