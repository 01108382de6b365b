// Stand-in for the FlycoAnimation library (not served): the FallEnter animation, accepted by the dialogs
// (no motion, see BaseAnimatorSet).
package com.flyco.animation.FallEnter;

import com.flyco.animation.BaseAnimatorSet;

public class FallEnter extends BaseAnimatorSet {
}
