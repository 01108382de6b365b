/*
 * Shows the issue history for one cell as swipeable tabs, one page per issue. The launch extras
 * give the title (NAME) and the IDs (ID, CELL_ID). initComponent must run before initData, because
 * initData reads the intent that initComponent stores. initData fetches the list from ROOT_URL and
 * passes the response's data array to setupTabs. setupTabs either closes the screen when the list
 * is empty or hands the array to the pager adapter.
 */
package net.synero.waterpatrol.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.waterpatrol.R;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 河道巡查历史信息界面
 */

public class HisReportActivity extends BaseActivity {

    private Intent intent = null;
    private String rootUrl = null;
    private TabLayout tabLayout = null;
    private WaittingDialog waitingDialog = null;

    @Override
    public void initComponent() {
        setContentView(R.layout.wp_activity_history);
        waitingDialog = new WaittingDialog(this);
        intent = getIntent();
    }

    @Override
    public void initData() {
        String title = intent.getStringExtra("NAME");
        setTitle(title);
        // This base address is prefixed to every request path, so it must be set before
        // requestHiddenList builds its URL.
        rootUrl = mApp.optJSONObject("APPEXT").optString("ROOT_URL");
        requestHiddenList(intent.getStringExtra("ID"), intent.getStringExtra("CELL_ID"));
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }

    private void setupTabs(JSONArray hiddes) {
        // A null or empty list shows a toast and closes the activity instead of showing an empty
        // pager. This includes the null left by a failed parse.
        if (hiddes == null || hiddes.length() == 0) {
            showToast(getString(R.string.wp_no_hidden));
            finish();
        } else {
            tabLayout = findViewById(R.id.tabLayout);
            ViewPager viewPager = findViewById(R.id.vpHis);
            HisReportFragmentPagerAdapter adapter = new HisReportFragmentPagerAdapter(getSupportFragmentManager(),
                    hiddes, mApp.optJSONObject("APPEXT").optString("ROOT_URL"));
            viewPager.setAdapter(adapter);
            // Tab labels come from the adapter's getPageTitle, so each tab shows its item's date.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    private void requestHiddenList(String pjcd, String cellId) {
        waitingDialog.show();
        // The placeholders wrapped in @ are replaced below, while status, roles and filename stay
        // fixed in the query.
        String url = "/webapi/api/v1/slgc/patrol/getcellhiddenlist?user_id=@user_id@&pjcd=@pjcd@&cell_id=@cell_id@&status=0&roles=patrol&filename=hidden_id,time,contents";
        url = url.replace("@pjcd@", pjcd).replace("@user_id@",
                mUserInfo.optString("user_id")).replace("@cell_id@", cellId);
        OkHttpUtils.get().tag(this).url(rootUrl + url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // The dialog is dismissed on both outcomes, so the screen is not left blocked.
                waitingDialog.cancel();
                showToast(getString(R.string.wp_request_error));
            }

            @Override
            public void onResponse(String s, int i) {
                waitingDialog.cancel();
                JSONObject o = null;
                JSONArray hiddens = null;
                try {
                    o = new JSONObject(s);
                    hiddens = o.optJSONArray("data");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.wp_dataparse_error));
                }
                // This runs even after a parse failure; hiddens is then null, and setupTabs
                // finishes the activity.
                setupTabs(hiddens);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
