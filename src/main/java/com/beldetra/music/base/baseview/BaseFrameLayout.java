/*
 * FrameLayout base whose three constructors all route through baseInit. It stores the context and,
 * when that is non-null, the application context cast to EmoMusicApplication.
 */
package com.beldetra.music.base.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.beldetra.music.EmoMusicApplication;

public class BaseFrameLayout extends FrameLayout {
	protected EmoMusicApplication mApplication;
	protected Context mContext;
	
	public BaseFrameLayout(Context context) {
		super(context);
		baseInit(context);
	}
	
    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(context);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseInit(context);
    }
    
    private void baseInit(Context context){
    	mContext = context;
    	// With a null context mApplication stays null, so subclasses must check it before use.
    	if(mContext != null){
    		mApplication = (EmoMusicApplication)mContext.getApplicationContext();
    	}
    }
    
}
