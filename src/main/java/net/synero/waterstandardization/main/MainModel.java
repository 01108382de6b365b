/*
 * Posts a system-log record to a server as form fields over OkHttpUtils. The call is asynchronous,
 * and neither the error nor the response changes any state; the response is only parsed for its
 * STATU field.
 */
package net.synero.waterstandardization.main;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;

import okhttp3.Call;

import org.json.JSONObject;

public  class MainModel extends BaseModel {
    //上传日志
    public  void uploadLog(String url,String userId, String content, String source, String createTime){
        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParams("notetype", "2277")
                .addParams("lcontent", content)
                .addParams("ip", "")
                .addParams("createuserid", userId)
                .addParams("createtime", createTime)
                .addParams("source", source)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {

                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        try {
                               // A response that is not JSON throws and is caught below.
                               JSONObject jo = new JSONObject(response);
                               String statu=jo.optString("STATU");
                               if(statu.equals("success")){

                               }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
