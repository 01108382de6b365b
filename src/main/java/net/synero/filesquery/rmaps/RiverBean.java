/*
 * Holds a river's name and its ordered map points. getPoints returns the bean's own list, so
 * changes to it alter the bean.
 */
package net.synero.filesquery.rmaps;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RiverBean {

    private String name;
    private List<LatLng> mLatLngList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LatLng> getPoints() {
        return mLatLngList;
    }

    public void addPoint(LatLng latLng) {
        mLatLngList.add(latLng);
    }
}
