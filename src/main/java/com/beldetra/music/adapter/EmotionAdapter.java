/*
 * Feeds a list of emotion choices from the string array select_emotions. Each entry is split at a
 * full-width comma. The first part, lowercased with "_selector" added, is looked up by name as a
 * drawable in the app package and becomes the icon; the second part becomes the label. A
 * convertView that is passed in is reused.
 */
package com.beldetra.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetra.music.R;
import com.beldetra.music.base.baseadapter.CustomAdapter;

public class EmotionAdapter extends CustomAdapter {
	
	private String[] mEmotions = null;
	
	public EmotionAdapter(Context context) {
		super(context);
		mEmotions = context.getResources().getStringArray(R.array.select_emotions);
	}

	@Override
	public int getCount() {
		return mEmotions.length;
	}

	@Override
	public Object getItem(int position) {
		return mEmotions[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.home_emotion_item, null);
		}
		// Each entry needs at least one full-width comma, or aEmotions[1] throws
		// ArrayIndexOutOfBoundsException. getIdentifier returns 0 when no drawable has the built
		// name.
		String[] aEmotions = mEmotions[position].split("，");
		ImageView imageView = (ImageView) convertView.findViewById(R.id.home_emotion_icon);
		imageView.setImageResource(mContext.getResources().getIdentifier(aEmotions[0].toLowerCase() + "_selector", "drawable", mContext.getPackageName()));
		TextView textView = (TextView) convertView.findViewById(R.id.home_emotion_text);
		textView.setText(aEmotions[1]);
		return convertView;
	}

}
