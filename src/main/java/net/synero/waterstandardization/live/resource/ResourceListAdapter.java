/*
 * Binds a mixed list of SDK resource objects to a ListView with one text row each, and opens the
 * chosen node when a row is tapped. getView labels each item by its type. openItem sends cameras
 * to LiveActivity, storing the CameraInfo in TempData. It sends control units and regions to a new
 * ResourceListActivity that carries the node id as an extra, so each tap opens one level deeper.
 */
package net.synero.waterstandardization.live.resource;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.LineInfo;
import com.hikvision.vmsnetsdk.RegionInfo;

import java.util.List;

import net.synero.waterstandardization.R;
import net.synero.waterstandardization.live.config.TempData;
import net.synero.waterstandardization.live.live.LiveActivity;

public class ResourceListAdapter extends BaseAdapter {

    private Activity activity = null;
    /**
     * Wildcard type, so it can hold either the typed ControlUnitInfo list or the merged Object
     * list; it is null until setItems is first called.
     */
    private List<?> items;

    public ResourceListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<?> items) {
        this.items = items;
        // Makes the ListView call getCount and getView again for the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {

        if (items != null) {
            // Positions come from getCount, so they stay within the list as long as it is not
            // changed.
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View v = null;
        // A recycled row reuses the ViewHolder from its tag, which avoids another findViewById.
        if (convertView == null) {
            v = activity.getLayoutInflater()
                               .inflate(R.layout.simple_item_layout, null);
            holder = new ViewHolder();

            holder.text = (TextView) v.findViewById(R.id.item_txt);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        final Object item = getItem(position);
        String text = getLabel(item);

        holder.text.setText(text);

        // LineInfo rows are display-only; every other item gets a listener, and openItem ignores
        // types it does not handle.
        if (!(item instanceof LineInfo)) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openItem(item);
                }
            });
        }

        return v;
    }

    private String getLabel(Object item) {

        if (item instanceof ControlUnitInfo) {
            return ((ControlUnitInfo) item).name;
        }
        if (item instanceof RegionInfo) {
            return ((RegionInfo) item).name;
        }
        if (item instanceof CameraInfo) {
            return ((CameraInfo) item).name;
        }
        if(item instanceof LineInfo){
            return ((LineInfo) item).lineName;
        }

        // An unknown type returns null, so its row shows no text.
        return null;
    }

    /**
     * 打开控制单元、目录或摄像机节点.
     *
     * @param item
     */
    protected void openItem(Object item) {

        if (item instanceof CameraInfo) {
            openCamera((CameraInfo) item);
        } else if (item instanceof ControlUnitInfo) {
            openControlUnit((ControlUnitInfo) item);
        } else if (item instanceof RegionInfo) {
            openRegion((RegionInfo) item);
        }
    }

    /**
     * 打开视频推流.
     *
     * @param camera
     */
    protected void openCamera(CameraInfo camera) {
        if(camera==null)
            return;

        Intent intent = new Intent(activity, LiveActivity.class);
        intent.putExtra("camera_id", camera.cameraID);
        // The full CameraInfo goes through TempData, while only its id travels in the intent.
        TempData.getInstance().setCameraInfo(camera);
        activity.startActivity(intent);
    }

    /**
     * 打开下一级控制单元.
     *
     * @param unit
     */
    private void openControlUnit(ControlUnitInfo unit) {

        Intent intent = new Intent(activity, ResourceListActivity.class);
        // This key matches the one handleIntent checks first, so the new screen runs in mode 1.
        intent.putExtra("control_unit_id", unit.controlUnitID);

        activity.startActivity(intent);
    }

    /**
     * 打开下一级目录.
     *
     * @param region
     */
    private void openRegion(RegionInfo region) {

        Intent intent = new Intent(activity, ResourceListActivity.class);
        // The region_id extra makes the new screen run in mode 2.
        intent.putExtra("region_id", region.regionID);

        activity.startActivity(intent);
    }

    private static final class ViewHolder {
        TextView text;
    }
}
