/*
 * Fragment-capable base activity built on BaseNetworkFragmentActivity. It adds AppCompat support
 * through its own AppCompatDelegate rather than by inheritance, sets up shared fields and a
 * network helper, and reports page start and end to Umeng in onResume and onPause.
 */
package com.beldetra.music.base.baseactivity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.android.support.http.networkutils.activity.BaseNetworkFragmentActivity;
import com.android.support.http.networkutils.activity.networkhelper.INetworkActivityHelper;
import com.android.support.http.networkutils.activity.networkhelper.NetworkActivityHelper;
import com.beldetra.music.EmoMusicApplication;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 带网络请求，会自动管理网络请求（监听请求的状态，取消请求等）
 */

public class BaseFragmentActivity extends BaseNetworkFragmentActivity {


    protected EmoMusicApplication mApplication;
    protected Bundle mBundle;
    protected Context mContext;

    public INetworkActivityHelper mNetworkHelper = null;
    private AppCompatDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate is created with no callback, and installViewFactory runs before
        // super.onCreate because AppCompat can only install its view factory before any view is
        // inflated.
        mDelegate = AppCompatDelegate.create(this, null);
        mDelegate.installViewFactory();
        mDelegate.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        mBundle = savedInstanceState;
        getWindow().setFormat(PixelFormat.RGBA_8888);
        mContext = this;
        mApplication = (EmoMusicApplication) mContext.getApplicationContext();
        DebugLog.setTag(mContext.getClass().toString());
        mNetworkHelper = new NetworkActivityHelper(mContext);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The delegate is told after creation finishes, mirroring its onCreate call above.
        mDelegate.onPostCreate(savedInstanceState);
    }

    /**
     * Empty default so subclasses can override it and act as click targets.
     */
    public void onClick(View v) {
    }

    //友盟统计当前页面名称。
    private String mUmengPageName;

    public void setUmengPageName(String pageName) {
        mUmengPageName = pageName;
    }

    private String getUmengPageName() {
        return mUmengPageName == null ? this.getClass().toString() : mUmengPageName;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getUmengPageName()); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getUmengPageName());
        MobclickAgent.onPause(this);
    }

    public AppCompatDelegate getAppCompatDelegate() {
        return mDelegate;
    }

    public void setSupportActionBarCustomView(View view) {
        // Uses the delegate's action bar rather than the activity's, and stretches the custom view
        // to fill it in both directions.
        getAppCompatDelegate().getSupportActionBar().setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }
}
