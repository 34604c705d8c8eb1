/*
 * Holds the display settings for a signature capture control, the SigObj that receives the
 * captured signature, and a list of listeners. preCapture asks those listeners, in the order they
 * were added, whether a capture may start and stops at the first refusal.
 */
package com.valnevel.sx.sigcom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

    /*!
     * @brief  Signature capture control
     */
    public class SigCtl {
        /*! UI display mode */
        private enum DisplayMode {DspForceFit, DspUseZoom, DspBestFit};
        /*! Event listener to handle capture control actions invoke by the application */
        public interface SigCtlListener {
            /**
             * Returning false vetoes the capture, and listeners added after this one are not
             * asked.
             */
            boolean preCapture(String who, String why);
        }

        private int rotation;
        private DisplayMode displayMode;
        private int zoom;
        private float inkWidth;
        private String showWho;
        private String showWhy;
        private String showWhere;
        private String showWhen;
        private String whenFormat;
        private String inputWhy;
        private String inputShow;
        private Map<String, String> appData;
        private Map<String, String> inputData;
        private String caption;
        private boolean tabStop;
        private boolean enabled;
        private long backStyle;
        private long borderStyle;
        private boolean borderVisible;
        private long borderWidth;
        private int padding;
        private boolean disablePropChangePostCapt;

        /**
         * An ArrayList, so a listener added twice is asked twice and removeListener drops only its
         * first occurrence.
         */
        private List<SigCtlListener> listeners;

        /*!
         * @brief Constructor
         */
        public SigCtl(SigObj sigObj) {
            this.sigObj = sigObj;
            listeners = new ArrayList<SigCtlListener>();
        }

        /*!
         * @brief Add event listener
         */
        public void addListener(SigCtlListener listener) {
            listeners.add(listener);
        }
        /*!
         * @brief Remove event listener
         */
        public void removeListener(SigCtlListener listener) {
            listeners.remove(listener);
        }

        /**
         * With no listeners the answer is true; otherwise it is the answer of the last listener
         * asked. For example, if A says true and B says false, C is never called and the result is
         * false.
         */
        public boolean preCapture(String who, String why)
        {
            boolean ret = true;
            for (SigCtlListener listener : listeners) {
                ret = listener.preCapture(who, why);
                if (ret == false) {
                    break;
                }
            }
            return ret;
        }
        private SigObj sigObj;

        /**
         * Returns the SigObj passed to the constructor; DynamicCapture hands it to SigWin.capture
         * as the capture target.
         */
        public SigObj signature()
        {
            return sigObj;
        }
    }
