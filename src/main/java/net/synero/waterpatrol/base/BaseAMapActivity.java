/*
 * Base for map screens on the AMap 2D SDK. setUpMap registers this activity as the map's location
 * source, info-window adapter and map/marker click listener, configures the on-map controls, then
 * applies the custom location style. Subclasses must assign aMap before calling it; both setup
 * methods return silently while aMap is null. A marker click records the marker in selectedMarker,
 * and a later map click hides that marker's info window. Camera helpers animate to a point, and
 * showLocationMarker swaps the marker drawn at the current position.
 */
package net.synero.waterpatrol.base;

import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.waterpatrol.R;

/**
 * Description:集成基本地图功能的Activity基类
 */
public abstract class BaseAMapActivity<T extends BasePresenterImpl> extends BaseActivity<T>
    implements AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource {

  protected AMap aMap;
  protected UiSettings uiSettings;
  /** 当前选中的marker */
  protected Marker selectedMarker;
  /** 当前位置marker */
  protected Marker locationMarker;
  /** 默认地图缩放值——普通地图 */
  public static int defaultZoom = 17;

  protected void setUpMap() {
    if (aMap == null)
      return;

    // 设置定位监听
    aMap.setLocationSource(this);
    // 设置marker点击事件监听
    aMap.setOnMarkerClickListener(this);
    // 设置自定义InfoWindow样式
    aMap.setInfoWindowAdapter(this);
    // 设置地图点击事件监听
    aMap.setOnMapClickListener(this);
    // uiSettings is assigned only here, so it stays null until setUpMap runs with a non-null map.
    uiSettings = aMap.getUiSettings();
    // 设置缩放按钮位置
    uiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
    // 设置地图比例尺控件可用
    uiSettings.setScaleControlsEnabled(true);
    // 设置缩放按钮
    uiSettings.setZoomControlsEnabled(false);
    // 显示定位按钮
    uiSettings.setMyLocationButtonEnabled(true);
    // 启用定位图层
    aMap.setMyLocationEnabled(true);

    // The style is applied after the location layer is enabled, as the last setup step.
    setUpLocationStyle();
  }

  protected void setUpLocationStyle() {

    if (aMap == null)
      return;
    MyLocationStyle style = new MyLocationStyle();
    // 自定义定位蓝点图标
    style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker));
    // 自定义精度范围的圆形边框颜色
    style.strokeColor(Color.BLUE);
    // 自定义精度范围的圆形填充颜色
    style.radiusFillColor(Color.argb(100, 0, 0, 180));
    // 自定义精度范围的圆形边框宽度
    style.strokeWidth(1.0f);

    aMap.setMyLocationStyle(style);
  }

  /**
   * Builds the LatLng from raw coordinates and delegates to moveCameraTo, which animates rather
   * than jumps.
   */
  protected void animateTo(double lat, double lng, float zoom) {
    LatLng latLng = new LatLng(lat, lng);
    moveCameraTo(latLng, zoom);
  }

  protected void moveCameraTo(LatLng latLng, float zoom) {
    // Requires aMap to be set; unlike the setup methods, there is no null guard here.
    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
  }

  /**
   * Re-adds a screen's own overlays after aMap.clear(); this base has none.
   */
  protected void redrawMarkers() {
  }

  /**
   * Places the current-position marker at lat/lng, replacing the given old one, and keeps the new
   * marker in locationMarker.
   */
  protected void showLocationMarker(double lat, double lng, Marker marker) {
    if (aMap == null)
      return;
    // Only the marker passed in is removed; locationMarker is then overwritten with the new marker
    // whatever it held before.
    if (marker != null)
      marker.remove();
    locationMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker)));
  }

  @Override
  public void onMapClick(LatLng latLng) {
    // selectedMarker is kept after hiding, so each later map click hides the same marker's window
    // again.
    if (selectedMarker != null) {
      selectedMarker.hideInfoWindow();
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    selectedMarker = marker;
    // Returning false leaves the click unconsumed, so the SDK's default marker-click behavior
    // still runs after recording the selection.
    return false;
  }
}
