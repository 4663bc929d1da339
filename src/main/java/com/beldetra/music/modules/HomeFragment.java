/*
 * Shows the latest emotion result as a portrait image, a description and an update time. When the
 * view is created, it loads the result saved under "emoresult_key". While started, it stays
 * registered with the application, which pushes each new result through updateView.
 */
package com.beldetra.music.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetra.music.EmoMusicWearApplication;
import com.beldetra.music.R;
import com.beldetra.music.base.BaseFragment;
import com.beldetra.music.base.util.BitmapUtil;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.handlerui.HandlerPostUI;
import com.beldetra.remind.libaray.utils.DateUtils;
import com.beldetra.remind.libaray.utils.EmotionsUtils;
import com.beldetra.remind.libaray.utils.SerializableObject;

public class HomeFragment extends BaseFragment implements EmoMusicWearApplication.EmoUpdateViewListener{
    public static final String EMO_RESULT = "emoResult";

    private ImageView mPortraitView;
    private TextView mDescriptionView;
    private TextView mLatestTimeView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_widget_home, container, false);
		
		mPortraitView = (ImageView)view.findViewById(R.id.fragment_widget_home_emo_portrait);
		mDescriptionView = (TextView)view.findViewById(R.id.fragment_widget_home_emo_description);
		mLatestTimeView = (TextView)view.findViewById(R.id.fragment_widget_home_emo_latest_time);
		
		// This is the same key MainActivity reads to decide whether this page is placed in the
		// pager at all.
		EmoResult emoResult = (EmoResult) SerializableObject.readObject(mContext,"emoresult_key");
		if(emoResult != null)
			setValue(emoResult);
		
		return view;
	}
	
	@Override
    public void onStart() {

        super.onStart();
        // Registered in onStart and removed in onStop, so results sent while stopped are not shown
        // unless the view is created again and rereads the saved result.
        mApplication.registerUpdateViewListener(getClass(), this);
    }

    @Override
    public void onStop() {

        super.onStop();
        mApplication.unRegisterUpdateViewListener(getClass());
    }
    @Override
    public void updateView(final EmoResult emoResult) {

        // updateViewEmoResultSucceed calls this on whatever thread it runs on, and setValue
        // touches views, so the work is handed to HandlerPostUI.
        HandlerPostUI.getHandlerPostUI(new Runnable() {

            @Override
            public void run() {
                setValue(emoResult);
            }
        });
    }
    
    private void setValue(EmoResult emoResult){
    	// Skips the update once the fragment has no activity, since assets, strings and the
    	// emotion text all need it.
    	if(getActivity() != null){
            String emoKey = emoResult.getRc_main();
        	// The asset name is the lower-cased main emotion key plus ".png", so a key "ABC" loads
        	// abc.png; rc_main must not be null.
        	mPortraitView.setImageBitmap(BitmapUtil.getBitmapFromAssets(getActivity(), emoKey.toLowerCase() + ".png"));
            mDescriptionView.setText(EmotionsUtils.getEmotions7ByEmoKey(getActivity(), emoKey).toString());

        	// Reparses the server timestamp from yyyyMMddHHmmss and keeps only month, day, hour
        	// and minute for display.
        	String updateTime = DateUtils.dateFormat(emoResult.getServertime(), "yyyyMMddHHmmss", "MM/dd HH:mm");
        	mLatestTimeView.setText(getString(R.string.fragment_widget_home_emo_latest_update, updateTime));
    	}
    }
	
}
