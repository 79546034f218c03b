/*
 * Packed 0xAARRGGBB color values, mostly in pairs that form the two ends of a gradient for the
 * header, its separator, custom widgets and the page background.
 */
package com.ixtafen.kamobile.view;

public class ColorConstants {
	// header background
	static public final int HEADER_BG_GRADIENT_COLOR1 = 0xff9b0203;
	static public final int HEADER_BG_GRADIENT_COLOR2 = 0xffcc0000;

	// scrollbar background colors
	static public final int SCROLLBAR_BASECOLOR = 0xffcc0000;

	// header separator line
	static public final int HEADER_SEPARATOR_GRADIENT_COLOR1 = 0xaa000000;
	static public final int HEADER_SEPARATOR_GRADIENT_COLOR2 = 0xffcd0404;

	// customwidget background
	static public final int CUSTOM_WIDGET_BACKGROUND_COLOR1 = 0xffe08484;
	static public final int CUSTOM_WIDGET_BACKGROUND_COLOR2 = 0xffd1e0ec;

	// pagebackground
	static public final int BG_GRADIENT_COLOR1 = 0x38cc0000;
	static public final int BG_GRADIENT_COLOR2 = 0x78cc0000;
}
