/*
 * Drives the second half of the sign-in button animation. While the shrink runs, the view is
 * unclickable. When the shrink ends, the view gets the unclickable background and grows back from
 * zero width.
 */
package net.synero.waterstandardization.signin;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import net.synero.waterstandardization.R;

public class ScaleToSmallAnimatorListener implements Animator.AnimatorListener {

    View view;

    public ScaleToSmallAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setClickable(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Nothing here restores clickability, so the button stays disabled after it reappears.
        view.setBackgroundResource(R.drawable.signin_btn_unclickable);

        //Then, change scaleX back.
        ObjectAnimator showDownOutViews = ObjectAnimator.ofFloat(view,
                "scaleX", 0, 1);
        showDownOutViews.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
