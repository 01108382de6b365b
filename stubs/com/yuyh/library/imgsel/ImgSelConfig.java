// Stand-in for the imgsel image selector library (com.yuyh.library.imgsel, not served): the picker's options,
// built with its Builder.
package com.yuyh.library.imgsel;

public class ImgSelConfig {

    final ImageLoader loader;
    final boolean multiSelect;
    final int maxNum;
    final String title;
    final int titleColor;
    final int titleBgColor;
    final int statusBarColor;
    final int backResId;
    final int btnBgColor;
    final int btnTextColor;

    private ImgSelConfig(Builder b) {
        loader = b.loader;
        multiSelect = b.multiSelect;
        maxNum = b.maxNum;
        title = b.title;
        titleColor = b.titleColor;
        titleBgColor = b.titleBgColor;
        statusBarColor = b.statusBarColor;
        backResId = b.backResId;
        btnBgColor = b.btnBgColor;
        btnTextColor = b.btnTextColor;
    }

    public static class Builder {
        private final ImageLoader loader;
        private boolean multiSelect = true;
        private int maxNum = 9;
        private String title = "";
        private int titleColor = 0xFFFFFFFF;
        private int titleBgColor = 0xFF000000;
        private int statusBarColor = 0;
        private int backResId = 0;
        private int btnBgColor = 0;
        private int btnTextColor = 0xFFFFFFFF;

        public Builder(ImageLoader loader) {
            this.loader = loader;
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder btnBgColor(int color) {
            btnBgColor = color;
            return this;
        }

        public Builder btnTextColor(int color) {
            btnTextColor = color;
            return this;
        }

        public Builder statusBarColor(int color) {
            statusBarColor = color;
            return this;
        }

        public Builder backResId(int resId) {
            backResId = resId;
            return this;
        }

        /** Another boolean option; the callers do not show what it switches, and the picker ignores it. */
        public Builder b(boolean value) {
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public ImgSelConfig build() {
            return new ImgSelConfig(this);
        }
    }
}
