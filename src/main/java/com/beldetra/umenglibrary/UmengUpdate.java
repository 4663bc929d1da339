/*
 * Checks for a new app version through the Umeng update agent. The listener is registered first
 * and the check started after it. The listener shows a toast only when the caller asked for
 * results, and then only for the no-update and timeout statuses.
 */
package com.beldetra.umenglibrary;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateStatus;

/**
 * 友盟自动更新
 */
public class UmengUpdate {

    /**
     * 检查新版本
     *
     * @param showResult 为 true 时（手动检查）在没有更新或超时时给出提示；自动检查传 false，静默
     */
    public static void updateAPP(final Context context, final boolean showResult) {
        // Set before update() so that the result of this check reaches a listener bound to this
        // call's context and flag.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus) {
                if (!showResult) {
                    return;
                }
                // Any other status gets no toast here.
                if (updateStatus == UpdateStatus.NO) {
                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                } else if (updateStatus == UpdateStatus.TIMEOUT) {
                    Toast.makeText(context, "检查更新超时", Toast.LENGTH_SHORT).show();
                }
            }
        });
        UmengUpdateAgent.update(context);
    }
}
