/*
 * Keeps the pins in a list that ItemizedOverlay reads through size and createItem, and turns a
 * pin's balloon on or off when that pin is tapped.
 */
package xs2.custom;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;

/**
 * The map's pins; a tap on a pin shows or hides its balloon.
 */
public class MapOverlay extends ItemizedOverlay<MapOverLayItem> {
	private final ArrayList<MapOverLayItem> items = new ArrayList<MapOverLayItem>();

	public MapOverlay(Drawable marker) {
		super(boundCenterBottom(marker));
	}

	public void addItem(MapOverLayItem item) {
		items.add(item);
		// populate makes the overlay read its items again through size and createItem; without it
		// a newly added pin is neither drawn nor tappable.
		populate();
	}

	public void showAllMaptips() {
		for (MapOverLayItem item : items) {
			item.showMapTip(true);
		}
	}

	@Override
	protected MapOverLayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		MapOverLayItem item = items.get(index);
		item.showMapTip(!item.isShowBalloon());
		// Returning true marks the tap as handled.
		return true;
	}
}
