/*
 * Marks one place on an AMap map and centres on it at zoom 16. onCreate inflates the layout, hands
 * the MapView its saved state, then reads the point from the extras and places the marker; the
 * other lifecycle methods pass each step on to the MapView.
 */
package com.torverix.community.business.other;

import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.BaseTitleBarActivity;

/**
 * 地图显示：在高德地图上标出传入的位置。
 * The point comes as the doubles "latitude" and "longtitude" (so spelt by every sender). The
 * MapView is told of each lifecycle step, as the AMap SDK requires.
 */
public class MyMapDisplayActivity extends BaseTitleBarActivity {

	/** 地图缩放级别 */
	private static final float MAP_ZOOM = 16f;

	@ViewInject(R.id.map_display_view)
	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_display);
		ViewUtils.inject(this);
		// This is called before showLocation uses the map.
		mapView.onCreate(savedInstanceState);
		setAppTitle();
		showLocation();
	}

	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(R.string.map_display_title);
	}

	/**
	 * 移动地图到该点并加上标记
	 */
	private void showLocation() {
		Bundle bundle = getIntent().getExtras();
		// Without extras the map opens at its default view with no marker.
		if (bundle == null) {
			return;
		}
		// A missing extra reads as 0.0, so the marker would sit at latitude 0, longitude 0.
		double latitude = bundle.getDouble("latitude");
		double longitude = bundle.getDouble("longtitude");
		// LatLng takes latitude first, the reverse of MyLocation's constructor.
		LatLng latLng = new LatLng(latitude, longitude);
		AMap aMap = mapView.getMap();
		aMap.addMarker(new MarkerOptions().position(latLng));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, MAP_ZOOM));
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
