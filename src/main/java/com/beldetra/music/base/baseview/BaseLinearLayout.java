/*
 * Abstract LinearLayout base whose two constructors both store the context and, when it is
 * non-null, the application context cast to EmoMusicApplication for subclasses.
 */
package com.beldetra.music.base.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.beldetra.music.EmoMusicApplication;

public abstract class BaseLinearLayout extends LinearLayout{
	protected EmoMusicApplication mApplication;
	protected Context mContext;
	
	public BaseLinearLayout(Context context) {
		super(context);
		baseInit(context);
	}
	
    public BaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(context);
    }
    
    private void baseInit(Context context){
    	mContext = context;
    	// Leaves mApplication null for a null context.
    	if(mContext != null){
    		mApplication = (EmoMusicApplication)mContext.getApplicationContext();
    	}
    }
}
