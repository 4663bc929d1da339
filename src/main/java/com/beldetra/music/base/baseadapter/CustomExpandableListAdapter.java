/*
 * Abstract expandable-list adapter that seals the framework's getChildView and getGroupView calls.
 * It forwards them to abstract overloads that also receive a LayoutInflater, built once from the
 * constructor's context.
 */
package com.beldetra.music.base.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

public abstract class CustomExpandableListAdapter<T> extends BaseExpandableListAdapter{
	
	protected Context mContext;
	protected T mApplication;
	private LayoutInflater mLayoutInflater;

	public CustomExpandableListAdapter(Context context) {
		mContext = context;
		// The cast is unchecked because T is erased, so a mismatched application type throws
		// ClassCastException only where mApplication is used as a T.
		mApplication = (T)mContext.getApplicationContext();
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public abstract View getChildView(int groupPosition,
			int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent,LayoutInflater layoutInflater);

	public abstract View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent,LayoutInflater layoutInflater);
	
	/**
	 * Final, so subclasses implement only the overload that takes the shared inflater.
	 */
	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return getChildView(groupPosition,childPosition,isLastChild,convertView,parent,mLayoutInflater);
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return getGroupView(groupPosition,isExpanded,convertView,parent,mLayoutInflater);
	}
}
