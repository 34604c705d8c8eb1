package ifs.ra;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * App colours held as static ints: the brand colours that the server sends for the user, the brand
 * or the vehicle (see Agenda and ExActivity), or the defaults until then. The polls module keeps
 * its own copy, ifs.polls.utils.Theme, with the same defaults and tint methods; the app hands it
 * the current colours as extras when it opens a poll.
 *
 * The fields are public so Kotlin callers read them as Theme.brandColor; Java callers use the
 * getters. Setters affect only later calls, so views already tinted keep their old filter.
 */
public class Theme {
    private static final int DEFAULT_BRAND_COLOR = Color.parseColor("#0047ba");
    private static final int DEFAULT_SECONDARY_COLOR = Color.parseColor("#0047ba");
    private static final int DEFAULT_DISABLED_COLOR = Color.parseColor("#707070");
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#ffffff");

    public static int brandColor = DEFAULT_BRAND_COLOR;
    public static int secondaryColor = DEFAULT_SECONDARY_COLOR;
    public static int disabledColor = DEFAULT_DISABLED_COLOR;
    public static int textColor = DEFAULT_TEXT_COLOR;

    /**
     * Back to the default colours, used when a screen that took a vehicle's brand colours closes
     * and no colour is configured for the user.
     */
    public static void resetColors() {
        brandColor = DEFAULT_BRAND_COLOR;
        secondaryColor = DEFAULT_SECONDARY_COLOR;
        disabledColor = DEFAULT_DISABLED_COLOR;
        textColor = DEFAULT_TEXT_COLOR;
    }

    /**
     * Font resource of the app's text in generated reports and previews, for
     * ResourcesCompat.getFont.
     */
    public static int getFontType() {
        return R.font.montserrat_regular;
    }

    /**
     * The disabled tint comes from R.color.disabled_button_color, not from disabledColor. A null
     * view is ignored. SRC_IN keeps the image's alpha shape and replaces its colour.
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
        setImageViewEnabled(context, imagebutton, enabled);
    }

    /**
     * Same as the three-argument form but with caller-chosen colours.
     */
    public static void setImageViewEnabled(Context context, ImageView imageview, Boolean enabled, int enabledColor, int disabledColor) {
        if (imageview != null) {
            imageview.setColorFilter(enabled ? enabledColor : disabledColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setImageButtonEnabled(Context context, ImageButton imagebutton, Boolean enabled, int enabledColor, int disabledColor) {
        setImageViewEnabled(context, imagebutton, enabled, enabledColor, disabledColor);
    }

    public static int getBrandColor() {
        return brandColor;
    }

    public static int getSecondaryColor() {
        return secondaryColor;
    }

    public static int getDisabledColor() {
        return disabledColor;
    }

    public static int getTextColor() {
        return textColor;
    }

    public static void setBrandColor(int brandColor) {
        Theme.brandColor = brandColor;
    }

    public static void setSecondaryColor(int secondaryColor) {
        Theme.secondaryColor = secondaryColor;
    }

    public static void setTextColor(int textColor) {
        Theme.textColor = textColor;
    }
}
