/*
 * Feeds the position grid. Each cell shows a position name with its item total and saved count,
 * e.g. "Pump\n(4/2)" for 4 items of which 2 are saved. getCount pads the list it was given, which
 * the activity also holds, with blank entities until its size is a multiple of 3. For example, 7
 * positions get 2 blanks and make 9 cells. Blank entities have no name and draw as an empty cell.
 */
package net.synero.equippatrol.position;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.synero.equippatrol.R;
import net.synero.equippatrol.position.entity.EquipPatrolPostionEntity;

/**
 * Description：项目位置列表的Adapter
 */
public class EquipPatrolPositionAdapter extends BaseAdapter {
    private Context context;
    private List<EquipPatrolPostionEntity> entities;

    public EquipPatrolPositionAdapter(Context context, List entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (entities != null) {
            // 补齐空项，使条目数为3的整数倍
            int mod = entities.size() % 3;
            // Once padded, the size is a multiple of 3, so later calls add nothing.
            if (mod > 0) {
                for(int j = 0; j < 3 - mod ;j ++){
                    entities.add(new EquipPatrolPostionEntity());
                }
            }
            count = entities.size();
        }
        return  count;
    }

    @Override
    public Object getItem(int i) {
        return entities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ep_position_and_cell_item, null, false);
            holder.nameView = (TextView) view.findViewById(R.id.tvProjName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        // The entity is stored on the holder so that the activity's click listener can read the
        // tapped position.
        holder.entity = entities.get(i);

        String positionName = entities.get(i).getPositionName();//位置名称
        int savedCount = entities.get(i).getCount();

        holder.nameView.setText(TextUtils.isEmpty(positionName) ? " \n  ": positionName.trim() + "\n(" + entities.get(i).getItems().length() + "/" + savedCount + ")");
        return view;
    }

    public class ViewHolder{
        public EquipPatrolPostionEntity entity;
        public TextView nameView;
    }
}
