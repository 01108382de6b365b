/*
 * Shows the river summary passed in the intent as JSON and lists its license records grouped by
 * license_project_name. initComponent parses the extras and fills the header text views. initData
 * then groups license_list into LicListEntity groups and shows them in a RecyclerView with one row
 * per group, each headed by the group title that SectionDecoration draws. A click on a license
 * record inside a group bubbles up through the adapters to this activity, which opens the detail
 * screen with the record and the root URL.
 */
package net.synero.filesquery.licinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.filesquery.R;
import net.synero.filesquery.licinfo.entity.LicListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicInfoActivity extends BaseActivity implements LicInfoModuleAdapter.OnLicInfoItemClickListener{
    LicInfoModuleAdapter moduleAdapter;
    //传递过来的河道名称信息
    TextView riverName, riverCity, riverLevel, riverLength, riverAreaMin, riverAreaMax, riverAreaAverage, riverAreaWater;
    //重定向url
    private String rootUrl;
    /**
     * Set in initComponent and read again in initData, so initComponent must run first.
     */
    JSONObject riverInfo = null;
    /**
     * Created in initData before grouping; setupModules and the section titles read it by group
     * index.
     */
    List<LicListEntity> licenseList;

    @Override
    public void initComponent() {
        setContentView(R.layout.fq_activity_lic);
        //将传递的数据解析出来
        try {
            // If the extra is not valid JSON, the exception is only printed and riverInfo stays
            // null.
            riverInfo = new JSONObject(getIntent().getStringExtra("riverInfoDetail"));
            // Read inside the same try, so a parse failure above also leaves rootUrl unset.
            rootUrl = getIntent().getStringExtra("ROOT_URL");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        riverName = (TextView) findViewById(R.id.tvRiverName);
        riverName.setText(riverInfo.optString("rv_nm"));

        riverCity = (TextView) findViewById(R.id.tvRiverCity);
        riverCity.setText(riverInfo.optString("adnm"));

        riverLevel = (TextView) findViewById(R.id.tvRiverLevel);
        riverLevel.setText(riverInfo.optString("rv_g"));

        riverLength = (TextView) findViewById(R.id.tvRiverLength);
        riverLength.setText(riverInfo.optString("rv_len"));

        riverAreaMin = (TextView) findViewById(R.id.tvRiverAreaMin);
        riverAreaMin.setText(riverInfo.optString("min_aw"));

        riverAreaMax = (TextView) findViewById(R.id.tvRiverAreaMax);
        riverAreaMax.setText(riverInfo.optString("max_aw"));

        riverAreaAverage = (TextView) findViewById(R.id.tvRiverAreaAverage);
        riverAreaAverage.setText(riverInfo.optString("avg_aw"));

        riverAreaWater = (TextView) findViewById(R.id.tvRiverAreaWater);
        riverAreaWater.setText(riverInfo.optString("wat_a"));
    }

    @Override
    public void initData() {
        licenseList = new ArrayList<>();

        setTitle(riverInfo.optString("rv_nm"));

        setupModules();
    }

    private void setupModules() {

        //先把他们分成组
        groupLicenses(riverInfo.optJSONArray("license_list"));

        RecyclerView modulesList = (RecyclerView) findViewById(R.id.recLicInfoList);
        modulesList.setHasFixedSize(true);
        modulesList.setItemAnimator(new DefaultItemAnimator());
        modulesList.setLayoutManager(new LinearLayoutManager(this));
        // Each row of this list is one group, so the adapter position is the group index and the
        // header shows that group's title.
        SectionDecoration sectionDecoration = new SectionDecoration(this, new SectionDecoration.DecorationCallback() {
            @Override
            public String getSectionTitle(int position) {
                return licenseList.get(position).getTitle();
            }

        });
        modulesList.addItemDecoration(sectionDecoration);
        moduleAdapter = new LicInfoModuleAdapter(this);
        moduleAdapter.setGroups(licenseList);
        moduleAdapter.setOnItemClickListener(this);
        //给recycle列表设置适配器
        modulesList.setAdapter(moduleAdapter);
    }

    /**
     * 将条目分类
     */
    private boolean groupLicenses(JSONArray items) {
        JSONObject item;
        LicListEntity group;
        String categoryKey;
        // Example: records named A, B, A yield two groups in first-seen order, with A holding the
        // first and third records and B the second.
        for (int i = 0; i < items.length(); i++) {
            item = items.optJSONObject(i);
            // A record without the key gets an empty string from optString, so all such records
            // share one group titled with that empty string.
            categoryKey = item.optString("license_project_name");

            //首先确定分组
            group = null;
            if (licenseList.size() > 0) {
                for (int j = 0; j < licenseList.size(); j++) {
                    // Scans the existing groups for each record; titles stay unique because a
                    // group is only added when none matched.
                    if (licenseList.get(j).getTitle().equals(categoryKey)) {
                        group = licenseList.get(j);
                    }
                }
            }

            if (group == null) {
                group = new LicListEntity();
                group.setTitle(categoryKey);
                licenseList.add(group);
            }

            group.getItems().put(item);
        }
        // Always returns true, and the caller ignores the result.
        return true;
    }

    @Override
    public void onLicInfoItemClick(JSONObject licInfo) {

        //启动河道Activity
        Intent intent = new Intent(this, LicInfoDetailActivity.class);
        //将子元素传递
        intent.putExtra("licInfoDetail", licInfo.toString());
        // The root URL is forwarded so the detail screen can build attachment image URLs.
        intent.putExtra("ROOT_URL", rootUrl);
        startActivity(intent);
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }

}
