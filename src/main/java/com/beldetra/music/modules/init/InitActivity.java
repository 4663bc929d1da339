/*
 * Shows a launch screen, then after one second routes the user and finishes itself. The first
 * launch sets the "first_app" flag and opens GenreActivity; later launches open MainActivity with
 * extra "flag" 1 when media notification is enabled, or HomeActivity otherwise. Meanwhile the
 * music scan service always starts, and DelMusicService starts only when media notification is
 * off.
 */
package com.beldetra.music.modules.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.beldetra.music.R;
import com.beldetra.music.base.baseactivity.BaseActivity;
import com.beldetra.music.modules.home.HomeActivity;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.modules.more.GenreActivity;
import com.beldetra.music.musictag.ScanningMusicService;
import com.beldetra.music.service.DelMusicService;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.utils.ConfigManager;

public class InitActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //延迟一秒钟执行
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Skips navigation if the activity was already closing during the one-second delay.
        if (isFinishing()) return;
        boolean first = ConfigManager.getInstance(mContext).loadBoolean("first_app");
        Intent intent = new Intent();
        if (!first) {
          // Only this branch writes true, so every later launch takes the else branch.
          ConfigManager.getInstance(mContext).putBoolean("first_app", true);
          intent.putExtra("intentFrom", GenreActivity.INTENT_FROM_INIT);
          intent.setClass(mContext, GenreActivity.class);
        } else {
          if (mApplication.getMediaNotification()) {
            intent.setClass(mContext, MainActivity.class);
            intent.putExtra("flag", 1);
          } else {
            intent.setClass(mContext, HomeActivity.class);
            intent.putExtra("intentFrom", HomeActivity.INTENT_FROM_INIT);
          }
        }
        openActivity(InitActivity.this, intent, android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes the launch screen from the back stack, so Back from the next screen
        // does not return here.
        finish();//注意结束InitActivity
      }

    }, 1000);

    if (!mApplication.getMediaNotification()) {
      Intent delIntent = new Intent(mContext, DelMusicService.class);
      startService(delIntent);
    }

    Intent intent = new Intent(mContext, ScanningMusicService.class);
    startService(intent);
  }

  @Override
  public void initViews() {
    DebugLog.logE("initViews");
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public int getContentViewLayoutId() {
    return R.layout.activity_init;
  }
}
