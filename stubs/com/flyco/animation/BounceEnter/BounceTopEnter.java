// Stand-in for the FlycoAnimation library (not served): the BounceTopEnter animation, accepted by the dialogs
// (no motion, see BaseAnimatorSet).
package com.flyco.animation.BounceEnter;

import com.flyco.animation.BaseAnimatorSet;

public class BounceTopEnter extends BaseAnimatorSet {
}
