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

import ifs.ra.DeviceName;

/**
 * Snapshot of device, screen and build data, filled once by the constructor. Gson serializes all
 * public fields, so renaming one changes the JSON key.
 */
public class InfoDispositive {
    public String Name;                    //Nombre dado al móvil

    //RESOLUCIÓN DE LA PANTALLA EN PIXELS
    public String ScreenResolution_value;

    //TAMAÑO DE LA PANTALLA EN PULGADAS
    public String screen_size;

    //TAMAÑO DE LA PANTALLA EN RESOLUCIÓN DE PUNTOS POR PULGADA
    public String screen_density;

    //Cadena String de HARDWARE
    public String Hardware_value;

    //Cadena de HOST con información de Host
    public String Host_value;

    public String User_value;              // Información sobre el desarrollador o compilador de la sesión
    public int UID_value;                  //identificador del usuario del Desarrollo de la ROM
    public String android_id;              //Cadena ID de Android

    //Cadena de versión de Build que ha generado la ROM
    public String Build_ID;                //Cadena para identificar esta versión de ROM compilada con ID de versión de Build
    public String Build_Time;              //Cadena que indica en milisegundos cuándo fue creada la ROM.
    //Cadena con la información de Identificación de la Firma digital del distribuidor de la ROM.
    public String Fingerprint;             //Cadena con el nombre compuesta con la Firma digital proveida por el fabricante que la usa.

    public String ExistNfc = "No";                 //Indica si el dispositivo movil tiene antena NFC
    public String EnterbyNfc = "No";               //Indica si este proceso de captura de datos se ha obtenido por el método de ENTRADA PROPIA O NFC
    public String DatetimeAccess;          //Guarda la fecha y hora a la que se ha empezado el proceso de obtener la información sobre el dispositivo movil

    /**********************************PROPIEDADES DEL OBJETO INFODISPOSITIVE************************************************/
    //Indicar la fabricante del producto/hardware.
    public String Manufacturer_value;

    //Indicar la identidad comercial del fabricante del móvil
    public String Brand_value;

    // Indicar el nombre del modelo del móvil
    public String Model_value;

    //Nombre del producto. Contiene el nombre de desarrollo en código de la placa
    public String Board_value;

    //Versión del cargador de arranque del móvil (Fastboot) devuelto en formato cadena
    public String BootLoader_value;

    //Versión de Android del sistema operativo del dispositivo
    public String Version;

    //Valor de versión en entero de la versión de Android
    public String API_level;

    //Capturar también el nombre comercial del móvil/tablet
    public String Name_commercial = "";

    /**
     * Captures at construction time; act must be non-null because the screen metrics are read from
     * its window manager.
     */
    public InfoDispositive(Context c, Activity act)
    {
        capture(c,act);
    }

    /*****************************FUNCIÓN PARA OBTENER EL JSON DEL OBJETO InfoDispositive***********************************************/
     public String GetInfoJson(InfoDispositive myInfoDisp)
    {

        Gson gson1 = new Gson();
        // Name_commercial is serialized with whatever value it has now, which is "" until the
        // DeviceName callback has run.
        String json1 = gson1.toJson(myInfoDisp);


        return json1;
    }

    /**********************************************FUNCIÓN PARA OBTENER LA INFO DEL MÓVIL**********************************/
    public void capture(Context c, Activity act)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float screenHeight = metrics.heightPixels;
        float screenWidth = metrics.widthPixels;
        float density = metrics.density;
        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;
        // Physical size from pixels and real dpi, e.g. 1080 px / 403 dpi ≈ 2.68 in wide and 2280 /
        // 403 ≈ 5.66 in tall.
        double xinchesi=((double) screenWidth/xdpi);
        double yinchesi=((double) screenHeight/ydpi);
        // Diagonal by Pythagoras: sqrt(2.68² + 5.66²) ≈ 6.26 in.
        double myscreensize = Math.sqrt(Math.pow(xinchesi, 2)+Math.pow(yinchesi, 2));

        // density is a scale over the 160 dpi baseline, e.g. 2.625 * 160 = 420 dpi. The cast
        // truncates any fraction.
        int desnityDPI = (int) (density * 160f);
        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth_v2 = size.x;
        int screenHeight_v2 = size.y;

        //CAPTURAR LOS DATOS
        Manufacturer_value = Build.MANUFACTURER;
        Brand_value = Build.BRAND;
        Model_value  = Build.MODEL;
        Board_value  = Build.BOARD;
        Hardware_value  = Build.HARDWARE;
        final String m_android_id = Settings.Secure.getString(act.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        android_id  = m_android_id;
        // Height comes first, e.g. "2280 * 1080 Pixels", taken from Display.getSize rather than
        // from metrics.
        ScreenResolution_value  = screenHeight_v2 + " * " + screenWidth_v2 + " Pixels";
        // String.format uses the default locale, so the decimal separator may be a comma, e.g.
        // "6,26 Inches".
        screen_size  = String.format("%.2f", myscreensize) + " Inches";
        screen_density  = String.valueOf(desnityDPI) + " dpi";
        BootLoader_value  = Build.BOOTLOADER;
        User_value  = Build.USER;

        Host_value = Build.HOST;
        Version = Build.VERSION.RELEASE;
        API_level = "" +Build.VERSION.SDK_INT;
        Build_ID  = Build.ID;
        // Build.TIME is milliseconds since the epoch, stored as its decimal text.
        Build_Time  = "" + Build.TIME;


        Fingerprint  = Build.FINGERPRINT;
        Name = getDeviceName();

        // The codename is always sent. The model is added only when non-empty, so an empty model
        // leaves the lookup to the codename alone.
        DeviceName.Request request = DeviceName.with(c).setCodename(Build.DEVICE);
        if (!TextUtils.isEmpty(Build.MODEL)) {
            request.setModel(Build.MODEL);
        }
        request.request(new DeviceName.Callback() { @Override public void onFinished(DeviceName.DeviceInfo info, Exception error) {
            // On error the commercial name stays empty; it does not fall back to Name.
            if (error != null) {
                //Si hay error se deja vacío
                InfoDispositive.this.Name_commercial = "";
                return;
            }
            /*Extraer el nombre comercial dado del móvil*/
            String m_Name = info.getName();
            InfoDispositive.this.Name_commercial = m_Name;

            return;
        }});
    }


    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive check that avoids repeating the manufacturer, e.g. "acme" + "X1" gives
        // "Acme X1", but "acme" + "acme X1" gives "Acme X1" too.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    //Pone en mayúscula la primera letra de cada palabra
    private static String capitalize(String s) {
        // Null and empty input are returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        String capitalized = "";
        boolean capitalizeNext = true;
        for (char ch : chars) {
            // Only the first letter after whitespace is raised. Non-letters do not clear the flag,
            // so "2nd go" becomes "2Nd Go". Other letters keep their case.
            if (capitalizeNext && Character.isLetter(ch)) {
                capitalized = capitalized + Character.toUpperCase(ch);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(ch)) {
                    capitalizeNext = true;
                }
                capitalized = capitalized + ch;
            }
        }
        return capitalized;
    }
}
