/*
 * Extends Gallery so that each single tap, after the superclass handles it, also replays the same
 * event through onDown and returns the superclass's result.
 */
package com.cylazo.dionote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MemoListGallery 
extends Gallery 
{
	public MemoListGallery(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		boolean result = super.onSingleTapUp(e);
		onDown(e);	
		return result;
	}

}
