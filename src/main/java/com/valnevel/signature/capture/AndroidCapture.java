/*
 * Converts an array of pen samples captured on an Android screen into signature streams in a
 * StreamStore. store drops samples whose timestamp repeats the previous one, then writes metric
 * headers for x, y and time, the per-sample stroke, position, button, time and pressure arrays,
 * and the active extent. It also writes text and time streams that describe the device and the
 * moment of capture. The Context supplies display density and the telephony service, and the pixel
 * width and height set the coordinate ranges.
 */
package com.valnevel.signature.capture;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.valnevel.pad.PenData;
import com.valnevel.sd.Types;
import com.valnevel.sd.stream.MetricStream;
import com.valnevel.sd.stream.StrokeStream;
import com.valnevel.sd.stream.TimeStream;
import com.valnevel.sd.stream.XYMinMaxStream;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.stream.U32ArrayStream;
import com.valnevel.ut.stream.Utf8Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AndroidCapture extends Capture {

    private Context context;
    private int width;
    private int height;
    /**
     * Each sample's pressure is multiplied by this before it is stored as an integer, so a
     * pressure of 0.5 becomes 500.
     */
    public static final int MAX_PRESSURE = 1000;
    /**
     * Leading field of the driver string, which is written as VERSION;Android.
     */
    private static final String VERSION = "0001";

    public AndroidCapture(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        this.context = context;
    }

    /**
     * At least one sample must survive the filter below, because the time header and the time
     * offsets read the first and last kept sample.
     */
    public void store(StreamStore ss, PenData[] data, long trimIndexStart, long trimIndexEnd) throws StreamStoreException {

        List<PenData> penDataList = new ArrayList<>();
        // Keeps each sample from index 1 onward whose timestamp differs from its predecessor's, so
        // runs of equal timestamps collapse to one entry.
        for (int i = 1; i < data.length; i++) {
            long diff = (int) data[i].getTime() - data[i - 1].getTime();
            if (diff != 0) {
                penDataList.add(data[i]);
            }
        }
        PenData[] realData = new PenData[penDataList.size()];
        realData = penDataList.toArray(realData);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Physical size is pixels divided by dots per inch, times 25.4 mm, and xSizeMetre is
        // pixels per metre. For 1000 pixels at 400 dpi: 2.5 inches, 63.5 mm, and 1000*1000/63.5
        // gives 15748 per metre.
        double xSizeMm = (width / dm.xdpi) * 25.4d;
        int xSizeMetre = (int) (width * 1000 / xSizeMm);
        MetricStream xposHeader = new MetricStream(StreamId.StreamId_sd_XposHeader);
        xposHeader.reset(0, width, xSizeMetre, Types.unit_t.u_metre.getValue(), 0);
        ss.addStream(xposHeader);

        double ySizeMm = (height / dm.ydpi) * 25.4d;
        int ySizeMetre = (int) (height * 1000 / ySizeMm);
        MetricStream yposHeader = new MetricStream(StreamId.StreamId_sd_YposHeader);
        yposHeader.reset(0, height, ySizeMetre, Types.unit_t.u_metre.getValue(), 1);
        ss.addStream(yposHeader);

        // Time runs from 0 to the span between the first and last kept sample, at 1000 units per
        // second, to match the offsets written below.
        MetricStream timeHeader = new MetricStream(StreamId.StreamId_sd_TimeHeader);
        timeHeader.reset(0, (int) (realData[realData.length - 1].getTime() - realData[0].getTime()), 1000, Types.unit_t.u_second.getValue(),
                0);
        ss.addStream(timeHeader);

        StrokeStream strokeData = new StrokeStream(StreamId.StreamId_sd_StroData);
        U32ArrayStream xposData = new U32ArrayStream(StreamId.StreamId_sd_XposData, U32ArrayStream.Encoding.Encoding_delta);
        U32ArrayStream yposData = new U32ArrayStream(StreamId.StreamId_sd_YposData, U32ArrayStream.Encoding.Encoding_delta);
        U32ArrayStream bttnData = new U32ArrayStream(StreamId.StreamId_sd_BttnData, U32ArrayStream.Encoding.Encoding_delta);
        U32ArrayStream timeData = new U32ArrayStream(StreamId.StreamId_sd_TimeData, U32ArrayStream.Encoding.Encoding_delta);

        // Strokes start at 0 with the pen assumed down, and the count grows whenever the switch
        // state flips, so the states true, true, false, true give strokes 0, 0, 1, 2.
        int stroke = 0;
        final boolean pen = true;
        boolean lastState = pen;
        for (int i = 0; i < realData.length; i++) {
            if (realData[i].isSw() != lastState) {
                lastState = realData[i].isSw();
                stroke++;
            }
            strokeData.value(realData[i].isSw(), stroke);
            xposData.value((int) realData[i].getX());
            yposData.value((int) realData[i].getY());
            bttnData.value(realData[i].isSw() ? 1 : 0);
            timeData.value((int) (realData[i].getTime() - realData[0].getTime()));
        }
        ss.addStream(strokeData);
        ss.addStream(xposData);
        ss.addStream(yposData);
        ss.addStream(timeData);
        ss.addStream(bttnData);

        ///////////// PRESSURE /////////////////////
        U32ArrayStream presData = new U32ArrayStream(StreamId.StreamId_sd_PresData, U32ArrayStream.Encoding.Encoding_delta);
        for (int i = 0; i < realData.length; i++) {
            presData.value((int) (realData[i].getPressure() * MAX_PRESSURE));
        }
        ss.addStream(presData);
        MetricStream presHeader = new MetricStream(StreamId.StreamId_sd_PresHeader);
        // Pressure is declared over 0 to 1000, with an unknown unit and a resolution of 0.
        presHeader.reset(0, 1000, 0, Types.unit_t.u_unknown.getValue(), 0);
        ss.addStream(presHeader);

        XYMinMaxStream extent = new XYMinMaxStream(StreamId.StreamId_sd_ActiveExtent);
        extent.reset(0, 0, width, height);
        ss.addStream(extent);

        String machineOs = "Android " + Build.VERSION.RELEASE;
        Utf8Stream machine = new Utf8Stream(StreamId.StreamId_sd_MachineOS);
        machine.setValue(machineOs);
        ss.addStream(machine);

        Utf8Stream drv = new Utf8Stream(StreamId.StreamId_sd_Driver);
        String drvStr = VERSION + ";" + "Android";
        drv.setValue(drvStr);
        ss.addStream(drv);

        // If getDeviceId throws SecurityException, deviceId keeps the value unknown.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "unknown";
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
        }
        // Digitizer text has the form manufacturer;'model';incremental build;device id.
        StringBuilder dgStr = new StringBuilder(Build.MANUFACTURER).append(";'").append(Build.MODEL).append("';")
                .append(Build.VERSION.INCREMENTAL).append(";").append(deviceId);
        Utf8Stream digitizer = new Utf8Stream(StreamId.StreamId_sd_Digitizer);
        digitizer.setValue(dgStr.toString());
        ss.addStream(digitizer);

        TimeZone tz = TimeZone.getDefault();

        long currtime = System.currentTimeMillis();

        // tmpDate is local time in seconds: the UTC milliseconds plus the zone's offset at this
        // instant, divided by 1000. The offset is also stored in minutes, so 3600000 ms is stored
        // as 60.
        long tmpDate = tz.getOffset(currtime);
        tmpDate = (currtime + tmpDate) / 1000;

        int tmpTz = tz.getOffset(currtime) / 60000;

        TimeStream whenStream = new TimeStream(StreamId.StreamId_sd_When);
        whenStream.reset(tmpDate, tmpTz);
        ss.addStream(whenStream);
    }

}
