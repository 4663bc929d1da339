/*
 * Shows the app version prefixed with "V". The screen closes through onBackPressed, either from
 * the back button or from a rightward swipe of more than 20 pixels measured between ACTION_DOWN
 * and ACTION_UP, and plays a fade plus left-to-right exit animation.
 */
package com.beldetra.music.modules.more;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beldetra.music.R;
import com.beldetra.music.base.baseactivity.BaseActivity;
import com.beldetra.music.include.Version;

public class AboutActivity extends BaseActivity
{
    /**
     * X of the last ACTION_DOWN, in pixels, kept until the matching ACTION_UP.
     */
    private float mStartX = 0;
    private final float mDX = 20f;

    @Override
    public void initViews()
    {
        setRootViewPaddingTop(findViewById(R.id.activity_about_layout));

        TextView versionTv = (TextView) findViewById(R.id.activity_about_version);
        versionTv.setText("V" + Version.getVersionName());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_about_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public int getContentViewLayoutId()
    {
        return R.layout.activity_about;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean consumed = false;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                // Only rightward travel counts: down at x=100 and up at x=130 gives 30, which is
                // over 20 and closes; a leftward swipe gives a negative difference and is ignored.
                if (endX - mStartX > mDX)
                    onBackPressed();
                break;
        }
        // Returned as not consumed whether or not the swipe closed the screen.
        return consumed;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs after the finish so the fade and slide-right exit replace the default transition.
        overridePendingTransition(R.anim.alpha, R.anim.slid_left_to_right_exit);
    }
}
