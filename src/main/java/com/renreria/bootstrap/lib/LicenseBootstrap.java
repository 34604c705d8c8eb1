/*
 * Loads a license token from raw bytes and checks it against a built-in RSA public key and the
 * app's package name. The accepted token is kept in one static field that the query methods read.
 * Until initLicense succeeds, or after clearLicense, hasRight and isEval return false and
 * getLicenseToken returns null. Every method that touches the field locks the class, and
 * initLicense clears the field first and sets it only after all checks pass, so readers see either
 * no token or a fully checked one.
 */
package com.renreria.bootstrap.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

public class LicenseBootstrap {
    /**
     * Base64 text of the public key in X.509 encoding; initLicense decodes it with default flags
     * (0) on every call.
     */
    private static final byte[] PUBLIC_KEY_BASE64_ENC = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvi9bZgApwqNJzd2OSUr7qNFnCZTgku67b9ZGRdAaQzjK8Pb0Pt/O1c17th6Cf0PNGOj8pRlRLokclaO+1jHYs7JJfs6BxSEBpXZv3ZObJfXGmsIi7TQZU+LJ5TzzgekCcoauFwlaCRr14A1CBcllcM9EBKVwEtayEFsSnPKNAlZL9th19MK9Bffb/ZlePBZ3pU03NAbCZtbfYvAAmKWPqkZR4N5H9/A8S5OL66yi3h6yTOXNDW+Gbpp8kJKcka2/gJN3J9vJTQ7omLzVrVBFJ6i+9F/WMNqRAm9se+N9TrHYyAX3Zqf5UQaoIKfz8CDPvRkJgxaQpkIUU4X6ECBDrQIDAQAB".getBytes();
    /**
     * The accepted token, or null when none is active; written only by initLicense and
     * clearLicense.
     */
    private static LicenseToken licenseToken = null;

    public static synchronized void initLicense(Context context, byte[] licBytes) throws LicenseTokenException {
        // Cleared first so that any exception below leaves no license active, even if an earlier
        // call had succeeded.
        licenseToken = null;
        String packageName = context.getPackageName();
        X509EncodedKeySpec publicSpec;
        try {
            // Any decoding or spec failure, such as malformed Base64, is reported with the same
            // message as a bad key.
            publicSpec = new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY_BASE64_ENC, 0));
        } catch (Exception e4) {
            throw new LicenseTokenException("Invalid public key.");
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(publicSpec);
            // Parsing also runs LicenseToken.validate, so a token missing its ids or name, or with
            // a bad expiry, throws here before the signature is checked.
            LicenseToken license = LicenseToken.parse(new String(licBytes, "UTF-8"));
            if (license.isExpired()) {
                if (!license.getType().equals("eval")) {
                    // expired for more than three months: show the expiry screen
                    Calendar calendar = Calendar.getInstance();
                    // The cutoff is the same moment three calendar months earlier: a token that
                    // expired four months ago falls before it and opens the screen, while one that
                    // expired a month ago does not; in both cases the method carries on to the
                    // checks below.
                    calendar.add(Calendar.MONTH, -3);
                    if (license.isExpired(calendar.getTimeInMillis())) {
                        Intent i = new Intent(context, ExpiredActivity.class);
                        // Needed because the given context need not be an Activity, and starting
                        // an activity from any other context requires a new task.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                } else {
                    throw new LicenseTokenException("License expired.");
                }
            }
            // Checks the raw JWT string stored by parse against the key built above.
            if (!license.verifySignature(publicKey)) {
                throw new LicenseTokenException("License signature verification failed.");
            }
            // Only "prod" tokens are bound to an app: the package name must be in the token's
            // apps_android list, while other types skip this check.
            if (license.getType().equals("prod") && !license.hasAppId("android", packageName)) {
                throw new LicenseTokenException("This license is valid, but not issued for the provided application id.");
            }
            licenseToken = license;
        } catch (LicenseTokenException e) {
            // Rethrown unchanged so its specific message is not replaced by the generic ones
            // below.
            throw e;
        } catch (UnsupportedEncodingException e) {
            // The checked exception must be handled, although UTF-8 is a charset every Java
            // platform supports.
            throw new LicenseTokenException("Invalid license.");
        } catch (InvalidKeySpecException e2) {
            throw new LicenseTokenException("Invalid public key.");
        } catch (NoSuchAlgorithmException e3) {
            throw new LicenseTokenException("Invalid public key.");
        }
    }

    /**
     * Reads in 8 KB chunks until read returns -1 and returns every byte read. The input stream is
     * closed afterwards, and failures while closing are ignored.
     */
    public static byte[] readFully(InputStream is) throws IOException {
        int wasRead;
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true) {
            wasRead = is.read(buffer);
            if (wasRead == -1) {
                break;
            }
            baos.write(buffer, 0, wasRead);
        }
        byte[] result = baos.toByteArray();
        try {
            is.close();
        } catch (IOException e) {
        }
        try {
            baos.close();
        } catch (IOException e2) {
        }
        return result;
    }

    /**
     * Returns false when no license is active; otherwise the result comes from the token's rights
     * list.
     */
    public static synchronized boolean hasRight(String rightId) {
        boolean hasRight;
        synchronized (LicenseBootstrap.class) {
            hasRight = licenseToken != null && licenseToken.hasRight(rightId);
        }
        return hasRight;
    }

    /**
     * True only for an active token whose type is exactly "eval".
     */
    public static synchronized boolean isEval() {
        boolean isEval;
        synchronized (LicenseBootstrap.class) {
            isEval = licenseToken != null && licenseToken.getType().equals("eval");
        }
        return isEval;
    }

    public static synchronized LicenseToken getLicenseToken() {
        LicenseToken licenseToken2;
        synchronized (LicenseBootstrap.class) {
            licenseToken2 = licenseToken;
        }
        return licenseToken2;
    }

    public static synchronized void clearLicense() {
        synchronized (LicenseBootstrap.class) {
            licenseToken = null;
        }
    }
}
