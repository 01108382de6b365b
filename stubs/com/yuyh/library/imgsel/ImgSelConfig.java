// Stand-in for the imgsel image selector library (com.yuyh.library.imgsel, not served): the picker's options,
// built with the one-letter Builder setters the app calls.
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

        /** multiSelect */
        public Builder a(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        /** btnBgColor */
        public Builder g(int color) {
            btnBgColor = color;
            return this;
        }

        /** btnTextColor */
        public Builder f(int color) {
            btnTextColor = color;
            return this;
        }

        /** statusBarColor */
        public Builder b(int color) {
            statusBarColor = color;
            return this;
        }

        /** backResId */
        public Builder c(int resId) {
            backResId = resId;
            return this;
        }

        /** Another boolean option; the callers do not show what it switches, and the picker ignores it. */
        public Builder b(boolean value) {
            return this;
        }

        /** title */
        public Builder a(String title) {
            this.title = title;
            return this;
        }

        /** titleColor */
        public Builder d(int color) {
            titleColor = color;
            return this;
        }

        /** titleBgColor */
        public Builder e(int color) {
            titleBgColor = color;
            return this;
        }

        /** maxNum */
        public Builder a(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        /** build */
        public ImgSelConfig a() {
            return new ImgSelConfig(this);
        }
    }
}
