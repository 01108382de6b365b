/*
 * Base activity that runs a fixed start-up sequence in onCreate: density adaptation, reading the
 * intent's JSON extras, the subclass's initComponent, title-bar lookup, initData, onAfterInit, and
 * finally starting the presenter if one was assigned. It also offers shared title-bar, dialog,
 * toast, permission, GPS and layout-animation helpers. Sound playback is driven by MsgEvent
 * messages, and start, finish and the start helpers post the stop or start events. Screen changes
 * get slide transitions, and the MobclickAgent analytics session is paired with onResume and
 * onPause. onDestroy destroys the presenter and dismisses every cached dialog before calling
 * super.
 */
package net.synero.baselibrary.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.FallEnter.FallEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.flyco.dialog.widget.NormalDialog;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenter;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.SoundService;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.Density;
import net.synero.ws_baselibrary.R;

import org.json.JSONObject;

/**
 * 封装Activity基类
 *
 */
public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity implements BaseInitial{

    /**
     * Assigned by the subclass in one of the init hooks; onCreate starts it only if it is non-null
     * once onAfterInit returns, and onDestroy destroys it.
     */
    protected T mPresenter;

    /**
     * Found by initTitle and left null when the layout lacks these ids, so the helpers that use
     * them check for null first.
     */
    private RelativeLayout winHead = null;
    private ImageButton btnLeft = null;
    private TextView mTopTitle = null;
    /**
     * setBtnSettingClickListener and setBtnSettingIcon use this without a null check, so the
     * layout must contain R.id.btnSetting before either is called.
     */
    public ImageButton mBtnSetting = null;

    public boolean isActive = true;
    /**
     * Filled by onBeforeInit from the MODULECONFIG and USER_INFO extras; if an extra is missing or
     * not valid JSON, the field gets an empty object instead of null.
     */
    protected JSONObject mApp;
    protected JSONObject mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any init hook, so everything the subclass inflates afterwards sees the
        // adapted density.
        Density.adaptDensity(this, getApplication());

        // Parses the extras first so that mApp and mUserInfo are ready for initComponent and
        // initData.
        onBeforeInit(savedInstanceState);

        initComponent();

        // findViewById only finds the title bar if the content view was set earlier, in
        // onBeforeInit or initComponent.
        initTitle();

        initData();

        onAfterInit(savedInstanceState);

        // Started only after all hooks have run, so the presenter may be created in any of them.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    public void initTitle() {
        winHead = (RelativeLayout) findViewById(R.id.win_head);
        btnLeft = (ImageButton) findViewById(R.id.btnLeft);
        mTopTitle = (TextView) findViewById(R.id.topTitle);
        mBtnSetting = (ImageButton) findViewById(R.id.btnSetting);

        // Layouts without a back button stop here, but the other three lookups are already done,
        // so setTitle and setHeadBg still work.
        if (btnLeft == null) return;

        btnLeft.setImageResource(R.mipmap.go_back);
        
        // Subclasses can override leftClickListener; by default it calls finish, which also stops
        // sound and plays the exit transition.
        btnLeft.setOnClickListener(leftClickListener());
    }

    /**
     * A String argument resolves to this overload, which writes the custom title-bar text rather
     * than the window title; it does nothing if there is no topTitle view or if initTitle has not
     * run yet.
     */
    public void setTitle(final String title) {
        if (mTopTitle == null) {
            return;
        }
        mTopTitle.setText(title);
    }

    /**
     * A missing extra makes getStringExtra return null, the JSONObject constructor then throws,
     * and the catch stores an empty object. An override that skips super leaves mApp null, and
     * getAppExt would then throw.
     */
    public void onBeforeInit(final Bundle savedInstanceState) {
        Intent intent = getIntent();
        try {
            mApp = new JSONObject(intent.getStringExtra("MODULECONFIG"));
        } catch (Exception ignored) {
            mApp = new JSONObject();
        }
        try {
            mUserInfo = new JSONObject(intent.getStringExtra("USER_INFO"));
        } catch (Exception ignored) {
            mUserInfo = new JSONObject();
        }

    }

    /**
     * Returns null when mApp has no APPEXT key or its value is not a JSON object.
     */
    public JSONObject getAppExt() {
        return mApp.optJSONObject("APPEXT");
    }

    public void setBtnSettingClickListener(View.OnClickListener listener) {
        mBtnSetting.setOnClickListener(listener);
    }

    protected void setBtnSettingIcon(int resId) {
        mBtnSetting.setBackgroundResource(resId);
    }

    public View.OnClickListener leftClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
    }

    /**
     * The value goes to setBackgroundColor, so it must be an ARGB colour, not a resource id.
     */
    public void setHeadBg(final int id) {
        if (winHead != null) winHead.setBackgroundColor(id);
    }

    /**
     * A single dialog is reused across calls; each call resets its content and buttons and shows
     * it again.
     */
    private NormalDialog mMsgDialog;
    public void showMsgDialog(final String msg) {
        if (this == null || isFinishing()) {
            return;
        }
        if (mMsgDialog == null) {
            mMsgDialog = new NormalDialog(this);
        }
        // A one-button notice; the button listener set below only dismisses it.
        mMsgDialog.content(msg).btnNum(1).btnText(new String[]{"确定"}).title("提示").showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit()).show();
        mMsgDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                mMsgDialog.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the analytics session; onPause below closes it, so both must stay in matching
        // lifecycle callbacks.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Every start through this class, including goToActivity, plays the slide-in transition and
     * posts a stop-sound event so sound does not carry over to the next screen.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
        MsgEvent.postSticky(new MsgEvent("MSG_STOP_SOUND"));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is set right after super.finish so it applies to this closing
        // screen.
        overridePendingTransition(R.anim.move_out_left, R.anim.move_out_right);
        MsgEvent.postSticky(new MsgEvent("MSG_STOP_SOUND"));
    }

    /**
     * Starts SoundService only if it is not running, then sends the sound resource id under
     * SOUNDRES in an event rather than in the Intent. This way the same path reaches a service
     * that was already running.
     */
    protected void startSoundService(int strRes) {
        if (!AndroidUtil.isServiceRunning(this, SoundService.class.getName())) {
            startService(new Intent(this, SoundService.class));
        }

        MsgEvent msgEvent = new MsgEvent("MSG_START_SOUND");
        msgEvent.put("SOUNDRES", strRes);
        MsgEvent.postSticky(msgEvent);
    }

    protected void stopSoundService() {
        MsgEvent.postSticky(new MsgEvent("MSG_STOP_SOUND"));
    }

    /**
     * Goes through the overridden startActivity, so it gets the same transition and stop-sound
     * event.
     */
    public void goToActivity(Class<? extends Activity> clz) {
        Intent intent = new Intent(this, clz);
        startActivity(intent);
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread; the application context is
     * used to build the toast.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.this == null || isFinishing()) {
                    return;
                }
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each child slides in from one full width of its own to the right, decelerating over 1000 ms.
     * With a delay of 0.15 of that duration, the children start 150 ms apart: the first at 0 ms,
     * the second at 150 ms and the third at 300 ms. The animation plays the next time the
     * container lays out its children.
     */
    public void setLayoutAnimationX(ViewGroup container) {
        //动画初始化
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        //动画唯一属性设置
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(1000);
        animation.setStartOffset(0);

        //LayoutAnimation
        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.15f);
        controller.setInterpolator(new DecelerateInterpolator());

        //设置
        container.setLayoutAnimation(controller);
    }

    /**
     * Has a different signature from the platform's requestPermissions(String[], int), so the two
     * do not clash. msg is shown in the rationale dialog when the library asks for one.
     */
    public void requestPermissions(int reqCode, String msg, String... perms) {
        AndPermission.with(this)
                .requestCode(reqCode)
                .permission(perms)
                .rationale(new MyRationaleListener(msg))
                // The result goes to this activity: onSucceed/onFailed if it is a
                // PermissionListener, else its @PermissionYes/@PermissionNo methods.
                .callback(this)
                .start();
    }

    /**
     * Shows msg in a two-button dialog: cancel only dismisses it, so the request is not resumed,
     * and confirm closes it and calls rationale.resume so the system request continues.
     */
    public class MyRationaleListener implements RationaleListener {

        private String message = "";

        public MyRationaleListener(String msg) {
            message = msg;
        }

        @Override
        public void showRequestPermissionRationale(int i, final Rationale rationale) {
            // Each call builds a new dialog and overwrites the field, so onDestroy can only
            // dismiss the most recent one.
            mRationaleDialog = new MaterialDialog(BaseActivity.this);
            mRationaleDialog.content(message)
                    .isTitleShow(false)
                    .btnText(getString(R.string.common_cancel), getString(R.string.common_ok))
                    .showAnim(new FallEnter())
                    .dismissAnim(new SlideBottomExit())
                    .show();

            mRationaleDialog.setOnBtnClickL(new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    mRationaleDialog.dismiss();
                }
            }, new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    mRationaleDialog.cancel();
                    rationale.resume();
                }
            });
        }
    }

    /**
     * These are kept in fields so that onDestroy can dismiss them together with the message and
     * GPS dialogs.
     */
    private MaterialDialog mRationaleDialog;
    private MaterialDialog mPermDialog;

    /**
     * A cancel/confirm dialog that is created once and reused; confirm closes it and opens the
     * app's settings page through AndroidUtil.goToAppSettings.
     */
    protected void showPermDialog(String msg) {
        if (mPermDialog == null) {
            mPermDialog = new MaterialDialog(this);
        }
        mPermDialog.btnNum(2).isTitleShow(false).content(msg)
                .btnText(getString(R.string.common_cancel), getString(R.string.common_ok))
                .showAnim(new FallEnter())
                .dismissAnim(new SlideBottomExit()).show();

        mPermDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                mPermDialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                mPermDialog.cancel();
                AndroidUtil.goToAppSettings(BaseActivity.this);
            }
        });
    }

    /**
     * Returns true at once when GPS is on. Otherwise it shows the GPS dialog and returns false
     * without waiting, so callers must check again later, for example in onResume.
     */
    public boolean openGps(String msg) {
        if (!AndroidUtil.isGpsOpen(this)) {
            showOpenGpsDialog(msg);
            return false;
        }

        return true;
    }

    /**
     * Returns true only if a running process has exactly the package name and is marked
     * IMPORTANCE_FOREGROUND; a process named with a suffix such as "pkg:remote" never matches.
     * Returns false when the system returns no list.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private NormalDialog mOpenGpsDialog;

    private void showOpenGpsDialog(String msg) {
        if (this == null || isFinishing()) {
            return;
        }
        if (mOpenGpsDialog == null) {
            mOpenGpsDialog = new NormalDialog(this);
        }

        // Neither the back key nor an outside touch closes it, so the user has to choose cancel or
        // confirm.
        mOpenGpsDialog.setCancelable(false);
        mOpenGpsDialog.setCanceledOnTouchOutside(false);

        mOpenGpsDialog.content(msg).btnNum(2)
                .btnText(getString(R.string.common_cancel), getString(R.string.common_ok))
                .title(getString(R.string.common_tips))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit())
                .show();
        mOpenGpsDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                mOpenGpsDialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                mOpenGpsDialog.cancel();
                // Confirm closes the dialog and opens the system location settings; the result is
                // not reported back to the caller.
                AndroidUtil.openGpsSettings(BaseActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed first, then every dialog that was created is dismissed before
        // super.onDestroy, so no dialog window outlives the activity.
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        if (mMsgDialog != null) {
            mMsgDialog.superDismiss();
        }
        if (mRationaleDialog != null) {
            mRationaleDialog.superDismiss();
        }
        if (mPermDialog != null) {
            mPermDialog.superDismiss();
        }
        if (mOpenGpsDialog != null) {
            mOpenGpsDialog.superDismiss();
        }
        super.onDestroy();
    }
}
