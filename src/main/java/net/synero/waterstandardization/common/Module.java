/*
 * Maps each home-screen module ID to the resources used to show and open it; a static block fills
 * the maps when the class first loads. iconResIds holds an icon for every listed ID. An ID is
 * opened either by an Activity class in activityClasses or by an ARouter path string in
 * routePaths, and no ID appears in both maps. tzgg, oa, txl, tzgl, qxxx and syq have an icon but
 * neither target. Looking up an unknown ID returns null from any of the three maps.
 */
package net.synero.waterstandardization.common;

import android.app.Activity;

import java.util.HashMap;

import net.synero.filesquery.rmaps.FilesQueryActivity;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.live.resource.ResourceListActivity;
import net.synero.waterstandardization.patrolsummary.PatrolSummaryActivity;
import net.synero.waterstandardization.patrolsummary_sms.PatrolSummaryActivity_sms;
import net.synero.waterstandardization.propertyIns_np.PropertyInsListActivity;
import net.synero.waterstandardization.signin.SigninActivity;

/**
 * 模块
 */
public class Module {

    /**
     * 首页中的所有模块的图片资源ID
     */
    public static final HashMap<String, Integer> iconResIds = new HashMap<>();

    /**
     * 需要frombase中的Activity实现的具体模块的Activity
     */
    public static final HashMap<String, Class<? extends Activity>> activityClasses =
            new HashMap<>();
    /**
     * 需要和ARouter关联的activity实现，
     */
    public static final HashMap<String,String> routePaths=new HashMap<>();

    /**
     * 初始化模块和图片等之间的对应
     */
    static {

        // 首页模块ID&模块图片资源ID关联
        iconResIds.put("tzgg", R.mipmap.menu_tzgg);     // 通知公告

        // xc and swxc share the menu_ins icon and the same patrol route, so both open one screen.
        iconResIds.put("xc", R.mipmap.menu_ins);        // 巡查签退
        //办公模块也是调用的第三方的ImgSel模块中的图片资源，所以需要一直存在
        iconResIds.put("oa", R.mipmap.menu_ydbg);      // 移动办公
        iconResIds.put("txl", R.mipmap.menu_txl);       // 通讯录
        iconResIds.put("qd", R.mipmap.menu_qd);         // 签到
        iconResIds.put("tzgl", R.mipmap.menu_tzgl);     // 台账管理
        iconResIds.put("qxxx", R.mipmap.menu_qxxx);     // 气象信息
        iconResIds.put("syq", R.mipmap.menu_syq);       // 雨雪器
        iconResIds.put("sp", R.mipmap.menu_sp);         // 视频监控
        iconResIds.put("sys", R.mipmap.menu_ewm);       // 扫描二维码
        iconResIds.put("xtsz", R.mipmap.menu_sz);       // 系统设置
        // sbxc and sbxc_common are aliases with the same icon and the same route.
        iconResIds.put("sbxc", R.mipmap.menu_equipins);   // 设备巡查
        iconResIds.put("sbxc_common", R.mipmap.menu_equipins); // 设备巡查
        iconResIds.put("szxc", R.mipmap.menu_szxc);     // 双随机巡查
        iconResIds.put("xcdc", R.mipmap.menu_xcdc);     // 巡查督查
        iconResIds.put("jdkh", R.mipmap.menu_jdkh);     // 巡查考核
        iconResIds.put("xchz", R.mipmap.menu_xchz);     // 巡查汇总
        // xchz_sms reuses the xchz icon but opens its own activity class.
        iconResIds.put("xchz_sms", R.mipmap.menu_xchz);     // 巡查汇总
        iconResIds.put("swxc", R.mipmap.menu_ins);      // 水务巡查签退
        iconResIds.put("ajcx", R.mipmap.menu_ajcx);     // 案件查询
        iconResIds.put("wyxc", R.mipmap.menu_wyxc);     // 物业巡查
        iconResIds.put("rcyh", R.mipmap.menu_rcyh);     // 日常养护
        //以后的module的实现，可以从id到对应的activity
        activityClasses.put("qd", SigninActivity.class);
        activityClasses.put("sp",ResourceListActivity.class);
        activityClasses.put("xchz", PatrolSummaryActivity.class);
        activityClasses.put("xchz_sms", PatrolSummaryActivity_sms.class);
        activityClasses.put("ajcx",FilesQueryActivity.class);
        activityClasses.put("wyxc", PropertyInsListActivity.class);

        //以后ARouter的activity注册路由
        routePaths.put("rcyh","/dailymaintain/common");
        routePaths.put("sbxc_common","/equipPatrol/common");
        routePaths.put("sbxc","/equipPatrol/common");
        routePaths.put("xc","/waterPartrol/common");
        routePaths.put("swxc","/waterPartrol/common");
        routePaths.put("jdkh","/waterPartrol/supervision");
        routePaths.put("xcdc","/waterPartrol/spotSupervison");
        routePaths.put("sys","/qrCode/common");
        routePaths.put("xtsz","/setting/common");
        routePaths.put("szxc","/waterPolicy/common");


    }
}
