/*
 * Setup hooks for screens; BaseActivity implements them, and its onCreate calls getContentView,
 * initViews and registerListener in that order.
 */
package com.beldetra.music.base.baseactivity;

import android.view.View;

public interface IBaseView {

    /**
     * 为根布局设置合适的高度
     */
    void setRootViewPaddingTop(View rootview);

    /**
     * 注册事件监听
     */
    void registerListener();

    /**
     * 初始化控件
     */
    void initViews();

    /**
     * 获取页面显示contentView
     */
    View getContentView();

    /**
     * 点击事件
     */
    void onClick(View v);

}
