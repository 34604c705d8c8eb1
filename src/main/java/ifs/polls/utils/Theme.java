/*
 * Holds the app's color palette in static fields and tints image views and buttons with it. The
 * enabled/disabled helpers apply a color filter in SRC_IN mode, which recolors the opaque pixels
 * of the image with one flat color. The setters change the palette for every later call, including
 * the dialogs built in Utils.
 */
package ifs.polls.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import ifs.polls.R;

public class Theme {
    /**
     * Default brand color, used for the enabled state by the two overloads that take no colors and
     * by Utils for dialog title bars.
     */
    private static int brandColor = Color.parseColor("#0047ba");
    private static int secondary_color = Color.parseColor("#0047ba");
    private static int disabledColor = Color.parseColor("#707070");
    private static int text_color = Color.parseColor("#ffffff");

    /**
     * The disabled tint comes from the R.color.disabled_button_color resource, not from the
     * disabledColor field. A null view is ignored, and a null enabled throws NullPointerException
     * on unboxing.
     */
    public static void setImageViewEnabled(Context context, ImageView imageview, Boolean enabled) {
        if (imageview != null) {
            if (enabled) {
                imageview.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
            } else {
                imageview.setColorFilter(ContextCompat.getColor(context, R.color.disabled_button_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void setImageButtonEnabled(Context context, ImageButton imagebutton, Boolean enabled) {
        if (imagebutton != null) {
            if (enabled) {
                imagebutton.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
            } else {
                imagebutton.setColorFilter(ContextCompat.getColor(context, R.color.disabled_button_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Overload with explicit colors that does not read the context. Utils passes the text color
     * for both states to tint its dialog close icons.
     */
    public static void setImageButtonEnabled(Context context, ImageButton imagebutton, Boolean enabled, int enabledColor, int disabledColor) {
        if (imagebutton != null) {
            if (enabled) {
                imagebutton.setColorFilter(enabledColor, PorterDuff.Mode.SRC_IN);
            } else {
                imagebutton.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void setImageViewEnabled(Context context, ImageView imageview, Boolean enabled, int enabledColor, int disabledColor) {
        if (imageview != null) {
            if (enabled) {
                imageview.setColorFilter(enabledColor, PorterDuff.Mode.SRC_IN);
            } else {
                imageview.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static int getBrandColor() {
        return brandColor;
    }

    public static int getDisabledColor() {
        return disabledColor;
    }

    public static int getSecondaryColor() {
        return secondary_color;
    }

    public static int getTextColor() {
        return text_color;
    }

    /**
     * Affects only views tinted or dialogs built after the call; views already tinted keep their
     * filter.
     */
    public static void setBrandColor(int brandColor) {
        Theme.brandColor = brandColor;
    }

    public static void setSecondaryColor(int secondary_color) {
        Theme.secondary_color = secondary_color;
    }

    public static void setTextColor(int text_color) {
        Theme.text_color = text_color;
    }
}
