/*
 * Gathers manufacturer, model, build and screen details of the running device into public fields
 * as soon as it is constructed, and turns an instance into JSON with Gson. capture reads the
 * static Build values and the activity's default display. It also copies the model into the shared
 * static Utils.MODEL_DISPOSITIVE, so constructing an instance changes global state. Fields that
 * capture never sets keep their initial values, such as "no" for both NFC fields.
 */
package ifs.ra.obj;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.gson.Gson;

import ifs.ra.Utils;

public class InfoDevice {
    public String Manufacturer_value;
    public String Brand_value;
    public String Model_value;
    public String Host_value;
    public String Board_value;
    public String Hardware_value;
    public String BootLoader_value;
    public String User_value;
    public int UID_value;
    public String android_id;
    public String ScreenResolution_value;
    public String screen_size;
    public String screen_density;
    public String Name_commercial = "";
    public String EnterbyNfc = "no";
    public String ExistNfc = "no";
    public String DatetimeAccess;

    public String Version;
    public String Build_ID;
    public String Build_Time;
    public String API_level;

    public String Fingerprint;

    public String Name;

    /**
     * activity must be non-null, because capture reads the display and the ANDROID_ID setting
     * through it.
     */
    public InfoDevice (Context context, Activity activity){
        this.capture(context, activity);
    }

    public void capture (Context context, Activity activity){
        // Qué marca? Qué modelo? Qué versión?
        Manufacturer_value = Build.MANUFACTURER;
        Brand_value = Build.BRAND;
        Model_value = Build.MODEL;
        Board_value = Build.BOARD;
        Hardware_value = Build.HARDWARE;
        Utils.MODEL_DISPOSITIVE = Model_value;
        android_id = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Resolución de la pantalla:
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        // Computes the diagonal in inches from pixels divided by physical dots per inch on each
        // axis. For example, 1080 px at 400 xdpi is 2.7 and 1920 px at 400 ydpi is 4.8, giving
        // sqrt(2.7² + 4.8²) ≈ 5.51.
        double x = Math.pow((double) screenWidth / dm.xdpi, 2);
        double y = Math.pow((double) screenHeight / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        // String.format uses the default locale, so the decimal separator may be a comma.
        String finScreenSize = String.format("%.2f", screenInches);

        // density is a scale relative to 160 dpi, so a density of 2.625 gives 420.
        int dpi = (int) (dm.density * 160f);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        ScreenResolution_value = height + " * " + width + " pixels";
        screen_size = finScreenSize + " inches";
        screen_density = String.valueOf(dpi) + " dpi";
        BootLoader_value = Build.BOOTLOADER;
        User_value = Build.USER;
        Host_value = Build.HOST;
        Version = Build.VERSION.RELEASE;
        API_level = "" + Build.VERSION.SDK_INT;
        Build_ID = Build.ID;
        Build_Time = "" + Build.TIME;
        Fingerprint = Build.FINGERPRINT;

        Name = getDeviceName();
    }



    /**
     * Serializes the passed instance, not this one; by default Gson leaves out fields that are
     * null.
     */
    public String GetInfoJson(InfoDevice infoDevice){
        Gson gson = new Gson();
        return gson.toJson(infoDevice);

    }


    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The match is case-sensitive. When the model already begins with the manufacturer, only
        // the model is used, so the name is not repeated. For example, "abc" with model "Z5" gives
        // "Abc Z5", and model "abc z5" alone also gives "Abc Z5".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    // Upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        // Null or empty input is returned unchanged. A word that starts with digits keeps the flag
        // set until its first letter, so "2nd gen" becomes "2Nd Gen".
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        String result = "";
        boolean capitalizeNext = true;
        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                result = result + Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                result = result + c;
            }
        }
        return result;
    }
}
