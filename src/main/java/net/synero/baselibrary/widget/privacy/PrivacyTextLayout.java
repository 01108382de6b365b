/*
 * Combines an agreement checkbox, a text with clickable links and a PolicyTipsView hint into one
 * layout. init inflates the layout into this view, parses the link_text attribute as HTML and adds
 * a ClickableSpan over each link that reports to OnWebLinkClickListener. Toggling the checkbox
 * notifies the same listener and hides the hint. After layout, a posted task points the hint's
 * arrow at the checkbox centre.
 */
package net.synero.baselibrary.widget.privacy;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.synero.ws_baselibrary.R;

public class PrivacyTextLayout extends LinearLayout {

    private TextView textView;
    private CheckBox checkBox;
    private PolicyTipsView tipsView;

    private OnWebLinkClickListener listener;


    public PrivacyTextLayout(Context context) {
        this(context, null);
    }

    public PrivacyTextLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyTextLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With attachToRoot true, inflate returns this layout itself, so the findViewById calls
        // below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_privacy_text, this, true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.privacy_text);
        String textStr = ta.getString(R.styleable.privacy_text_link_text);
        // link_text is read as HTML, so anchor tags become URLSpans that linkifyText then covers;
        // without it the text stays empty until setWebLinkText.
        Spanned text = Html.fromHtml(textStr == null ? "" : textStr);

        textView = (TextView) view.findViewById(R.id.tvPrivacyText);
        textView.setText(linkifyText(text));
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox = (CheckBox) view.findViewById(R.id.cbAgreePrivacy);
        // Fires only when the checked state actually changes, including changes made through
        // setCheckState; the hint is hidden whatever the new state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (listener != null) {
                    listener.onAgreeChanged(isChecked);
                }
                tipsView.setVisibility(GONE);
            }
        });
        // Assigned after the checkbox listener is created; the listener reads this field only when
        // it runs.
        tipsView = (PolicyTipsView) view.findViewById(R.id.btnCheckTips);
        //调整tipsView的位置
        tipsView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) tipsView.getLayoutParams();
                int pLeft = ((View) checkBox.getParent()).getLeft();
                int left = checkBox.getLeft();
                // Example: the checkbox's parent at left 20, the checkbox at left 10 inside it and
                // 40 wide give 20 + 10 + 20 = 50; with a 16 px left margin on the tip view, the
                // arrow x is 34.
                int centerX = left + checkBox.getWidth() / 2 + pLeft;
                //去掉左边距
                centerX = centerX - layoutParams.leftMargin;
                tipsView.setTriangleX(centerX);
            }
        });
    }

    /**
     * 设置提示是否可见
     */
    public void setCheckTipsState(boolean visible) {
        tipsView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置Web页面的链接文字
     */
    public void setWebLinkText(String text) {
        // Applies the same HTML parsing and link handling as init, so links set here also report
        // to the listener.
        textView.setText(linkifyText(Html.fromHtml(text)));
    }

    /**
     * 设置checkBox的状态
     */
    public void setCheckState(boolean state) {
        // If the state changes, this also notifies the listener and hides the hint.
        checkBox.setChecked(state);
    }

    /**
     * 获取checkBox的状态
     */
    public boolean getCheckState() {
        return checkBox.isChecked();
    }

    /**
     * 处理Text中的A标签
     */
    private CharSequence linkifyText(Spanned text) {
        // Copies the text into a mutable builder so that spans can be added; every URLSpan in the
        // full range is handled.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        URLSpan[] spans = spannable.getSpans(0, text.length(), URLSpan.class);

        for (URLSpan span : spans) {
            replaceLink(spannable, span);
        }
        return spannable;
    }

    /**
     * 重新定义A标签
     */
    private void replaceLink(SpannableStringBuilder spannable, final URLSpan link) {
        // The ClickableSpan covers exactly the URLSpan's range and reuses its flags; the URLSpan
        // itself is left in place.
        int start = spannable.getSpanStart(link);
        int end = spannable.getSpanEnd(link);
        // The link's visible text is copied now, so onClick reports the text as it was when the
        // span was made.
        final char chars[] = new char[end - start];
        spannable.getChars(start, end, chars, 0);
        int flags = spannable.getSpanFlags(link);

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@Nullable TextPaint ds) {
                // Links are drawn in privacy_color without underline.
                ds.setColor(ContextCompat.getColor(getContext(), R.color.privacy_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The URLSpan is passed along so the handler can read its target with getURL.
                    listener.onWebLinkClick(new String(chars), link);
                }
            }
        }, start, end, flags);
    }

    /**
     * 设置链接点击事件
     */
    public void setOnWebLinkClick(OnWebLinkClickListener listener) {
        this.listener = listener;
    }

    /**
     * 处理Web页面的链接被点击的事件
     */
    public interface OnWebLinkClickListener {
        /**
         * content is the link's visible text; link is the URLSpan parsed from the HTML.
         */
        void onWebLinkClick(String content, URLSpan link);

        /**
         * Called with the new checked state on each change.
         */
        void onAgreeChanged(boolean state);
    }

}
