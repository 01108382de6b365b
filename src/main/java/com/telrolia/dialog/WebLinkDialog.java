/*
 * MaterialDialog variant whose message is HTML with clickable links. setMessage keeps the raw HTML
 * in htmlContent instead of the parent's message. After the parent builds its view, initViews
 * parses that HTML and, in buildLinkText, puts a ClickableSpan over each URLSpan range. The span
 * colors its link with linkColor and reports the link text and span to OnWebLinkClickListener.
 */
package com.telrolia.dialog;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WebLinkDialog extends MaterialDialog {
    private TextView htmlContentView;
    private String htmlContent = "";
    private OnWebLinkClickListener linkClickListener;
    /**
     * Default link color is opaque blue in ARGB form.
     */
    private int linkColor = 0xff0000ff;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent sets up title, buttons and content first; initViews then replaces the content
        // text.
        View view = super.createContentView(inflater, container, savedInstanceState);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        htmlContentView = view.findViewById(R.id.tvContent);
        htmlContentView.setAutoLinkMask(Linkify.WEB_URLS);
        // Without a non-empty setMessage value htmlContent stays empty and so does the text.
        Spanned spanned = Html.fromHtml(htmlContent);

        htmlContentView.setText(buildLinkText(spanned));

        // LinkMovementMethod is what passes taps on the text on to ClickableSpan.onClick.
        htmlContentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public MaterialDialog setMessage(CharSequence message) {
        // Null or empty input is ignored, so an earlier HTML message is kept. The parent's
        // setMessage is never called, so the parent's own message stays unset.
        if (TextUtils.isEmpty(message)) return this;
        htmlContent = message.toString();
        return this;
    }

    public WebLinkDialog setOnWebLinkClickListener(OnWebLinkClickListener clickListener) {
        this.linkClickListener = clickListener;
        return this;
    }

    public WebLinkDialog setLinkColor(@ColorInt int color) {
        linkColor = color;
        return this;
    }

    private void applyClickableSpan(SpannableStringBuilder builder, final URLSpan span) {
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);

        // The link's visible text is copied now, so the listener gets the text as shown when the
        // view was built.
        final char[] chars = new char[end - start];
        builder.getChars(start, end, chars, 0);
        int flags = builder.getSpanFlags(span);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // linkColor is read whenever the span is drawn, and links are drawn without an
                // underline.
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // The listener is read at click time, so it can be set after the view is built;
                // with none set the click does nothing here.
                if (linkClickListener != null) {
                    linkClickListener.onWebLinkClick(new String(chars), span);
                }
            }
        };
        // The new span uses the same range and flags as the URLSpan, which stays in place.
        builder.setSpan(clickableSpan, start, end, flags);
    }

    private CharSequence buildLinkText(Spanned text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Collects the URLSpans that Html.fromHtml made from anchor tags. Example: an anchor with
        // text "Help" at the start yields a span over 0 to 4, and a click reports "Help" together
        // with that span.
        URLSpan[] spans = builder.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            applyClickableSpan(builder, span);
        }
        return builder;
    }

    public interface OnWebLinkClickListener {
        void onWebLinkClick(String content, URLSpan urlSpan);
    }
}
