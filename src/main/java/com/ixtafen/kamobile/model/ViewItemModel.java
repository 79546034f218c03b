/*
 * Holds one displayable piece of parsed content: a label that may contain HTML, a link url, a
 * style, a size, a color and whether it is text or an image. createInstance flattens a helper
 * element's text into one model, followed by any map items found under it. addStyles applies class
 * and color attributes. createView then builds either an HTML-rendered TextView or a
 * density-scaled ImageView.
 */
package com.ixtafen.kamobile.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.kamobile.MainActivity;
import com.ixtafen.kamobile.R;

import java.util.ArrayList;
import java.util.Hashtable;

import xs2.AppBase;
import xs2.platform.XSImage;
import xs2.utils.StringUtils;

public class ViewItemModel  {
	public static final int VIEW_TYPE_TEXT = 0x00;
	public static final int VIEW_TYPE_IMG = 0x01;
	
	public static final int TEXT_SIZE_MEDIUM = 0x01;
	public static final int TEXT_SIZE_BIG = 0x02;
	public static final int TEXT_SIZE_SMALL = 0x03;
	
	public static final int TEXT_STYLE_NO = 0x05;
	public static final int TEXT_STYLE_BOLD = 0x06;
	public static final int TEXT_STYLE_ITALIC = 0x07;
	public static final int TEXT_STYLE_UNDERLINE = 0x08;
	
	public static final int TEXT_TYPE_REGULAR = 0x0a;
	public static final int TEXT_TYPE_TITLE = 0x0b;
	
	public static final String ITALIC_END = "</i>";
	public static final String ITALIC_BEGIN = "<i>";
	public static final String BOLD_END = "</b>";
	public static final String BOLD_BEGIN = "<b>";
	public static final String UNDERLINE_END = "</u>";
	public static final String UNDERLINE_BEGIN = "<u>";
	public static final int TEXT_COLOR_DEFAULT = Color.BLACK;
	/**
	 * setClickAction drops this prefix plus one separator character, so "open_map:plan.png" leaves
	 * "plan.png".
	 */
	public static final String URL_LINK_MAP = "open_map";
	
	protected String label = "";
	protected String url = "";
	protected int textstyle = TEXT_STYLE_NO;
	protected int textsize = TEXT_SIZE_MEDIUM;
	/**
	 * Zero means unset, and createTextView then uses black.
	 */
	protected int textcolor;
	protected int textType = TEXT_TYPE_REGULAR;
	protected int viewType = VIEW_TYPE_TEXT;
	
	public ViewItemModel() {
		super();
	}
	
	
	/**
	 * "b" sets bold, "i" sets italic and "font" takes its color attribute. The model is put first
	 * in the list only when the gathered text is non-empty, so an element without text returns
	 * just its map items, or an empty list.
	 */
	public static ArrayList<ViewItemModel> createInstance(ViewItemModelHelper element){
		ViewItemModel view = new ViewItemModel();
		if (element.type.equals("b"))
			view.setTextStyle(TEXT_STYLE_BOLD);
		if (element.type.equals("i"))
			view.setTextStyle(TEXT_STYLE_ITALIC);
		if (element.type.equals("font"))
			view.setTextcolor((String) element.attributes.get(ViewItemModelHelper.ENGINE_TAG_COLOR));
		String viewText;
		ArrayList<ViewItemModel> modelArray = new ArrayList<ViewItemModel>();
		viewText = getText(element, modelArray);
		if (!StringUtils.isNullOrEmpty(viewText)){
			modelArray.add(0, view);
		}
		view.setLabel(viewText);
		return modelArray;
	}

	/**
	 * Gathers text depth-first into one plain string without markup, and appends map items to
	 * modelArray in the order found. For children ["Hello ", b["world"]] it returns "Hello world".
	 * Null children add nothing.
	 */
	private static String getText(ViewItemModelHelper element, ArrayList<ViewItemModel> modelArray) {
		String textString = "";
		int length = element.children == null ? 0 : element.children.length;
		StringBuffer textStrBuff = new StringBuffer();
		for (int m = 0; m < length; m++) {
			if (element.children[m] instanceof String)
				textStrBuff.append(element.children[m]);
			else if (element.children[m] instanceof ViewItemModelHelper) {
				 textStrBuff.append(getText((ViewItemModelHelper)element.children[m], modelArray));
			} else if (element.children[m] instanceof MapItemModel){
				modelArray.add((MapItemModel) element.children[m]);
			}
		}
		textString = textStrBuff.toString();
		return textString;
	}

	/**
	 * Splits on single spaces. "title" sets the title type and big size, and "bold" or "b" sets
	 * bold, so "title b" gives all three. Other words are ignored.
	 */
	public void addStyles(String styles) {
		if (styles == null || styles.equals(""))
			return;
		String [ ] styleArray;
		styleArray = styles.split(" ");
		for (int i = 0; i < styleArray.length; i++){
			if (styleArray[i].equals(ViewItemModelHelper.ENGINE_TAG_TITLE)){
				setTextType(TEXT_TYPE_TITLE);
				setTextsize(TEXT_SIZE_BIG);
			} else if (stringMatchArray(styleArray[i], ViewItemModelHelper.ENGINE_TAG_BOLD)){
				setTextstyle(TEXT_STYLE_BOLD);
			}
		}
	}
	
	/**
	 * Reads the class words as the String overload does, then applies any "color" value. A null or
	 * empty table changes nothing.
	 */
	public void addStyles(Hashtable<String, String> hash) {
		if (hash == null || hash.size() == 0)
			return;
		String hashClass = hash.get("class");
		String hashColor = hash.get("color");
		if (hashClass != null) {
			String[] styleArray = hashClass.split(" ");
			for (int i = 0; i < styleArray.length; i++) {
				if (styleArray[i].equals(ViewItemModelHelper.ENGINE_TAG_TITLE)) {
					setTextType(TEXT_TYPE_TITLE);
					setTextsize(TEXT_SIZE_BIG);
				} else if (stringMatchArray(styleArray[i], ViewItemModelHelper.ENGINE_TAG_BOLD)) {
					setTextstyle(TEXT_STYLE_BOLD);
				}
			}
		}
		if (hashColor != null) {
			setTextcolor(hashColor);
		}
	}

	/**
	 * Needs an exact, case-sensitive match, so "Bold" does not count as bold.
	 */
	private boolean stringMatchArray(String text, String[] candidates) {
		if (text == null || candidates == null)
			return false;
		boolean found = false;
		for (int i = 0; i < candidates.length; i++){
			if (candidates[i].compareTo(text) == 0) {
				return true;
			}
		}
		return found;
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getTextStyle() {
		return textstyle;
	}
	public void setTextStyle(int style) {
		textstyle = style;
	}
	public int getTextsize() {
		return textsize;
	}
	public void setTextsize(int textsize) {
		this.textsize = textsize;
	}
	public int getTextcolor() {
		return textcolor;
	}
	/**
	 * Adds a leading "#" when it is absent, so "ff0000" parses as "#ff0000". An unparsable or null
	 * value leaves the current color unchanged.
	 */
	public void setTextcolor(String textcolor) {
		try {
			this.textcolor = Color.parseColor(textcolor.startsWith("#") ? textcolor : "#" + textcolor);
		} catch (Exception e) {}
	}

	public void setTextcolor(int textcolor) {
		this.textcolor = textcolor;
	}

	public int getTextType() {
		return textType;
	}
	public void setTextType(int textType) {
		this.textType = textType;
	}
	public int getTextstyle() {
		return textstyle;
	}
	public void setTextstyle(int textstyle) {
		this.textstyle = textstyle;
	}
	public int getViewType() {
		return viewType;
	}
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	/**
	 * Only VIEW_TYPE_IMG gives an image view, and every other type falls through to text.
	 */
	public View createView(Context ctx) {
		View view;
		switch (viewType) {
		case VIEW_TYPE_IMG:
			view = createImageView(ctx);
			break;
		default:
			view = createTextView(ctx);
			break;
		}
		return view;
	}

	/**
	 * The image is looked up by url. At extra-high density or above it is scaled by 1.5, so 100x40
	 * becomes 150x60. An empty url still returns the view, marked GONE so it takes no space.
	 */
	private ImageView createImageView(Context ctx) {
		ImageView imgView = (ImageView) View.inflate(ctx, R.layout.htjson_imageview_item, null);
		XSImage image = AppBase.getCustomImageReader().getResourceImage(url);
		if (image != null) {
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			Bitmap bitmap = image.getBitmap();
			if (metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
				Matrix matrix = new Matrix();
				matrix.postScale(1.5f, 1.5f);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, false);
			}
			imgView.setImageBitmap(bitmap);
		}
		if (StringUtils.isNullOrEmpty(url)) {
			imgView.setVisibility(View.GONE);
		}
		return imgView;
	}

	private TextView createTextView(Context ctx) {
		TextView tv = (TextView) View.inflate(ctx, R.layout.htjson_textview_item, null);
		// A parsed color of fully transparent black is also zero and so renders black.
		if (textcolor == 0) {
			tv.setTextColor(TEXT_COLOR_DEFAULT);
		} else {
			tv.setTextColor(this.textcolor);
		}
		// This switch has only a default branch, so textsize does not change what is built here.
		switch (textsize) {
		default:
			switch (textstyle) {
			// Both italic and underline styles render with underline tags, and bold wraps the
			// label in bold tags. The label is passed through Html.fromHtml either way, so markup
			// already in it is rendered.
			case TEXT_STYLE_UNDERLINE:
			case TEXT_STYLE_ITALIC:
				tv.setText(Html.fromHtml(UNDERLINE_BEGIN + label + UNDERLINE_END));
				break;
			case TEXT_STYLE_BOLD:
			case TEXT_TYPE_TITLE:
				tv.setText(Html.fromHtml(BOLD_BEGIN + label + BOLD_END));
				break;
			default:
				tv.setText(Html.fromHtml(label));
				break;
			}
			// Map items take the link color, and their lat and lon strings are parsed into doubles
			// only when tapped, before the map screen opens.
			if (this instanceof MapItemModel) {
				tv.setTextColor(tv.getLinkTextColors().getDefaultColor());
				final MapItemModel mapItem = (MapItemModel) this;
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						double lat = Double.parseDouble(mapItem.getLat());
						double lon = Double.parseDouble(mapItem.getLon());
						Bundle args = new Bundle();
						args.putString("name", mapItem.getName());
						args.putDouble("lat", lat);
						args.putDouble("lon", lon);
						args.putString("address", mapItem.getDesc());
						MainActivity.getInstance().callMapActivity(args);
					}
				});
			}
			// Only urls starting with the open_map prefix change the view; others leave it as
			// built.
			if (!StringUtils.isNullOrEmpty(url)) {	
				setClickAction(tv);
			}
			// Lets anchors produced by htmlLinkWrapper inside the label respond to taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			StringUtils.stripUnderlines(tv);
			return tv;
		}
	}

	/**
	 * Underlines the current text and makes a tap open the image slideshow with the url after the
	 * prefix. Returns the same view, or null if given null.
	 */
	private TextView setClickAction(TextView v) {
		if (v == null)
			return null;
		if (this.url.startsWith(URL_LINK_MAP)) {
			final String mapImageUrl = this.url.substring(URL_LINK_MAP.length() + 1);
			StringBuffer newLabel = new StringBuffer(UNDERLINE_BEGIN);
			newLabel.append(v.getText());
			newLabel.append(UNDERLINE_END);
			v.setText(Html.fromHtml(newLabel.toString()));
			v.setClickable(true);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MainActivity.getInstance().callImageSlideShowActivity(mapImageUrl, "", true);
				}
			});
		}
		return v;
	}
	
	
}
