/*
 * Draws a spinner of eight anti-aliased dots set 45 degrees apart on a circle, shaded from a few
 * precomputed images. The images are built lazily on the first paint after resize has set a
 * positive width. Each paint picks the shade for each dot from the current time and then asks for
 * a 50 ms timer.
 */
package xs2.widgets;

import xs2.CanvasWrapper;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.utils.Debug;
import xs2.utils.UtilityHelper;

public class LoadingWidget extends Widget {
	public static final int COLOR0 = 0xffffff;

	/**
	 * Sine at 45-degree steps, scaled by 1024 (724 is about 1024 times sin 45); only indices 0 to
	 * 7 are read.
	 */
	int[] sint = {
			0,
			724, 1024, 724, 0, -724, -1024, -724, 0
	};
	XSImage[] images = null;

	public LoadingWidget() {
	}

	/**
	 * Builds images[0] as a black alpha mask of a disc and the remaining images as tinted copies.
	 * Each computed quarter cell is written to four mirrored positions.
	 */
	private void initCirclesImages(int radious) {
		// The radius is capped at an eightieth of the smaller screen side and then raised to at
		// least 4, so the floor wins on small screens.
		if (radious > CanvasWrapper.getSizeMin() / 80) radious = CanvasWrapper.getSizeMin() / 80;

		try {
			if (radious < 4) radious = 4;

			int sq1 = (radious - 1) * (radious - 1);
			int sq2 = radious * radious;

			int dsq = sq2 - sq1;
			int res2;
			int side = radious * 2 - 1;
			int[] pixelData = new int[side * side];
			int i, j, res;

			for (i = 0; i < radious; i++) {
				res = i * i;
				for (j = 0; j < radious; j++) {
					res2 = res + j * j;
					if (res2 <= sq1) {
						res2 = 0xff000000;
					} else if (res2 >= sq2) {
						res2 = 0;
					} else {
						// Edge pixels get a linear alpha ramp: radius 4 gives sq1 9 and sq2 16, so
						// a distance squared of 13 yields (16-13)*255/7 = 109.
						res2 = (sq2 - res2) * 0xff / dsq;
						if (res2 < 0) {
							res2 = 0;
						} else if (res2 > 0xff) {
							res2 = 0xff;
						}
						res2 <<= 24;
					}

					pixelData[(radious - j) * side + radious + i - 1] = res2;
					pixelData[(radious - j) * side + radious - i] = res2;
					pixelData[(radious + j - 1) * side + radious + i - 1] = res2;
					pixelData[(radious + j - 1) * side + radious - i] = res2;
				}
			}

			images[0] = XSImage.createRGBImage(pixelData, side, side, true);

			// Later images keep the mask's alpha bytes and replace the colour with a blend of
			// black and white at weight 256*c/length, which is 64, 128 and 192 for four images.
			for (int c = 1; c < images.length; c++) {
				int pixelCount = side * side;

				int color = UtilityHelper.colorBlender256(0, 0xffffff, 256 * c / images.length) & 0xffffff;

				for (i = 0; i < pixelCount; i++) {
					pixelData[i] = (pixelData[i] & ~0xffffff) | color;
				}

				images[c] = XSImage.createRGBImage(pixelData, side, side, true);
			}
		} catch (Throwable t) {
			Debug.debugThrowable("LW.iCI1", t);
		}
	}

	private void initImages() {
		// Radius follows the width: 240 px gives 6 before the caps apply.
		if (images == null && width > 0) {
			images = new XSImage[4];
			initCirclesImages(width / 60 + 2);
		}
	}

	private int sin(int angle, int radius, int offset) {
		// Wraps the index with &7, and >>10 divides by 1024: angle 1 with radius 30 gives
		// 724*30>>10 = 21.
		return sint[angle & 7] * radius >> 10;
	}

	private int cos(int angle, int radius, int offset) {
		// Reading two 45-degree steps ahead turns the sine table into cosine.
		return sin(angle + 2, radius, offset);
	}

	public void paint(XSGraphics graphics) {
		if (width <= 0) return;

		initImages();

		try {
			int sx, sy;
			int sw = images[0].getWidth();

			// The step advances every 50 ms; halving it moves the shades one dot every 100 ms.
			int animationStep = (int) (System.currentTimeMillis() / 50);

			int img;
			for (int i = 0; i < 8; i++) {
				img = (animationStep / 2 + i) & 7;
				if (img < 0 || img >= images.length) continue;
				// Dots sit 1.5 image widths from the centre; sy is subtracted because screen y
				// grows downward.
				sx = cos(i, sw * 3 / 2, sw << 9);
				sy = sin(i, sw * 3 / 2, sw << 9);
				graphics.drawImage(images[(animationStep / 2 + i) & 3],
						x + (width - sw) / 2 + sx,
						y + (height - sw) / 2 - sy, 20
				);
			}


			CanvasWrapper.setTimer(50);
		} catch (Throwable t) {

			Debug.debugThrowable("LW.p", t);
		}
	}

	public void processEvent(Object event, Object param) {
	}

	public void resize(int availableWidth, int availableHeight) {
		width = availableWidth;
		height = availableHeight;
	}
}
