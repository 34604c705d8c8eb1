/*
 * Builds a lookup from a context and an optional codename and model, then answers through a
 * Callback posted to the main looper, so request returns before the callback runs. Only when each
 * given value equals Build.DEVICE or Build.MODEL is it this device, and only then are the
 * manufacturer and, from API 25, the Settings.Global device name read. Errors go to the callback
 * instead of being thrown.
 */
package ifs.ra;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Looks up the consumer (market) name of a device, e.g. codename "oriole" to "Pixel 6". Only the
 * device the app runs on can be named from its own settings; any other device, or one without a
 * name in its settings, gets its model. The answer always arrives later, on the main thread.
 */
public class DeviceName {

    public static Request with(Context context) {
        return new Request(context);
    }

    public interface Callback {
        void onFinished(DeviceInfo info, Exception error);
    }

    public static class DeviceInfo {
        public final String manufacturer;
        public final String marketName;
        public final String codename;
        public final String model;

        public DeviceInfo(String manufacturer, String marketName, String codename, String model) {
            this.manufacturer = manufacturer;
            this.marketName = marketName;
            this.codename = codename;
            this.model = model;
        }

        /**
         * The market name when one was found, else the model.
         */
        public String getName() {
            return TextUtils.isEmpty(marketName) ? model : marketName;
        }
    }

    public static class Request {
        private final Context context;
        private String codename;
        private String model;

        private Request(Context context) {
            // Keeps the application context when there is one, so the posted task does not hold a
            // short-lived context.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * Fields are read only when the posted task runs, so a set made after request but before
         * the task runs still counts.
         */
        public Request setCodename(String codename) {
            this.codename = codename;
            return this;
        }

        public Request setModel(String model) {
            this.model = model;
            return this;
        }

        public void request(final Callback callback) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The check runs inside the task, so this error also arrives on the main
                    // thread.
                    if (TextUtils.isEmpty(codename) && TextUtils.isEmpty(model)) {
                        callback.onFinished(null, new IllegalArgumentException("No codename or model to look up"));
                        return;
                    }
                    try {
                        callback.onFinished(lookup(), null);
                    } catch (Exception e) {
                        callback.onFinished(null, e);
                    }
                }
            });
        }

        private DeviceInfo lookup() {
            String manufacturer = null;
            String marketName = null;
            // Empty values match anything: a request with only model "X1" on a device whose
            // Build.MODEL is "X1" counts as this device.
            boolean thisDevice = (TextUtils.isEmpty(codename) || codename.equals(Build.DEVICE))
                    && (TextUtils.isEmpty(model) || model.equals(Build.MODEL));
            if (thisDevice) {
                manufacturer = Build.MANUFACTURER;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    marketName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
                }
            }
            // With no model given, this device uses Build.MODEL and another device its codename,
            // so codename "abc" alone elsewhere gives model "abc".
            return new DeviceInfo(manufacturer, marketName, codename,
                    TextUtils.isEmpty(model) ? (thisDevice ? Build.MODEL : codename) : model);
        }
    }
}
