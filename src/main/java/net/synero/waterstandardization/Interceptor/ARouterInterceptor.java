/*
 * Lets every ARouter navigation pass through unchanged, except that a navigation to the
 * "/login/common" path first gets an "appconfig_url" string extra naming the app-configuration
 * address. ARouter calls init once with a context, which is kept in the field, and calls process
 * for each navigation. Every path ends in onContinue, so no navigation is blocked.
 */
package net.synero.waterstandardization.Interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

/**
 * ARouter 拦截器
 */
//拦截器注解
@Interceptor(priority = 1)
public class ARouterInterceptor implements IInterceptor {
    Context context;

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        if("/login/common".equals(postcard.getPath())){
            //如果是登录，携带数据
            postcard.withString("appconfig_url","http://update.example:47089/OAuthServer/oauth/getAppsByCode.do?appCode="+
                    "@appCode@"+"&appType=BZH1.0");
            callback.onContinue(postcard);
            return;
        }
        callback.onContinue(postcard);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
