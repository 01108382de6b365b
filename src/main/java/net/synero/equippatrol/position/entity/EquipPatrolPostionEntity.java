/*
 * Holds one position's name, a counter that starts at 0 and only grows through incrementCount, and
 * a JSON array of items that callers fill through the reference getItems returns.
 */
package net.synero.equippatrol.position.entity;

import org.json.JSONArray;

public class EquipPatrolPostionEntity {

    private String positionName;//位置名
    private int count = 0;
    private JSONArray items = new JSONArray();


    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public int getCount() {
        return count;
    }

    public void incrementCount(){
        this.count = count + 1;
    }

    public JSONArray getItems() {
        return items;
    }

}
