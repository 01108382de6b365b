package net.synero.equippatrol.cell;

import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.equippatrol.R;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Response handler for ending a patrol; success is read from data.data.
 */
class EquipPatrolCellModel$2 extends StringCallback {

    EquipPatrolCellRequsestCallback callback;

    @Override
    public void onError(Call call, Exception e, int id) {
        e.printStackTrace();
        callback.onRequestComplete();
        callback.showError(R.string.ep_common_request_error);
    }

    @Override
    public void onResponse(String respStr, int id) {
        callback.onRequestComplete();
        JSONObject object;
        try {
            object = new JSONObject(respStr);
            // If "data" is missing, object becomes null and the exception is swallowed by the
            // catch below, with no message shown.
            object = object.optJSONObject("data");
            boolean result = object.optBoolean("data");
            if (result) {
                callback.showError(R.string.ep_end_success);
                callback.onExitRequested();
            } else {
                // On failure the screen stays open so the user can retry.
                callback.showError(R.string.ep_end_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
