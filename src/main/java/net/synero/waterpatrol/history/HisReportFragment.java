/*
 * Shows one history entry. It fetches the entry by the HIDDEN_ID argument and fills the position,
 * date and content text from the first object of the response's data array. The top-level
 * hidden_annex array is listed in a grid of AnnexGridViewAdapter cells. Tapping a cell reads the
 * JSON object from the cell's holder. Audio opens in an external player and video in
 * VideoActivity. Images open in ShowImageActivity, which receives only the image attachments plus
 * the tapped image's index among them.
 */
package net.synero.waterpatrol.history;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.scanner.ShowImageActivity;
import net.synero.baselibrary.scanner.VideoActivity;
import net.synero.baselibrary.util.TimeUtils;
import net.synero.waterpatrol.R;
import net.synero.waterpatrol.base.BaseFragment;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 河道巡查 历史信息模块 每个天数的页面
 */

public class HisReportFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private Bundle arguments = null;
    private TextView positionView = null;
    private TextView timeView = null;
    private TextView detailView = null;
    private GridView mediaGridView = null;
    /**
     * The full attachment list from the last response, used by the grid and to map taps to image
     * indices.
     */
    private JSONArray annexes = null;
    private String rootUrl = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_fragment_history, null, false);
        arguments = getArguments();
        positionView = rootView.findViewById(R.id.tvPos);
        timeView = rootView.findViewById(R.id.tvTime);
        detailView = rootView.findViewById(R.id.tvDetail);
        mediaGridView = rootView.findViewById(R.id.mediaGridView);
        // This must be read before loadHiddenInfo, because the request URL is built from it.
        rootUrl = arguments.getString("ROOT_URL");
        // A missing argument gives the text "-1" as the id.
        loadHiddenInfo(arguments.getInt("HIDDEN_ID", -1) + "");
        return rootView;
    }

    private void loadHiddenInfo(String hiddenId) {
        if (TextUtils.isEmpty(hiddenId))
            return;
        String url = "/webapi/api/v1/slgc/patrol/getcellhiddeninfo?hidden_id=@hidden_id@";
        url = url.replace("@hidden_id@", hiddenId);
        OkHttpUtils.get().tag(this).url(rootUrl + url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                showToast(getString(R.string.wp_request_error));
            }

            @Override
            public void onResponse(String s, int i) {
                try {
                    JSONObject jsonData = new JSONObject(s);
                    JSONArray array = jsonData.optJSONArray("data");
                    showInfo(array);
                    // hidden_annex is read from the top level of the response, not from inside
                    // data. A null array gives an empty grid.
                    annexes = jsonData.optJSONArray("hidden_annex");
                    setupAnnexGrid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showInfo(JSONArray data) {
        if (data == null || data.length() == 0) {
            return;
        }
        // Only the first object is shown, and any further entries in data are ignored.
        JSONObject obj = data.optJSONObject(0);
        positionView.setText(obj.optString("hidden_position"));

        // Reformats hidden_time as year, month and day separated by dots.
        String time = TimeUtils.formatTime(TimeUtils.parseTime(obj.optString("hidden_time")), "yyyy.MM.dd");
        timeView.setText(time);
        String detail = obj.optString("hidden_contents", "-");
        // optString returns a JSON null value as the text "null", so that text is replaced with
        // the same dash used for a missing key.
        detail = (detail.equals("null")) ? "-" : detail;
        detailView.setText(detail);
    }

    /**
     * 往 view 对象上加数据
     */
    private void setupAnnexGrid() {
        AnnexGridViewAdapter adapter = new AnnexGridViewAdapter(annexes);
        mediaGridView.setAdapter(adapter);
        // The listener is attached together with the adapter, so taps are handled only after the
        // attachments have loaded.
        mediaGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tag is the holder set in AnnexGridViewAdapter.getView, so holder.item is the tapped
        // attachment object.
        AnnexGridViewAdapter.AnnexViewHolder holder = (AnnexGridViewAdapter.AnnexViewHolder) view.getTag();
        String type = holder.item.optString("annex_type");
        if (type.contains("amr") || type.contains("mp3") || type.contains("wav")) {
            Intent audioIntent = new Intent(Intent.ACTION_VIEW);
            String path = holder.item.optString("head") + holder.item.optString("annex_path");
            // The joined head and path, with backslashes turned into slashes, is passed as a URI
            // to any app that views audio.
            Uri uri = Uri.parse(path.replace("\\", "/"));
            audioIntent.setDataAndType(uri, "audio/*");
            startActivity(audioIntent);
        } else if (type.contains("mp4") || type.contains("mov")) {

            Intent videoIntent = new Intent(getActivity(), VideoActivity.class);
            videoIntent.putExtra("VIDEOURL", (holder.item.optString("head") + holder.item.optString("annex_path")).replace("\\", "/"));
            startWithTransition(view, videoIntent);
        } else if (type.contains("jpg") || type.contains("png") || type.contains("jpeg") || type.contains("webp")) {

            Intent imageIntent = new Intent(getActivity(), ShowImageActivity.class);
            // ShowImageActivity gets only the image attachments, so the tapped grid position must
            // be converted to an index in that filtered list.
            JSONArray filterArray = filterImages(annexes);
            imageIntent.putExtra("ANNEX_STR", filterArray.toString());

            int index = toImageIndex(i);
            imageIntent.putExtra("POSITION", index);
            startWithTransition(view, imageIntent);
        } else {
            showToast(getString(R.string.wp_his_not_support_type));
        }
    }

    /**
     * 将点击的附件索引转换为图片索引
     */
    private int toImageIndex(int i) {
        // Subtracts one for each non-image attachment at or before i. For example, take types
        // [jpg, mp4, png] and a tap at i = 2. At j = 2 the type is png, at j = 1 it is mp4 so
        // index drops to 1, and at j = 0 it is jpg. The result, 1, is the png's place in the
        // filtered list [jpg, png].
        int index = i;
        for (int j = i; j >= 0; j--) {
            JSONObject obj = annexes.optJSONObject(j);
            // This image test must match filterImages and the adapter, or the computed index
            // points at the wrong picture.
            if (!obj.optString("annex_type").contains("png") && !obj.optString("annex_type").contains("jpg") && !obj.optString("annex_type").contains("jpeg") && !obj.optString("annex_type").contains("webp")) {
                index--;
            }
        }

        return index;
    }

    private JSONArray filterImages(JSONArray array) {
        JSONArray imgArray = new JSONArray();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject o = array.optJSONObject(i);
            // Keeps the original order of the attachments, which toImageIndex relies on.
            if (o.optString("annex_type").contains("png") || o.optString("annex_type").contains("jpg") || o.optString("annex_type").contains("jpeg") || o.optString("annex_type").contains("webp")) {
                imgArray.put(o);
            }
        }
        return imgArray;
    }

    /**
     * 带过渡效果的启动页面操作.
     */
    private void startWithTransition(View item, Intent intent) {
        ImageView imageView = item.findViewById(R.id.imgAnnex);
        // From Lollipop on, the tapped cell's image becomes a shared element matched by the
        // transition name string. Older versions fall back to a scale-up animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions transitionActivityOptions = ActivityOptions
                    .makeSceneTransitionAnimation(getActivity(), imageView, getString(R.string.wp_transition_photos));
            startActivity(intent, transitionActivityOptions.toBundle());
        } else {
            ActivityOptionsCompat compat = ActivityOptionsCompat
                    .makeScaleUpAnimation(item, item.getWidth() / 2, item.getHeight() / 2, 0, 0);
            ActivityCompat.startActivity(getActivity(), intent, compat.toBundle());
        }
    }
}
