// Stand-in for the FlycoAnimation library (not served): the base of the enter/exit animations that the
// Flyco dialogs accept through showAnim/dismissAnim. The stand-in dialogs show and dismiss at once, so the
// animations carry no motion of their own.
package com.flyco.animation;

public abstract class BaseAnimatorSet {
}
