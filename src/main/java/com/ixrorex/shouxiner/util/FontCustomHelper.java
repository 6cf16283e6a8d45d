/*
 * Holds one Typeface loaded from a font file in assets, inside a singleton that the nested holder
 * class creates on the first getInstance call. getTypeface loads the font on first use, and
 * setTypeface can replace it.
 */
package com.ixrorex.shouxiner.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontCustomHelper {
	
	private Typeface typeface;
	
	private static final String FONT_URL="fonts/icomoon.ttf";
	
	
	private static class Holder{
		private static FontCustomHelper helper=new FontCustomHelper();
	}
	
	public static FontCustomHelper getInstance(){
		return Holder.helper;
	}
	
	public  void init(Context context){
		typeface=Typeface.createFromAsset(context.getAssets(), FONT_URL);
	}
	
	public Typeface getTypeface(Context context){
		if(typeface==null){
			init( context);
		}
		return  typeface;
	}
	
	public void setTypeface(Typeface typeface){
		this.typeface=typeface;
	}
}
