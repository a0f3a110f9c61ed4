/*
 * Static helpers that apply the user's stored font size and font family to a TextView. setFont
 * reads the general keys. setFontList and setFontListMinusABit read the list keys, and
 * setFontListMinusABit makes the size 4 smaller. A size that is empty or "Default" leaves the
 * view's size unchanged. Any other size must parse as an integer, or Integer.parseInt throws. The
 * family is matched exactly against four fixed names, and any other name leaves the typeface
 * unchanged.
 */
package com.ir;

import android.graphics.Typeface;
import android.widget.TextView;

import com.selnerix.PreferencesHelper;

public class PrefDynamic {

	public static void setFont(TextView tv, PreferencesHelper mPreferencesHelper) {	
		// The empty-string fallback means a key that was never stored skips the size step.
		String fontSize = mPreferencesHelper.get(R.string.font_size_key, "");
		if(fontSize != null  && !fontSize.trim().equals("") && !fontSize.trim().equals("Default")){
			// setTextSize(float) takes scaled-pixel units, so a stored "18" gives 18sp.
			tv.setTextSize(Integer.parseInt(fontSize));
		}
		
		String fontFamily = mPreferencesHelper.get(R.string.font_family_key, "");
		if(fontFamily != null  && !fontFamily.trim().equals("")){
			Typeface tf = null;
			// For the family, "Default" sets Typeface.DEFAULT explicitly, whereas for the size
			// "Default" leaves the view alone. The family names are compared without trimming.
			if(fontFamily.equals("Default")) tf = Typeface.DEFAULT;
			else if(fontFamily.equals("Monospace")) tf = Typeface.MONOSPACE;
			else if(fontFamily.equals("Sans Serif")) tf = Typeface.SANS_SERIF;
			else if(fontFamily.equals("Serif")) tf = Typeface.SERIF;
			if(tf != null) tv.setTypeface(tf);
		}
	}
	
	public static void setFontList(TextView tv, PreferencesHelper mPreferencesHelper) {
	
		String fontSize = mPreferencesHelper.get(R.string.font_size_key_list, "");
		if(fontSize != null  && !fontSize.trim().equals("") && !fontSize.trim().equals("Default")){		
			tv.setTextSize(Integer.parseInt(fontSize));		
		}
		
		String fontFamily = mPreferencesHelper.get(R.string.font_family_key_list, "");
		if(fontFamily != null  && !fontFamily.trim().equals("")){
			Typeface tf = null;
			if(fontFamily.equals("Default")) tf = Typeface.DEFAULT;
			else if(fontFamily.equals("Monospace")) tf = Typeface.MONOSPACE;
			else if(fontFamily.equals("Sans Serif")) tf = Typeface.SANS_SERIF;
			else if(fontFamily.equals("Serif")) tf = Typeface.SERIF;
			if(tf != null) tv.setTypeface(tf);
		}
	}
	
	public static void setFontListMinusABit(TextView tv, PreferencesHelper mPreferencesHelper) {
	
		String fontSize = mPreferencesHelper.get(R.string.font_size_key_list, "");
		if(fontSize != null  && !fontSize.trim().equals("") && !fontSize.trim().equals("Default")){		
			// A stored "18" becomes 14sp here. Values below 4 would give a size of zero or less.
			tv.setTextSize(Integer.parseInt(fontSize) - 4);
		}
		
		String fontFamily = mPreferencesHelper.get(R.string.font_family_key_list, "");
		if(fontFamily != null  && !fontFamily.trim().equals("")){
			Typeface tf = null;
			if(fontFamily.equals("Default")) tf = Typeface.DEFAULT;
			else if(fontFamily.equals("Monospace")) tf = Typeface.MONOSPACE;
			else if(fontFamily.equals("Sans Serif")) tf = Typeface.SANS_SERIF;
			else if(fontFamily.equals("Serif")) tf = Typeface.SERIF;
			if(tf != null) tv.setTypeface(tf);
		}
	}
}
