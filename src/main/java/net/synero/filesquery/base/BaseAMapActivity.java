/*
 * Base for map screens built on the AMap 2D SDK. A subclass assigns aMap and then calls setupMap,
 * which registers this activity as the map's location source and as its click, marker and
 * info-window handler, turns on the location layer with a custom blue-dot style, and finally calls
 * the subclass's onMapReady. The last clicked marker is kept in selectedMarker so that a tap on
 * empty map can close its info window.
 */
package net.synero.filesquery.base;

import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;
import net.synero.filesquery.R;

/**
 * 基础地图activity
 */

public abstract class BaseAMapActivity<T extends BasePresenterImpl> extends BaseActivity<T>
        implements AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource {
    //地图对象
    protected AMap aMap;

    //地图缩放级别
    public static int DEFAULT_ZOOM = 17;

    //地图ui设置
    protected UiSettings uiSettings;

    /**
     * 标记当前选中的marker
     */
    protected Marker selectedMarker;

    //初始化Map的一些设置 必须已经实例化了
    protected void setupMap() {
        // With no map set, all map setup is skipped, but onMapReady still runs at the end.
        if (aMap != null) {
            //自定义的location定位
            aMap.setLocationSource(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMapClickListener(this);
            //设置UI
            uiSettings = aMap.getUiSettings();
            //缩放按钮的位置
            uiSettings.setZoomPosition(1);
            //是否允许显示比例尺
            uiSettings.setScaleControlsEnabled(true);
            //是否展示放大缩小按钮
            uiSettings.setZoomControlsEnabled(false);
            //是否使能定位按钮
            uiSettings.setMyLocationButtonEnabled(true);
            // Turns on the location layer; positions come from this activity, which was registered
            // as LocationSource above.
            aMap.setMyLocationEnabled(true);

            //修改并设置定位蓝点
            setupLocationStyle();
        }

        //地图一些初始化
        onMapReady();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        //点击地图空余位置，如果有标记选中打开，关闭展开窗口
        if (selectedMarker != null) {
            // selectedMarker is never cleared, so a later tap on the map calls hideInfoWindow on
            // the same marker again.
            selectedMarker.hideInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedMarker = marker;
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs after the marker is remembered.
        return false;
    }

    /**
     * 地图加载完成后调用
     */
    public abstract void onMapReady();


    /**
     * 设置自己定位蓝点相关设置
     */
    protected void setupLocationStyle() {

        // 自定义系统定位蓝点
        if (aMap == null) return;
        // Builds a fresh style on each call: a custom icon, a blue one-pixel ring, and a fill of
        // argb(100, 0, 0, 180), about 39 percent opaque.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.mipmap.location_marker));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.BLUE);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(1);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
    }
}
