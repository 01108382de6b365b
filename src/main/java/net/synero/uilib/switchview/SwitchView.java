package net.synero.uilib.switchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A material-design style switcher
 */
public class SwitchView extends View {
  /**
   * States are numbered 1 to 4 in thumb order. computeThumbOffset switches on state - lastState,
   * so keep the numbering consecutive.
   */
  private final static int STATE_OFF = 1;

  private final static int STATE_MIDDLE_OFF = 2;

  private final static int STATE_MIDDLE_ON = 3;

  private final static int STATE_ON = 4;

  // Size
  private float centerX, centerY;

  private float thumbRadius, thumbOffsetY, thumbSize;

  private float trackLeft, trackTop, trackRight, trackBottom;

  private float trackWidth, trackHeight, pressExtent;

  /** Scale applied to the "off" overlay of the track */
  private float scaleFactor;

  private float strokeWidth;

  private int viewWidth, viewHeight;

  /** Points in the thumb movement to use as transition states */
  private float thumbEndX, thumbMidX, thumbStartXPos, thumbMidAltX, thumbStartX, thumbStartY, thumbRight, thumbBottom;

  /** Shadow gradient drawn under the thumb */
  private RadialGradient shadowGradient;

  // Main paint used throughout the code to draw
  private final Paint paint = new Paint();

  // Used for drawing track background
  private final Path trackPath = new Path();

  // Used for creating the thumb background
  private final Path thumbPath = new Path();

  // RectF for drawing various things
  private final RectF thumbRect = new RectF();

  // Track "off" scale animation
  private float stateAnim;

  // Thumb position animation
  private float thumbAnim;

  // Thumb position and off animation states
  private int state = STATE_OFF, lastState = state;

  private OnStateChangedListener stateListener = new OnStateChangedListener() {
    @Override
    public void onStateOn() {
      updateState(STATE_ON);
    }

    @Override
    public void onStateOff() {
      updateState(STATE_OFF);
    }
  };

  public SwitchView(Context context) {
    this(context, null);
  }

  public SwitchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Height is always 65% of width, and the height spec is ignored. For example, width 200 gives
    // height 130.
    int height = (int) (width * 0.65f);
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    // Calculate the location, center, and size of the switch body
    trackTop = 0;
    trackLeft = 0;
    trackRight = viewWidth;
    // The track fills the top 91% of the height. The remaining 9% becomes thumbOffsetY, which
    // shifts the shadow downward: height 130 gives trackBottom 118.3 and offset 11.7.
    trackBottom = viewHeight * 0.91f;
    trackWidth = trackRight - trackLeft;
    trackHeight = trackBottom - trackTop;
    centerX = (trackRight + trackLeft) / 2;
    centerY = (trackBottom + trackTop) / 2;
    // Y position for the thumb
    thumbOffsetY = viewHeight - trackBottom;

    // These positions control transitions between off and on states
    thumbStartY = 0;
    thumbStartX = 0;
    thumbRight = thumbBottom = trackBottom;

    // The actual size of the thumb (use this for down scaling for example)
    thumbSize = thumbRight - thumbStartX;
    // Radius is just the size divided by 2
    thumbRadius = (trackBottom - trackTop) / 2 * 0.95f;

    // This is how far the thumb's right arc stretches while it animates.
    pressExtent = thumbRadius * 0.2f;
    // Stroke width gives "padding" to the thumb so we can draw a larger shadow
    strokeWidth = ((trackBottom - trackTop) / 2 - thumbRadius) * 2;

    // Left edge of the thumb in the on position. Width 200 and thumbSize 118.3 give 81.7.
    thumbEndX = trackWidth - thumbSize;
    thumbMidX = thumbEndX - pressExtent;
    thumbStartXPos = 0;
    thumbMidAltX = 0;

    // Shrinks the green overlay by the stroke padding. For example, 1 - 5.92 / 118.3 ≈ 0.95.
    scaleFactor = 1.0f - strokeWidth / trackHeight;

    // Creates the track's outer path
    trackPath.reset();
    RectF arc = new RectF(trackLeft, trackTop, trackBottom, trackBottom);
    // Left oval
    trackPath.arcTo(arc, 90, 180);
    // Right oval
    arc.left = trackRight - trackBottom;
    arc.right = trackRight;
    trackPath.arcTo(arc, 270, 180);
    trackPath.close();

    // Initialize the RectF used to draw the thumb, the 2nd path is used based on this RectF
    thumbRect.left = thumbStartX;
    thumbRect.right = thumbRight;
    thumbRect.top = thumbStartY + strokeWidth / 2;
    thumbRect.bottom = thumbBottom - strokeWidth / 2;

    // Used for drawing the thumb shadow
    shadowGradient = new RadialGradient(thumbSize / 2, thumbSize / 2, thumbSize / 2, Color.BLACK, Color.TRANSPARENT,
        Shader.TileMode.CLAMP);
  }

  /**
   * translateScale 0 gives a circle, and 1 stretches the right half by pressExtent. Both cases
   * share thumbRect, which this method overwrites.
   */
  private void buildThumbPath(float translateScale) {
    thumbPath.reset();

    // Left oval
    thumbRect.left = thumbStartX + strokeWidth / 2;
    thumbRect.right = thumbRight - strokeWidth / 2;
    thumbPath.arcTo(thumbRect, 90, 180);
    // Right oval
    thumbRect.left = thumbStartX + pressExtent * translateScale + strokeWidth / 2;
    thumbRect.right = thumbRight + translateScale * pressExtent - strokeWidth / 2;
    thumbPath.arcTo(thumbRect, 270, 180);
    thumbPath.close();
  }

  /**
   * anim counts down from 1 to 0, so each formula starts at the old position and ends at the new
   * one. The result is relative to thumbStartXPos.
   */
  private float computeThumbOffset(float anim) {
    float position;

    // Cases are the difference between the current and the previous state
    switch (state - lastState) {
      case -3:
        position = thumbStartXPos + (thumbEndX - thumbStartXPos) * anim;
        break;

      case -2:
        if (state == STATE_OFF) {
          position = thumbStartXPos + (thumbMidX - thumbStartXPos) * anim;
        } else if (state == STATE_MIDDLE_OFF) {
          position = thumbMidAltX + (thumbEndX - thumbMidAltX) * anim;
        } else {
          position = 0;
        }
        break;
      case -1:
        if (state == STATE_MIDDLE_ON) {
          position = thumbMidX + (thumbEndX - thumbMidX) * anim;
        } else if (state == STATE_OFF) {
          position = thumbStartXPos + (thumbMidAltX - thumbStartXPos) * anim;
        } else {
          position = 0;
        }
        break;
      case 1:
        if (state == STATE_MIDDLE_OFF) {
          position = thumbMidAltX - (thumbMidAltX - thumbStartXPos) * anim;
        } else if (state == STATE_ON) {
          position = thumbEndX - (thumbEndX - thumbMidX) * anim;
        } else {
          position = 0;
        }
        break;
      case 2:
        if (state == STATE_ON) {
          position = thumbEndX - (thumbEndX - thumbMidAltX) * anim;
        } else if (state == STATE_MIDDLE_ON) {
          position = thumbMidX - (thumbMidX - thumbStartXPos) * anim;
        } else {
          position = 0;
        }
        break;
      case 3:
        position = thumbEndX - (thumbEndX - thumbStartXPos) * anim;
        break;

      default:
        // No change of state: the thumb stays where the state puts it.
        position = state == STATE_ON ? thumbEndX : thumbStartXPos;
        break;
    }
    return position - thumbStartXPos;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final Paint paint = this.paint;
    paint.setAntiAlias(true);
    // These denote transition states
    final boolean isOn = state == STATE_ON || state == STATE_MIDDLE_ON;

    // Draw track
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(isOn ? 0xFFF53334 : 0xFF4BD763);
    canvas.drawPath(trackPath, paint);

    // Update animation state
    stateAnim = stateAnim - .1f > 0 ? stateAnim - .1f : 0f;
    thumbAnim = thumbAnim - .1f > 0 ? thumbAnim - .1f : 0f;

    // When on, the overlay shrinks from scaleFactor to 0; when off, it grows back. shiftX moves
    // the scale pivot toward the thumb's side.
    float factor = scaleFactor * (isOn ? stateAnim : 1 - stateAnim);
    float shiftX = (thumbEndX + thumbRadius - centerX) * (isOn ? 1 - stateAnim : stateAnim);

    // Drawing off color over the track
    canvas.save();
    canvas.scale(factor, factor, centerX + shiftX, centerY);
    paint.setColor(0xFF4BD763);
    canvas.drawPath(trackPath, paint);
    // Revert canvas changes
    canvas.restore();

    // Move thumb to X/Y coordinate
    canvas.save();
    // thumbOffsetY drops the shadow below the track before the thumb body is drawn.
    canvas.translate(computeThumbOffset(thumbAnim), thumbOffsetY);

    // Builds the thumb path, this updates rather than recreates the path
    buildThumbPath(state == STATE_MIDDLE_ON || state == STATE_MIDDLE_OFF ? 1 - thumbAnim : thumbAnim);
    // Draw the shadow
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xFFF53334);
    paint.setShader(shadowGradient);
    canvas.drawPath(thumbPath, paint);
    paint.setShader(null);

    // Undoes the vertical offset so the white thumb sits over the track, above its shadow.
    canvas.translate(0, -thumbOffsetY);

    // Draw the thumb:
    canvas.scale(0.98f, 0.98f, thumbSize / 2, thumbSize / 2);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.WHITE);
    canvas.drawPath(thumbPath, paint);
    // Draw the border thumb border after the fill
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth * 0.5f);
    paint.setColor(isOn ? 0xFFBFBFBF : 0xFF4ADA60);
    canvas.drawPath(thumbPath, paint);
    // Revert translation
    canvas.restore();
    // reset clears style, shader and antialiasing, so every draw must set them again.
    paint.reset();

    // Continue animating while either animation is running
    if (stateAnim > 0 || thumbAnim > 0)
      invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    if (state == STATE_ON || state == STATE_OFF) {
      // Touches fall through to super only while both animations are still running.
      if (stateAnim * thumbAnim != 0) {
        return super.onTouchEvent(event);
      }
      final int action = event.getAction();
      switch (action) {

        case MotionEvent.ACTION_DOWN:
          // Returning true on down is what delivers the matching up or cancel event.
          return true;
        // A cancelled gesture toggles the switch just as a release does.
        case MotionEvent.ACTION_CANCEL:
          // Same handling as MotionEvent.ACTION_UP
        case MotionEvent.ACTION_UP:
          lastState = state;
          if (state == STATE_OFF) {
            transitionTo(STATE_MIDDLE_OFF);
          } else if (state == STATE_ON) {
            transitionTo(STATE_MIDDLE_ON);
          }
          thumbAnim = 1;
          invalidate();
          if (stateListener != null) {
            // From a middle state, the default listener calls updateState to finish at ON or OFF.
            // A custom listener replaces that, so the view stays in the middle state until
            // setState is called.
            if (state == STATE_MIDDLE_OFF) {
              stateListener.onStateOn();
            } else if (state == STATE_MIDDLE_ON) {
              stateListener.onStateOff();
            }
          }
          break;
        default:
          return super.onTouchEvent(event);
      }
    }
    return super.onTouchEvent(event);
  }

  /**
   * lastState feeds computeThumbOffset. postInvalidate also works from threads other than the UI
   * thread.
   */
  private void transitionTo(int to) {
    lastState = state;
    state = to;
    postInvalidate();
  }

  /**
   * @return Current state
   */
  public int getState() {
    return state;
  }

  /**
   * Sets the checked/on state of this button
   *
   */
  public void setState(boolean on) {
    // Starts no animation counters, so the thumb jumps straight to its position.
    transitionTo(on ? STATE_ON : STATE_OFF);
  }

  /**
   * Applies the state after 100 ms on the UI thread, animating through updateState.
   */
  public void setStateDelayed(boolean on) {
    final int tag = on ? STATE_ON : STATE_OFF;
    postDelayed(new Runnable() {
      @Override
      public void run() {
        updateState(tag);
      }
    }, 100);
  }

  synchronized private void updateState(int tag) {
    // Only ON and OFF are accepted. The color overlay restarts only when the side actually
    // changes, while the thumb always animates.
    if (tag == STATE_ON || tag == STATE_OFF) {
      if (tag == STATE_ON && (lastState == STATE_OFF || lastState == STATE_MIDDLE_OFF)
          || tag == STATE_OFF && (lastState == STATE_ON || lastState == STATE_MIDDLE_ON)) {
        stateAnim = 1f;
      }
      thumbAnim = 1f;
      transitionTo(tag);
    }
  }

  public void setOnStateChangedListener(OnStateChangedListener listener) {
    // Rejecting null keeps stateListener non-null, since it starts with the default listener.
    if (listener == null)
      throw new IllegalArgumentException("empty listener");
    stateListener = listener;
  }

  public interface OnStateChangedListener {
    void onStateOn();

    void onStateOff();
  }
}
