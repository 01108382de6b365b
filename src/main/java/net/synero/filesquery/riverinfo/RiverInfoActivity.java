/*
 * Lists river licenses stored offline, lets the user narrow them by river name and opens the
 * chosen one. The license JSON is read through SPUtils under the key RIVER_LICENSE into
 * licenseArray during initComponent, and initRecyclerView later hands that array to
 * RiverInfoListAdapter, so loading has to happen first. Each change to the search text rebuilds
 * the shown list from the full array. Tapping a row forwards that license and the root URL to
 * LicInfoActivity. With no usable stored data, a dialog tells the user so and closes the screen.
 */
package net.synero.filesquery.riverinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.baselibrary.widget.divider.DividerItemDecoration;
import net.synero.filesquery.R;
import net.synero.filesquery.licinfo.LicInfoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiverInfoActivity extends BaseActivity implements RiverInfoListAdapter.OnLicInfoItemClickListener {

    RiverInfoListAdapter adapter;
    /**
     * Full, unfiltered license list. It stays null when the stored text fails to parse;
     * filterLicenses then has nothing to filter and the adapter treats it as an empty list.
     */
    JSONArray licenseArray;
    private String rootUrl;

    private WaittingDialog waitingDialog = null;
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        //用户输入字符时激发该方法
        @Override
        public boolean onQueryTextChange(String query) {
            // Always filters the full array, so deleting characters widens the result again
            // instead of filtering an earlier result.
            filterLicenses(licenseArray, query);
            // Returning false leaves the SearchView's own handling of the change in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // 用户按下确定时候激发该方法
            return false;
        }
    };


    @Override
    public void initComponent() {
        // Runs before setContentView, so the offline dialog can appear before the layout is set;
        // the licenseArray filled here is what initRecyclerView later passes to the adapter.
        loadLicenses();
        setContentView(R.layout.fq_activity_riverinfo);
        // Kept only so it can be passed on to LicInfoActivity in onItemClick.
        this.rootUrl = getIntent().getStringExtra("ROOT_URL");
        waitingDialog = new WaittingDialog(this);
        searchView = (SearchView) findViewById(R.id.sv);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(queryListener);
    }

    private void loadLicenses() {
        String licenseJson = (String) SPUtils.get(this, "RIVER_LICENSE", "");
        try {
            licenseArray = new JSONArray(licenseJson);

            // Data that parses but is empty is handled the same way as data that cannot be parsed.
            if(licenseArray.length() <= 0) {
                showOfflineDialog();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showOfflineDialog();
        }

    }

    private void showOfflineDialog() {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.content("当前无离线数据！")
                .btnNum(1)
                .btnText(new String[]{"确定"})
                .title("提示")
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit())
                .show();
        // The single button is the only way out: it dismisses the dialog and finishes the
        // activity, since there is nothing to list.
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                RiverInfoActivity.this.finish();
            }
        });
    }

    private void filterLicenses(JSONArray licenses, String key) {
        if (licenses == null) {
            return;
        }
        // With an empty key the full list is set here, and the loop below then keeps every entry
        // too, because every string contains the empty string, so the final result is the same.
        if (TextUtils.isEmpty(key)) {
            adapter.setLicenses(licenses);
            adapter.notifyDataSetChanged();
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < licenses.length(); i++) {
            JSONObject license = licenses.optJSONObject(i);
            // This is a case-sensitive substring match on the river name. Entries without rv_nm
            // yield an empty string and match no non-empty key; for example, the key "Ya" keeps
            // "Yangtze" but not "yalu".
            if(license.optString("rv_nm").contains(key)) {
                result.put(license);
            }
        }
        // The adapter gets a new array, while licenseArray stays whole for the next query.
        adapter.setLicenses(result);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {
        setTitle("许可查询");
        initRecyclerView();
    }


    private void initRecyclerView() {
        RecyclerView recLicInfoList = (RecyclerView) findViewById(R.id.recLicInfoList);
        recLicInfoList.setHasFixedSize(true);
        recLicInfoList.setItemAnimator(new DefaultItemAnimator());
        recLicInfoList.setLayoutManager(new LinearLayoutManager(this));
        recLicInfoList.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.fq_recycleview_divider));
        adapter = new RiverInfoListAdapter();
        adapter.setLicenses(licenseArray);
        adapter.setOnItemClickListener(this);
        recLicInfoList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(JSONObject licInfo) {
        // Ignores missing or empty license objects, so a row without data opens nothing.
        if (licInfo == null || licInfo.length() == 0) {
            return;
        }

        Intent intent = new Intent(this, LicInfoActivity.class);
        // The license is sent as a JSON string because an org.json JSONObject cannot be put into
        // an Intent extra directly.
        intent.putExtra("riverInfoDetail", licInfo.toString());
        intent.putExtra("ROOT_URL", rootUrl);
        startActivity(intent);
    }
}
