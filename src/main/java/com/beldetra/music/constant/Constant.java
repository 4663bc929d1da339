/*
 * Holds a single public string constant, IS_WIDGET.
 */
package com.beldetra.music.constant;

public class Constant {
	
	public static final String IS_WIDGET = "is_widget";

}
