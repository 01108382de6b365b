/*
 * Receives the change in angle in degrees and the midpoint of the first two pointers.
 */
package net.synero.baselibrary.widget.photoview;

interface OnRotateListener {
    void onRotate(float degrees, float focusX, float focusY);
}
