/*
 * Shows the detail of the last stored emotion result. initViews loads an EmoResult saved under
 * "emoresult_key", picks an icon by its rc_main name and lists the matching emotion words. If
 * nothing is stored, the screen closes at once. Otherwise it closes through onBackPressed, either
 * from the off button or from a downward swipe tracked across ACTION_DOWN and ACTION_UP, and each
 * close plays the same fade-and-slide-down exit.
 */
package com.beldetra.music.modules.main;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetra.music.R;
import com.beldetra.music.base.baseactivity.BaseActivity;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.utils.EmotionsUtils;
import com.beldetra.remind.libaray.utils.SerializableObject;

import java.util.List;

public class EmotionDetailActivity extends BaseActivity
{
    public static final String EMOTION = "emotion";

    /**
     * Y of the last ACTION_DOWN, in view pixels; onTouchEvent compares the ACTION_UP position
     * against it.
     */
    private float mStartY = 0;
    /**
     * Minimum downward travel in pixels that counts as a dismiss swipe.
     */
    private final float mDY = 20f;

    @Override
    public void initViews()
    {
        setRootViewPaddingTop(findViewById(R.id.activity_emotion_detail_layout));

        EmoResult emoResult = (EmoResult) SerializableObject.readObject(mContext, "emoresult_key");
        // With no stored result the screen leaves at once, and the return keeps the view setup
        // below from dereferencing null.
        if (emoResult == null)
        {
            onBackPressed();
            return;
        }
        ImageView emoView = (ImageView) findViewById(R.id.activity_emotion_detail_emo);
        Resources res = getResources();
        // The icon is looked up by name, so an rc_main such as "Happy" must match a mipmap named
        // "happy" in this package.
        int emoResId = res.getIdentifier(emoResult.getRc_main().toLowerCase(), "mipmap", getPackageName());
        emoView.setImageResource(emoResId);

        TextView textView = (TextView) findViewById(R.id.activity_emotion_detail_text);
        List<String> emoTexts = EmotionsUtils.getEmotions7ByEmoKey(mContext, emoResult.getRc_main());
        // List.toString renders the words in bracket form, e.g. "[calm, quiet]".
        textView.setText(emoTexts.toString());
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.activity_emotion_detail_off:
                onBackPressed();
                break;
        }
    }

    @Override
    public int getContentViewLayoutId()
    {
        return R.layout.activity_emotion_detail;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean consumed = false;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                float endY = event.getY();
                // Only a finger that ends more than 20 pixels lower than it started closes the
                // screen; down at 300 and up at 330 gives 30 and closes, up at 310 does not.
                if (endY - mStartY > mDY)
                    onBackPressed();
                break;
        }
        // Always reports the event as not consumed, even when the swipe closed the screen.
        return consumed;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Placed right after super.onBackPressed so this exit uses a fade plus a slide toward the
        // bottom instead of the default animation.
        overridePendingTransition(R.anim.alpha, R.anim.slid_bottom);
    }
}
