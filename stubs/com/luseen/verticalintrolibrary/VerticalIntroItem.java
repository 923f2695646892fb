// Stand-in for the VerticalIntro library's item (not served here): one page of the intro.
package com.luseen.verticalintrolibrary;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

public class VerticalIntroItem {

    private final int backgroundColor;
    private final int image;
    private final String title;
    private final String text;

    private VerticalIntroItem(Builder builder) {
        backgroundColor = builder.backgroundColor;
        image = builder.image;
        title = builder.title;
        text = builder.text;
    }

    @ColorRes
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @DrawableRes
    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public static class Builder {

        private int backgroundColor;
        private int image;
        private String title;
        private String text;

        public Builder backgroundColor(@ColorRes int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder image(@DrawableRes int image) {
            this.image = image;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public VerticalIntroItem build() {
            return new VerticalIntroItem(this);
        }
    }
}
