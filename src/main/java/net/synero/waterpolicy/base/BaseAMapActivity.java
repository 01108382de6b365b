/*
 * Abstract base activity that binds an AMap 2D map to the subclass itself. The subclass acts as
 * location source, marker-click listener, info-window adapter and map-click listener. A subclass
 * must assign map before calling setUpMap. setUpMap registers these roles, sets the UI controls
 * and applies the custom location style. Clicking a marker records it in selectedMarker, and
 * clicking the map then hides that marker's info window.
 */
package net.synero.waterpolicy.base;

import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.waterpolicy.R;

/**
 * 提供地图功能，并未写实现方法，具体的地图功能请在子类实现方法中修改，BaseAMapActivity作为基类
 */

public abstract class BaseAMapActivity<T extends BasePresenterImpl> extends BaseActivity<T> implements AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource {
    /**
     * Set by the subclass. setUpMap and setUpMyLocationStyle skip their work while it is null, but
     * animateCamera uses it directly.
     */
    protected AMap map;
    protected UiSettings uiSettings;
    /**
     * Last marker clicked, or null before any marker click; onMapClick reads it to hide the open
     * info window.
     */
    protected Marker selectedMarker;
    /**
     * Shared mutable default zoom for all subclasses; changing it affects every map that reads it.
     */
    public static int defaultZoom = 17;

    /**
     * Only works once map is assigned; with a null map the whole setup, including the location
     * style, is skipped.
     */
    protected void setUpMap() {
        if (map != null) {
            map.setLocationSource(this);
            map.setOnMarkerClickListener(this);// 设置点击marker事件监听器
            map.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
            map.setOnMapClickListener(this);
            // Cached so subclasses can change the controls after setup.
            uiSettings = map.getUiSettings();
            // The zoom buttons are hidden below, so their position only matters if they are
            // re-enabled.
            uiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);// 设置缩放按钮位置
            uiSettings.setScaleControlsEnabled(true);//显示比例尺
            uiSettings.setZoomControlsEnabled(false);// 设置地图默认的缩放按钮是否显示
            uiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            // Needs the location source registered above, because turning on the location layer
            // makes the map ask this activity for positions.
            map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
            setUpMyLocationStyle();// 显示定位层并设置样式
        }
    }

    /**
     * Builds a style with a custom location icon, a 1 px blue accuracy ring and a translucent blue
     * fill of alpha 100.
     */
    protected void setUpMyLocationStyle() {
        if (map == null) return;
        MyLocationStyle myLocationStyle = new MyLocationStyle();// 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.mipmap.location_marker));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.BLUE);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(1);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        // 将自定义的 myLocationStyle 对象添加到地图上
        map.setMyLocationStyle(myLocationStyle);
    }

    protected void animateCameraTo(double latitude, double longitude, float zoom) {
        animateCamera(new LatLng(latitude, longitude), zoom);
    }

    /**
     * Requires map to be non-null; the camera moves with animation to the point at the given zoom.
     */
    protected void animateCamera(LatLng location, float zoom) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
    }

    @Override
    public void onMapClick(LatLng latLng) {// 影藏弹窗
        if (selectedMarker != null) selectedMarker.hideInfoWindow();
    }

    /**
     * Returns false so the map's default marker-click handling still runs after the marker is
     * recorded.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedMarker = marker;
        return false;
    }

}
