/*
 * Replaces the share action view's overflow drawable with the white share icon after the
 * superclass builds the view.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.ShareActionProvider;

import com.dorrinix.ppmobile.R;

import java.lang.reflect.InvocationTargetException;

/** Sets the share action's overflow button drawable through reflection. */
public class ThemedShareActionProvider extends ShareActionProvider {
	public final Context mContext;
	
	public ThemedShareActionProvider(final Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public View onCreateActionView() {
		View option = super.onCreateActionView();
		
		Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_action_share_white);
		
		Class viewClass = option.getClass();  
		  
		try {  
			// The setter is looked up by name on the view's runtime class. If it is missing,
			// inaccessible or throws, only a stack trace is printed and the view is returned with
			// its default drawable.
			viewClass.getMethod("setExpandActivityOverflowButtonDrawable",Drawable.class).invoke(option, icon);  
		} catch (NoSuchMethodException e) {  
			e.printStackTrace();  
		} catch (InvocationTargetException e) {  
			e.printStackTrace();  
		} catch (IllegalAccessException e) {  
			e.printStackTrace();  
		}
		return option;
	}
}
