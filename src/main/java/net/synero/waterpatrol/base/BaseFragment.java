/*
 * Base fragment that ties request cancellation, analytics page tracking and presenter teardown to
 * the fragment lifecycle, and offers toast and one-button dialog helpers. OkHttpUtils requests
 * tagged with this fragment are cancelled on detach. Umeng page start and end are recorded on
 * resume and pause under the concrete class's simple name. The presenter, if set, is destroyed
 * before the view goes away.
 */
package net.synero.waterpatrol.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenter;

/**
 * Description:Fragment基类
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment {

  protected T presenter;

  @Override
  public void onDetach() {
    super.onDetach();
    // Cancels only requests tagged with this fragment instance.
    OkHttpUtils.getInstance().cancelTag(this);

  }

  @Override
  public void onResume() {
    super.onResume();
    // Uses the runtime subclass name, so each screen is reported separately; it pairs with
    // onPageEnd in onPause.
    MobclickAgent.onPageStart(getClass().getSimpleName());
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(getClass().getSimpleName());
  }

  public void showMessageDialog(String message) {
    if (this == null) {
      return;
    }
    if (getActivity() != null) {
      // Does nothing once detached or while the host activity is finishing, so no dialog is shown
      // on a closing window.
      if (getActivity() != null && !getActivity().isFinishing()) {
        final NormalDialog dialog = new NormalDialog(getActivity());
        dialog.content(message)
            .btnNum(1)
            .btnText(new String[]{"确定"})
            .title("提示")
            .showAnim(new BounceTopEnter())
            .dismissAnim(new SlideBottomExit()).show();
        // The single button only dismisses the dialog; callers get no callback.
        dialog.setOnBtnClickL(new OnBtnClickL() {
          @Override
          public void onBtnClick() {
            dialog.dismiss();
          }
        });
      }

    }
  }

  public void showToast(String message) {
    if (this == null) {
      return;
    }
    if (getActivity() != null) {
      if (getActivity() != null && !getActivity().isFinishing()) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  @Override
  public void onDestroyView() {
    if (presenter != null) {
      // Runs before super.onDestroyView(); the presenter field is not cleared afterward.
      presenter.destroy();
    }
    super.onDestroyView();
  }
}
