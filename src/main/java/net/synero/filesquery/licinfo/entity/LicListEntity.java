/*
 * Pairs a title with a JSON array of items that starts empty; callers fill it through the returned
 * array itself.
 */
package net.synero.filesquery.licinfo.entity;

import org.json.JSONArray;

public class LicListEntity {

    private String title;
    private JSONArray items = new JSONArray();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JSONArray getItems() {
        return items;
    }

}
