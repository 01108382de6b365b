/*
 * Draws a tooltip bubble with text and a downward arrow beneath it, sized from the text.
 * initPaints sets up the paints, arrow size and padding and computes the default width and height
 * that onMeasure uses for wrap_content sides; setTips and the text-size setter recompute them and
 * request a new layout. Nothing is drawn until setTriangleX gives the arrow a nonzero x, which
 * PrivacyTextLayout does after layout. The color setters change the paints and request a redraw.
 */
package net.synero.baselibrary.widget.privacy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.synero.baselibrary.util.AndroidUtil;
import net.synero.ws_baselibrary.R;

public class PolicyTipsView extends View {
    private Paint bgPaint;
    private Paint textPaint;
    /**
     * Default text; its measured width also sets the default view width.
     */
    private String tips = "请先勾选同意再开启";

    private int width = 0;
    private int height = 0;
    private int padding = 0;

    private float arrowSize;

    /**
     * X of the arrow tip in this view's coordinates; 0 means unset and suppresses drawing.
     */
    private float triangleX;

    public PolicyTipsView(Context context) {
        this(context, null);
    }

    public PolicyTipsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolicyTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        arrowSize = AndroidUtil.dp2px(getContext(), 6f);
        padding = AndroidUtil.dp2px(getContext(), 6f);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.login_color_black));
        bgPaint.setStyle(Paint.Style.FILL);

        // Copying bgPaint gives the text the same anti-aliasing and fill style before it gets its
        // own color and a 40 px size.
        textPaint = new Paint(bgPaint);
        textPaint.setTextSize(40f);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        // With arrow size a and padding p, the height is text height + a + 2p and the width is
        // text width + 2p.
        height = (int) (getTextHeight(textPaint) + arrowSize + padding * 2);
        width = (int) measureText(textPaint, tips) + padding * 2;

    }

    /**
     * 设置字体大小
     */
    public void setTextSize(float textSize) {
        if (textPaint != null) {
            textPaint.setTextSize(textSize);
        }
        setTips(tips);
    }

    /**
     * 设置字体颜色
     */
    public void setTextColor(int color) {
        if (textPaint != null) {
            textPaint.setColor(color);
        }
        invalidate();
    }

    /**
     * 设置背景颜色
     */
    public void setBgColor(int color) {
        if (bgPaint != null) {
            bgPaint.setColor(color);
        }
        invalidate();
    }

    /**
     * 设置文字内容
     */
    private void setTips(String tips) {
        this.tips = tips;
        this.height = (int) (getTextHeight(textPaint) + arrowSize + padding * 2);
        this.width = (int) measureText(textPaint, this.tips) + padding * 2;
        requestLayout();
        invalidate();
    }

    /**
     * 设置在父控件中箭头的位置
     */
    public void setTriangleX(float x) {
        // Measured from this view's left edge; PrivacyTextLayout derives it from the checkbox
        // centre.
        this.triangleX = x;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /**
         * 获取宽-测量规则的模式和大小
         */
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        /**
         * 获取高-测量规则的模式和大小
         */
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int viewWidth = width;
        int viewHeight = height;

        // Only wrap_content sides use the computed size, and the other side takes the spec size.
        // When neither side is wrap_content, the measurement from super.onMeasure stands.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 如果宽度和高度都是warp_content,则设置为默认尺寸
            setMeasuredDimension(viewWidth, viewHeight);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 如果宽度是warp_content,则宽度设置为默认尺寸
            setMeasuredDimension(viewWidth, heightSize);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 如果高度是warp_content,则高度设置为默认尺寸
            setMeasuredDimension(widthSize, viewHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn with empty text or before an arrow position is set; an arrow position
        // of exactly 0 is also treated as unset.
        if (TextUtils.isEmpty(tips) || triangleX == 0) {
            return;
        }
        //绘制三角
        Path path = new Path();
        // The tip sits on the bottom edge and the base is arrowSize above it and arrowSize wide,
        // so the arrow points down from the bubble.
        path.moveTo(triangleX, this.height);
        path.lineTo(triangleX - arrowSize / 2, this.height - arrowSize);
        path.lineTo(triangleX + arrowSize / 2, this.height - arrowSize);
        path.close();
        canvas.drawPath(path, bgPaint);

        //绘制背景
        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.top = 0;
        rectF.right = this.width;
        // The bubble ends where the arrow's base begins and has 10 px corner radii.
        rectF.bottom = this.height - arrowSize;
        canvas.drawRoundRect(rectF, 10, 10, bgPaint);

        //绘制文本
        canvas.drawText(tips, padding, getTextHeight(textPaint) + padding / 2, textPaint);
    }

    /**
     * 测量文本长度
     */
    public float measureText(Paint textPaint, String str) {
        return textPaint.measureText(str);
    }

    /**
     * 获取字体高度
     */
    public float getTextHeight(Paint paint) {
        // Descent minus the negative ascent gives the full glyph height without leading; for
        // example ascent -37 and descent 10 give 47.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

}
