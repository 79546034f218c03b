/*
 * A map OverlayItem that carries a pop-up balloon view showing its URL-decoded title and snippet.
 * The balloon is inflated once, in the constructor. showMapTip animates the map to the point and
 * adds the balloon to the map view, anchored bottom-centre there; tapping the balloon hides it.
 * Both steps rely on the map activity's static instance and mapView being set before use.
 */
package xs2.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.ixtafen.kamobile.CathayMapActivity;
import com.ixtafen.kamobile.R;

import xs2.utils.StringUtils;

public class MapOverLayItem extends OverlayItem {
	private RelativeLayout maptipBaloon;
	private TextView nameTextView;
	private TextView addressTextView;
	private GeoPoint point,mapTipPoint;
	private boolean showBalloon;
	private String balloonLabel;
	private String balloonText;
	
	public MapOverLayItem(GeoPoint point, String title, String snippet,Drawable marker){
		super(point, title, snippet);
		this.point = point;
		// Sets the inherited marker field so this item draws with the given drawable.
		mMarker = marker;
		balloonLabel = StringUtils.decodeURL(title);
		balloonText = StringUtils.decodeURL(snippet);
		// Only this constructor strips HTML markup from the snippet; the other one shows the
		// decoded snippet as it is.
		balloonText = Html.fromHtml(balloonText).toString();
		
		createBaloon();
	}
	
	public MapOverLayItem(GeoPoint point, String title, String snippet){
		super(point, title, snippet);
		this.point = point;
		balloonLabel = StringUtils.decodeURL(title);
		balloonText = StringUtils.decodeURL(snippet);
		
		createBaloon();
	}
	
	private void updateMapTipPoint(GeoPoint point){
		Point pt = new Point();
		CathayMapActivity.mapView.getProjection().toPixels(point, pt); 
		// Round-trips the point through the current projection's pixels, so the anchor is the
		// location of that pixel; it is computed once and then reused.
		mapTipPoint = CathayMapActivity.mapView.getProjection().fromPixels(pt.x, pt.y); 
	}
	
	private void createBaloon(){
		try {					
			LayoutInflater inflater = (LayoutInflater) CathayMapActivity.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			maptipBaloon = (RelativeLayout) inflater.inflate(R.layout.balloon, null);
			RelativeLayout.LayoutParams lytMapTip = new RelativeLayout.LayoutParams(
		    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    lytMapTip.addRule(RelativeLayout.CENTER_VERTICAL);
		    lytMapTip.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    maptipBaloon.setLayoutParams(lytMapTip);
			
			nameTextView = (TextView)maptipBaloon.findViewById(R.id.note_label);
			nameTextView.setText(balloonLabel);
			nameTextView.setTextColor(Color.BLACK);
			addressTextView = (TextView)maptipBaloon.findViewById(R.id.note_text);
			addressTextView.setText(balloonText);
			addressTextView.setTextColor(Color.BLACK);
			
			maptipBaloon.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					showBalloon = false;
					hideBaloon();
				}
			});
		} catch (Exception e) {
			// On failure the error is logged and the balloon views stay unset.
			Log.w("cathaymapacitiviy", "createbaloon", e);
		}
	}
	
	public void showMapTip(boolean isShow) {
		if (mapTipPoint == null) {
			updateMapTipPoint(point);
		}
		// The flag is stored before branching, and the balloon's click handler clears it again
		// when hiding.
		this.showBalloon = isShow;
 
		if (showBalloon) {
			CathayMapActivity.mapView.getController().animateTo(point);
			showBaloon();
		} else
			hideBaloon();
	}
	
	private void showBaloon() {
		if (mapTipPoint == null) {
			updateMapTipPoint(point);
		}
		// Removing the view first keeps repeated shows from adding it twice.
		CathayMapActivity.mapView.removeView(maptipBaloon);
		maptipBaloon.setVisibility(View.VISIBLE);  
		// The layout params pin the balloon's bottom centre to the anchor point.
		CathayMapActivity.mapView.addView(maptipBaloon, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, mapTipPoint, MapView.LayoutParams.BOTTOM_CENTER));
	}

	public void hideBaloon() {
		maptipBaloon.setVisibility(View.GONE); 
	}

	public boolean isShowBalloon() {
		return showBalloon;
	}

	public void setShowBalloon(boolean showBalloon) {
		this.showBalloon = showBalloon;
	}
	
	
}
