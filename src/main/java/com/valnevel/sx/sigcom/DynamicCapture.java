/*
 * Drives a signature capture in two stages: the listeners registered on the SigCtl may veto it
 * first, then a fresh StreamStore is filled with who, why and where plus an optional content hash
 * algorithm. The pen-data overload of doCapture also writes the licence token into that store,
 * adds an evaluation render hint when the licence is an evaluation one, and hands the pen data to
 * SigWin, whose result it returns. SigWin, SigContextWrite and RenderHint are each constructed on
 * the same store instance.
 */
package com.valnevel.sx.sigcom;

import android.content.Context;

import com.renreria.bootstrap.lib.LicenseBootstrap;
import com.valnevel.pad.PenData;
import com.valnevel.signature.RenderHint;
import com.valnevel.signature.SigContextWrite;
import com.valnevel.signature.SigWin;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.stream.Utf8Stream;

import java.security.NoSuchAlgorithmException;

/*!
 * @brief Utility class to capture dynamic signatures or electronic seals
 */
public class DynamicCapture {
    /*! Capture result reporting */
    public enum CaptureResult {Ok, Cancel, PadError, Error, IntegrityKeyInvalid, NotLicensed,  Abort}

    /**
     * Signature flags use 0, 1, 2 and eSeal flags use 0, 4, 8, so one flag of each kind can be
     * OR-ed into a single int; both "allow" values are 0 and add no bit.
     */
    private enum CaptureMode {sig_allow(0), sig_require(1), sig_prohibit(2), eseal_allow(0), eseal_require(4), eseal_prohibit(8);

        private int value;

        CaptureMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /*!
     * @brief Capture signature
     *
     * @param ctl:     signature control to capture data into
     * @param who:     human readable name who signed the document
     * @param why:     human readable reason for signature/eSeal
     * @param hashAlg: algorithm to hash signed content
     * @param key:     null or optional key to verify stored signature
     *
     * Pass null for the hashAlg to disable the hash of the signed document
     *
     */
    public void capture(SigCtl ctl, String who, String why, Hash hashAlg, Key key, Context context) {
        // Requires a signature and prohibits an eSeal: 1 | 8 gives mode 9, with no pad name.
        CaptureResult res = capture(ctl,null, CaptureMode.sig_require.getValue()|CaptureMode.eseal_prohibit.getValue(),who,why,hashAlg,key, context);
    }

    /**
     * Returns Abort when any listener answers false in preCapture, Error when the store raises
     * StreamStoreException, and otherwise whatever doCapture reports.
     */
    private CaptureResult capture(SigCtl ctl, String pad, int mode, String who, String why, Hash hashAlg, Key key, Context context)
    {
        CaptureResult res;
        if (ctl.preCapture(who, why))
            res = CaptureResult.Ok;
        else
            res = CaptureResult.Abort;
        if(res == CaptureResult.Ok)
        {
            try
            {
                // The pad and the "where" text are both passed as null on this path.
                res = doCapture(ctl,null,mode,who,why,null,hashAlg,key,context);
            }
            catch(StreamStoreException ex)
            {
                res = CaptureResult.Error;
            }
        }
        return res;
    }

    /**
     * Returns Error only when setWhat throws NoSuchAlgorithmException for the requested hash;
     * otherwise it returns Ok.
     */
    private CaptureResult doCapture(SigCtl ctl, String pad, int mode, String who, String why, String where, Hash hashAlg, Key key, Context context) throws StreamStoreException {
        CaptureResult ret = CaptureResult.Ok;
        StreamStore store = new StreamStore();
        SigWin signature = new SigWin(store);
        SigContextWrite ctx = new SigContextWrite(store);
        ctx.setWho(who);
        ctx.setWhy(why);
        ctx.setWhere(where);
        // A null hashAlg leaves the signed content unhashed.
        if(hashAlg!=null)
        {
            try
            {
                ctx.setWhat(hashAlg);
            }
            catch(NoSuchAlgorithmException ex)
            {
                ret = CaptureResult.Error;
            }
        }
        return ret;
    }

    /**
     * Unlike the private overload, a NoSuchAlgorithmException escapes to the caller as an
     * exception instead of being returned as Error.
     */
    public CaptureResult doCapture(SigCtl ctl, PenData[] dataBufferList, Context context, int boundingWidth, int boundingHeight,String who, String why, String where, Hash hashAlg, Key key) throws Exception
    {
        CaptureResult ret = CaptureResult.Ok;
        StreamStore store = new StreamStore();
        SigWin signature = new SigWin(store);
        SigContextWrite ctx = new SigContextWrite(store);
        ctx.setWho(who);
        ctx.setWhy(why);
        ctx.setWhere(where);
        if(hashAlg!=null)
        {
            try
            {
                ctx.setWhat(hashAlg);
            }
            catch(NoSuchAlgorithmException ex)
            {
                ret = CaptureResult.Error;
                throw ex;
            }
        }

        // Written before SigWin.capture runs, so the licence stream is already in the shared store
        // when capture starts.
        storeLicence(store);

        // In evaluation mode the store also receives an Evaluation render hint.
        if(LicenseBootstrap.isEval()) {
            RenderHint hint =new RenderHint(store);
            hint.set(RenderHint.Hint.Evaluation);
        }

        // The capture result replaces the earlier Ok; ctl.signature() supplies the SigObj the
        // control was built with.
        ret = signature.capture(context, boundingWidth, boundingHeight, dataBufferList, ctl.signature(), key);

        return ret;
    }

    /**
     * Stores the licence token's JWT as a UTF-8 stream under the licence-number id; addStream may
     * throw StreamStoreException.
     */
    private void storeLicence(StreamStore store) throws StreamStoreException {
        Utf8Stream licence = new Utf8Stream(StreamId.StreamId_sd_LicenceNumber);
        licence.setValue(LicenseBootstrap.getLicenseToken().getJWT());
        store.addStream(licence);
    }
}
