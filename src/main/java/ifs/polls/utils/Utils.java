/*
 * Shared helpers: connectivity and screen-size queries, themed dialogs, locale switching, a
 * recursive view search by tag, debug logging and the encrypted preference store. The dialog
 * builders inflate layouts that share the ids clDialogTitlebar, tvDialogTitle, tvDialogMessage and
 * btnCloseDialog, and color them from Theme. showMessage and both progress builders return early
 * when checkActivityIsFinishing reports a dead Activity. Globals reads and writes its persistent
 * values through new_EncryptedSharedPreferences, which caches one instance in the static prefs
 * field.
 */
package ifs.polls.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import ifs.polls.R;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utils {

    /**
     * Cache for the encrypted store. It is null until the first successful
     * new_EncryptedSharedPreferences call and is reset to null when creation fails.
     */
    static private SharedPreferences prefs;

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is reported as false.
        // A network that is still connecting already counts as true.
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public static float getScreenAspectRatio(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float width = outMetrics.widthPixels;
        float height = outMetrics.heightPixels;

        // Width divided by height in pixels. For example, 1080 by 1920 in portrait gives 0.5625,
        // and the same screen in landscape gives about 1.78.
        return width / height;
    }

    public static float getScreenWidth(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static void showMessage(final String message, final String buttonMessage, final Activity context) {
        Utils.showMessage(message, buttonMessage, context, null);
    }

    /**
     * The dialog is not cancelable, so back-press does nothing; only the close icon or the
     * continue button ends it.
     */
    public static void showMessage(final String message, final String buttonMessage, final Activity context, final DialogInterface.OnClickListener onOk) {

        if (checkActivityIsFinishing(context)) {
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.RADialog);
        dialog.setContentView(R.layout.message_dialog);

        TextView msg = dialog.findViewById(R.id.tvDialogMessage);
        msg.setText(message);

        //title text
        TextView title = dialog.findViewById(R.id.tvDialogTitle);

        //title background
        RelativeLayout titlebar = dialog.findViewById(R.id.clDialogTitlebar);
        titlebar.setBackgroundColor(Theme.getBrandColor());

        ImageView cancel = dialog.findViewById(R.id.btnCloseDialog);
        cancel.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(context, cancel, true, Theme.getTextColor(), Theme.getTextColor());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        title.setBackgroundColor(Theme.getBrandColor());
        title.setTextColor(Theme.getTextColor());

        Button btnContinue = dialog.findViewById(R.id.btnContinue);
        btnContinue.setText(buttonMessage);

        //border
        GradientDrawable drawable = (GradientDrawable) btnContinue.getBackground();
        // The cast requires the button background in the layout to be a shape drawable. The border
        // is 4 pixels wide and drawn in the secondary color.
        drawable.setStroke(4, Theme.getSecondaryColor()); //stroke thickness and color

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a callback is given, the dialog is not dismissed here. The callback
                // receives the dialog with which set to 1 and must dismiss it itself.
                if (onOk != null) {
                    //user specified callback
                    onOk.onClick(dialog, 1);
                } else {
                    // Skips dismissing when the Activity is already finishing, so the window of a
                    // dead Activity is not touched.
                    if (Utils.checkActivityIsFinishing(context)) {
                        return;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    //user didn't specify callback, just dismiss the dialog
                }
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns the dialog now showing, or the passed-in dialog untouched when the Activity is
     * finishing. This lets callers keep one variable and dismiss it later.
     */
    public static Dialog showNewProgressDialog(final Context context, Dialog dialog, String message) {

        // The arc loader gets the brand color twice, so the spinning arc stays a single color.
        int[] colors = {
                Theme.getBrandColor(),
                Theme.getBrandColor()
        };


        if (checkActivityIsFinishing(context)) {
            return dialog;
        }

        //use old progress dialog for RTL languages
        if (isRTL()) {
            // Hebrew (RTL) uses the classic ProgressDialog instead, shown non-cancelable and with
            // the default cancel listener.
            return Utils.showProgressDialog(context, dialog, message, false, null);
        }

        SimpleArcDialog simpledialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText(message);
        configuration.setColors(colors);

        configuration.setAnimationSpeed(SimpleArcLoader.SPEED_MEDIUM);
        simpledialog.setConfiguration(configuration);
        simpledialog.show();

        return simpledialog;
    }

    /**
     * Builds a ProgressDialog and then swaps its content for the progress_dialog layout. The title
     * and wait text passed to ProgressDialog.show are therefore replaced by the message and an
     * empty title.
     */
    public static Dialog showProgressDialog(final Context context, Dialog dialog, String message,
                                            boolean cancellable,
                                            DialogInterface.OnCancelListener listener) {

        if (checkActivityIsFinishing(context)) {
            return dialog;
        }

        DialogInterface.OnCancelListener on = listener;

        //user didn't specify a cancel listener
        if (listener == null) {
            // Default listener that cancels the dialog that fired the event.
            on = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            };
        }

        ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.loading_polls),
                context.getString(R.string.wait_message), true, cancellable, on);

        progress.setContentView(R.layout.progress_dialog);

        TextView tvDialogMessage = progress.findViewById(R.id.tvDialogMessage);
        tvDialogMessage.setText(message);

        RelativeLayout titlebar = progress.findViewById(R.id.clDialogTitlebar);
        titlebar.setBackgroundColor(Theme.getBrandColor());

        ImageView btnCloseDialog = progress.findViewById(R.id.btnCloseDialog);
        // The close icon is hidden, so only back-press (when cancellable) or the caller can end
        // the dialog.
        btnCloseDialog.setVisibility(View.GONE);

        TextView tvDialogTitle = progress.findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText("");
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());

        return progress;
    }

    /**
     * Neither button dismisses the dialog on its own, so onOk and onNo, each called with which set
     * to 1, must do it. Both are invoked without a null check, so callers pass non-null listeners.
     * The close icon dismisses the dialog without calling either listener.
     */
    public static void showTwoButtonsMessage(final Context context, final String message, String yesText, final DialogInterface.OnClickListener onOk, String noText, final DialogInterface.OnClickListener onNo, boolean cancelable) {

        final Dialog dialog = new Dialog(context, R.style.RADialog);
        dialog.setContentView(R.layout.message_dialog_two_buttons);


        //title background
        RelativeLayout titlebar = dialog.findViewById(R.id.clDialogTitlebar);
        titlebar.setBackgroundColor(Theme.getBrandColor());

        TextView title = dialog.findViewById(R.id.tvDialogTitle);
        title.setBackgroundColor(Theme.getBrandColor());
        title.setTextColor(Theme.getTextColor());

        ImageView imgcancel = dialog.findViewById(R.id.btnCloseDialog);
        imgcancel.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(context, imgcancel, true, Theme.getTextColor(), Theme.getTextColor());
        imgcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView msg = dialog.findViewById(R.id.tvDialogMessage);
        msg.setText(message);

        Button btnContinue = dialog.findViewById(R.id.btnContinue);
        btnContinue.setText(yesText);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk.onClick(dialog, 1);
            }
        });

        //border
        GradientDrawable drawable = (GradientDrawable) btnContinue.getBackground();
        drawable.setStroke(4, Theme.getSecondaryColor()); //stroke thickness and color

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setText(noText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNo.onClick(dialog, 1);
            }
        });

        //border
        drawable = (GradientDrawable) btnCancel.getBackground();
        drawable.setStroke(4, Theme.getSecondaryColor()); //stroke thickness and color

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Only an Activity can be finishing; any other Context, such as the application context,
     * yields false.
     */
    public static boolean checkActivityIsFinishing(final Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    public static void parseHandlerMessage(Activity context, String response) {

    }

    /**
     * Maps a two-letter code, mostly a country code, to a Locale, sets it as the JVM default and
     * returns a new Context carrying it. Callers must load resources through the returned context
     * to get the chosen language.
     */
    public static Context updateResources(Context context, String language) {

        // A null language throws NullPointerException here. For example, "mx" becomes "MX" and
        // selects es_MX, "US" gives plain English and "HE" gives he_IL.
        String lang = language.toUpperCase();

        Locale locale = null;

        if (lang.equalsIgnoreCase("ES")) {
            locale = new Locale("ES");
        } else if (lang.equalsIgnoreCase("MX")) {
            locale = new Locale("es", "MX");
        } else if (lang.equalsIgnoreCase("FR")) {
            locale = new Locale("FR");
        } else if (lang.equalsIgnoreCase("US")) {
            locale = new Locale("EN");
        } else if (lang.equalsIgnoreCase("GB")) {
            locale = new Locale("en", "GB");
        } else if (lang.equalsIgnoreCase("DE")) {
            locale = new Locale("DE");
        } else if (lang.equalsIgnoreCase("CA")) {
            locale = new Locale("CA");
        } else if (lang.equalsIgnoreCase("ZH")) {
            locale = new Locale("ZH");
        } else if (lang.equalsIgnoreCase("HR")) {
            locale = new Locale("hr", "HR");
        } else if (lang.equalsIgnoreCase("BA")) {
            locale = new Locale("bs", "BA");
        } else if (lang.equalsIgnoreCase("RS")) {
            locale = new Locale("sr", "RS");
        } else if (lang.equalsIgnoreCase("ME")) {
            locale = new Locale("sr", "ME");
        } else if (lang.equalsIgnoreCase("PL")) {
            locale = new Locale("pl", "PL");
        } else if (lang.equalsIgnoreCase("PE")) {
            locale = new Locale("es", "PE");
        } else if (lang.equalsIgnoreCase("IT")) {
            locale = new Locale("it", "IT");
        } else if (lang.equalsIgnoreCase("HE")) {
            locale = new Locale("he", "IL");
        } else if (lang.equalsIgnoreCase("PT")) {
            locale = new Locale("pt", "PT");
        } else if (lang.equalsIgnoreCase("PY")) {
            locale = new Locale("es", "PY");
        } else {
            // Any unlisted code, including "", falls back to English.
            locale = new Locale("EN");
        }

        // Changing the default locale also affects String.format and date formatting done without
        // an explicit locale anywhere in the process.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);

    }

    /**
     * Searches the whole subtree depth-first, adding each child's matching descendants before the
     * child itself. For example, if group G and its child T both carry the tag, the list is [T,
     * G]. A null root yields an empty list.
     */
    public static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();

        if (root != null) {
            final int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = root.getChildAt(i);
                if (child instanceof ViewGroup) {
                    views.addAll(getViewsByTag((ViewGroup) child, tag));
                }

                final Object tagObj = child.getTag();
                // Tags are compared with equals, so only tag objects equal to the given string
                // match.
                if (tagObj != null && tagObj.equals(tag)) {
                    views.add(child);
                }
            }
        }

        return views;
    }

    /**
     * SimpleDateFormat patterns with day, month, four-digit year and a 24-hour clock.
     */
    public static final String FORMAT_DATETIME = "dd/MM/yyyy HH:mm";
    public static final String FORMAT_DATE = "dd/MM/yyyy";
    public static final String FORMAT_TIME = "HH:mm";

    public static void dlog(String msg) {
        // hh is a 12-hour clock with no AM/PM marker, so 13:05 and 01:05 log the same time.
        String date = new SimpleDateFormat("hh:mm:ss.SSS").format(new Date());
        Log.i("debuglog", msg + ": " + date);
    }

    /**
     * Returns a fresh random UUID on every call, so two calls never return the same token. The
     * context is not used.
     */
    public static String getDeviceToken(final Context context) {
        try {
            return UUID.randomUUID().toString();
        } catch (SecurityException e) {
            dlog("getDeviceToken error : " + e.getMessage());
            return "";
        }
    }

    /**
     * True only for the code "HE". The language is "" until Globals.setvLanguage or
     * Globals.vLanguagePrefs has run, which gives false.
     */
    public static boolean isRTL() {
        return Globals.getvLanguage().equalsIgnoreCase("HE");

    }

    /**
     * Creates a new encrypted preferences object, or returns the one previously created.
     * */
    public static SharedPreferences new_EncryptedSharedPreferences(Context context) {
        // Builds the store once; later calls return the cached instance whatever context they
        // pass.
        if (prefs == null) {
            // The default preferences are assigned first, then replaced by the encrypted store on
            // success or reset to null on failure.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String mainKeyAlias = null;

            try {
                // Gets or creates the AES-256-GCM master key in the Android Keystore and returns
                // its alias.
                mainKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            } catch (GeneralSecurityException e) {
                // Clearing the cache before rethrowing lets a later call retry creation from
                // scratch instead of returning the plain default preferences.
                prefs = null;
                throw new IllegalStateException(e);
            } catch (IOException e) {
                prefs = null;
                throw new IllegalStateException(e);
            }

            try {
                // Preference names are encrypted with AES-256-SIV, which is deterministic so a
                // name can still be looked up. Values are encrypted with AES-256-GCM and kept in
                // the file "secret_shared_prefs".
                prefs = EncryptedSharedPreferences.create(
                        "secret_shared_prefs",
                        mainKeyAlias,
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            } catch (GeneralSecurityException e) {
                prefs = null;
                throw new IllegalStateException(e);
            } catch (IOException e) {
                prefs = null;
                throw new IllegalStateException(e);
            }

        }

        return prefs;
    }


}
