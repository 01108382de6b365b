// Stand-in for the FlycoAnimation library (not served): the SlideBottomExit animation, accepted by the dialogs
// (no motion, see BaseAnimatorSet).
package com.flyco.animation.SlideExit;

import com.flyco.animation.BaseAnimatorSet;

public class SlideBottomExit extends BaseAnimatorSet {
}
