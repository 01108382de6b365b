/*
 * Detail screen for one license record passed in the intent as JSON. initComponent parses the
 * record, fills the text fields and finds three attachment grids with their enclosing layouts.
 * initData sets the title and, for each attachment array that is present and non-empty, shows its
 * layout and binds a GridViewAdapter; otherwise it hides the layout. All three grids share this
 * activity as their click handler, which reads the tapped cell's view holder from its tag and
 * opens an image viewer with that cell's URL.
 */
package net.synero.filesquery.licinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.filesquery.R;
import net.synero.filesquery.licinfo.licimagescanner.LicShowImageActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicInfoDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    //项目名称、编制单位、提交时间、审核时间、联系人、电话
    TextView licName,licOffice,applyTime,approvalTime,contactPerson,phone;
    //流域机构受理号、流域机构审核意见、区位审批编号、区位审批意见
    TextView owcfN,owcf,sawccfN,sawccf;
    //处理意见
    TextView processOpinions;
    //媒体信息
    private GridView decisionBookGrid,siteCheckGrid,waterLicenseGrid;
    //布局
    private LinearLayout decisionBookLayout,siteCheckLayout,waterLicenseLayout;
    //媒体文件
    private JSONArray decisionBookAtt,siteCheckRecordAtt,waterLicenseAtt;
    //重定向url
    private String rootUrl;

    /**
     * Null until initComponent parses the extra; initData reads it after that.
     */
    JSONObject licInfo = null;

    @Override
    public void initComponent() {
        setContentView(R.layout.fq_activity_licdetail);
        //将传递的数据解析出来
        try {
            // A malformed extra is only printed, leaving licInfo null.
            licInfo = new JSONObject(getIntent().getStringExtra("licInfoDetail"));
            rootUrl = getIntent().getStringExtra("ROOT_URL");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        licName = (TextView)findViewById(R.id.tvLicName);
        // optString yields an empty string for a missing key, so absent fields show blank.
        licName.setText(licInfo.optString("project_name"));

        licOffice = (TextView)findViewById(R.id.tvLicOffice);
        licOffice.setText(licInfo.optString("prepare_unit"));

        applyTime = (TextView)findViewById(R.id.tvLicApply_tm);
        applyTime.setText(licInfo.optString("apply_tm"));

        approvalTime = (TextView)findViewById(R.id.tvLicApproval_tm);
        approvalTime.setText(licInfo.optString("approval_tm"));

        contactPerson = (TextView)findViewById(R.id.tvLicContact_person);
        contactPerson.setText(licInfo.optString("contact_person"));

        phone = (TextView)findViewById(R.id.tvLicPhone);
        phone.setText(licInfo.optString("phone"));

        owcfN = (TextView)findViewById(R.id.tvLicOWCF_N);
        owcfN.setText(licInfo.optString("owcf_n"));

        owcf = (TextView)findViewById(R.id.tvLicOWCF);
        owcf.setText(licInfo.optString("owcf"));

        sawccfN = (TextView)findViewById(R.id.tvLicSAWCCF_N);
        sawccfN.setText(licInfo.optString("sawccf_n"));

        sawccf = (TextView)findViewById(R.id.tvLicSAWCCF);
        sawccf.setText(licInfo.optString("sawccf"));

        processOpinions = (TextView)findViewById(R.id.tvLicProcess_opinions);
        processOpinions.setText(licInfo.optString("process_opinions"));

        //媒体信息视图
        decisionBookGrid = (GridView) findViewById(R.id.gv_decision_book_att);
        siteCheckGrid = (GridView) findViewById(R.id.gv_site_check_record_att);
        waterLicenseGrid = (GridView) findViewById(R.id.gv_water_license_att);
        decisionBookLayout = (LinearLayout) findViewById(R.id.lldecision_book_att);
        siteCheckLayout = (LinearLayout) findViewById(R.id.llsite_check_record_att);
        waterLicenseLayout = (LinearLayout) findViewById(R.id.llwater_license_att);

    }

    @Override
    public void initData() {
        setTitle(licInfo.optString("project_name"));
        // Runs after initComponent, which found the grid and layout views used here.
        showAttachments();

    }

    /**
     * For each of the three attachment arrays, a missing key gives null from optJSONArray, and a
     * null or empty array hides its section with GONE so it takes no space.
     */
    private void showAttachments(){
        //决定书媒体文件
        decisionBookAtt = licInfo.optJSONArray("decision_book_att");
        //审核记录媒体文件
        siteCheckRecordAtt = licInfo.optJSONArray("site_check_record_att");
        //水资源论证唯缴媒体文件
        waterLicenseAtt = licInfo.optJSONArray("water_license_att");

        //判断是否有媒体文件并绑定
        //决定书媒体文件
        if (decisionBookAtt != null && decisionBookAtt.length() > 0) {
            decisionBookLayout.setVisibility(View.VISIBLE);
            bindAttachmentGrid(decisionBookGrid, decisionBookAtt);
        } else {
            decisionBookLayout.setVisibility(View.GONE);
        }
        //审计记录媒体文件
        if (siteCheckRecordAtt != null && siteCheckRecordAtt.length() > 0) {
            siteCheckLayout.setVisibility(View.VISIBLE);
            bindAttachmentGrid(siteCheckGrid, siteCheckRecordAtt);
        } else {
            siteCheckLayout.setVisibility(View.GONE);
        }
        //水资源论证唯缴
        if (waterLicenseAtt != null && waterLicenseAtt.length() > 0) {
            waterLicenseLayout.setVisibility(View.VISIBLE);
            bindAttachmentGrid(waterLicenseGrid, waterLicenseAtt);
        } else {
            waterLicenseLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Each call builds a new adapter over the given array and routes item clicks to this activity.
     */
    private void bindAttachmentGrid(GridView grid, JSONArray items){
        GridViewAdapter adapter = new GridViewAdapter(rootUrl, items);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The tag is the AnnexViewHolder set by GridViewAdapter, so it carries the record, image
        // view and URL of the tapped cell.
        GridViewAdapter.AnnexViewHolder holder = (GridViewAdapter.AnnexViewHolder) view.getTag();

        String filetype = holder.item.optString("filetype");

        // Only a type containing jpg or png opens the viewer; any other type, such as one
        // containing only jpeg or webp, gets the unsupported toast.
        if (filetype.contains("jpg") || filetype.contains("png")) {
                //先检查附件的状态，
                if (holder.image.getDrawable() != null) {
                    // Reached only when the cell's image view holds a drawable; while it has none,
                    // the tap does nothing.
                    Intent intent = new Intent(this, LicShowImageActivity.class);
                    intent.putExtra("url", holder.url);
                    startActivity(intent);
                }
        } else {
            showToast(getString(R.string.fq_his_not_support_type));
        }
    }
}
