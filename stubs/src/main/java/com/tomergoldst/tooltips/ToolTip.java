// Stand-in for the tooltips library (com.tomergoldst.tooltips): the version that the registry
// serves (1.0.6) lacks setTextAppearance and ToolTipsManager.dismissAll, which the app calls.
// A tooltip's message, anchor, the view group it is shown in, its position and its look.
// Only the members the app calls.
package com.tomergoldst.tooltips;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class ToolTip {
    public static final int POSITION_ABOVE = 0;
    public static final int POSITION_BELOW = 1;
    public static final int POSITION_LEFT_TO = 3;
    public static final int POSITION_RIGHT_TO = 4;

    final Context context;
    final View anchor;
    final ViewGroup root;
    final String message;
    final int position;
    final int textAppearance;
    final int backgroundColor;

    private ToolTip(Builder builder) {
        context = builder.context;
        anchor = builder.anchor;
        root = builder.root;
        message = builder.message;
        position = builder.position;
        textAppearance = builder.textAppearance;
        backgroundColor = builder.backgroundColor;
    }

    public static class Builder {
        private final Context context;
        private final View anchor;
        private final ViewGroup root;
        private final String message;
        private final int position;
        private int textAppearance;
        private int backgroundColor = Color.DKGRAY;

        public Builder(Context context, View anchor, ViewGroup root, String message, int position) {
            this.context = context;
            this.anchor = anchor;
            this.root = root;
            this.message = message;
            this.position = position;
        }

        public Builder setTextAppearance(int textAppearance) {
            this.textAppearance = textAppearance;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
