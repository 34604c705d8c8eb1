// Stand-in for com.leo.simplearcloader's ArcConfiguration (no registry serves it): the loader's
// style, colours, speed and text. Only the members the app and the polls module call.
package com.leo.simplearcloader;

import android.content.Context;
import android.graphics.Color;

public class ArcConfiguration {
    private SimpleArcLoader.STYLE loaderStyle = SimpleArcLoader.STYLE.SIMPLE_ARC;
    private int[] colors = {Color.GRAY};
    private int animationSpeed = SimpleArcLoader.SPEED_MEDIUM;
    private String text = "";

    public ArcConfiguration(Context context) {
    }

    public void setLoaderStyle(SimpleArcLoader.STYLE loaderStyle) {
        this.loaderStyle = loaderStyle;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }

    public void setAnimationSpeed(int animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    public int getAnimationSpeed() {
        return animationSpeed;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
