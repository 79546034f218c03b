package com.ixtafen.kamobile;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import xs2.AppBase;
import xs2.platform.XSImage;

/**
 * Image slideshow for image resources
 * The slideshow could be Engine image or external Media image
 *
 */
public class ImageSlideShowActivity extends Activity implements
		ViewTreeObserver.OnGlobalLayoutListener {

	private ImageView image;

	private TextView description;

	private String imageUrl;
	
	private String imageDescription;

	/**
	 * The drawable
	 */
	private Drawable drawable;

	public static final String IMAGE_PARAM = "image";

	public static final String DESCRIPTION_PARAM = "description";

	public static final String ENGINE_IMAGE_PARAM = "engineImage";

	public static final int SINGLE_IMAGE = 0;

	public static final int MULTIPLE_IMAGES = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		imageUrl = b.getString(IMAGE_PARAM);
		imageDescription = b.getString(DESCRIPTION_PARAM);
		setContentView(R.layout.media_presentation_layout);
		image = (ImageView) findViewById(R.id.image_presentation);
		description = (TextView) findViewById(R.id.image_descritpion);

		description.setText(imageDescription);	
		// When true, imageUrl names an engine resource read through the image reader; when false,
		// it is a file path.
		boolean engineImage = b.getBoolean(ENGINE_IMAGE_PARAM);

		if (engineImage) {
			XSImage resourceImage = AppBase.getCustomImageReader()
			.getResourceImage(imageUrl);

			if (image != null && resourceImage != null) {
				image.setImageBitmap(resourceImage.getBitmap());
			}
		} else {
			image.setImageDrawable(BitmapDrawable.createFromPath(imageUrl));
		}

		if (image == null) {
			finish();
		}

		image.getViewTreeObserver().addOnGlobalLayoutListener(this);
		System.gc();
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {

		// Any key release closes the slideshow, and onKeyDown consumes presses so only the release
		// acts.
		finish();
		System.gc();
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the screen closes the slideshow.
		finish();
		System.gc();
		return true;
	}

	@Override
	public void onGlobalLayout() {

		// An image wider than tall locks the screen to landscape, e.g. 800x600; a square or taller
		// image locks it to portrait. This runs on every layout pass of the image; with no image
		// the orientation is left alone.
		if (image.getDrawable() == null) {
			return;
		}
		if (image.getDrawable().getIntrinsicWidth() > image.getDrawable()
				.getIntrinsicHeight()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		System.gc();
	}

}
