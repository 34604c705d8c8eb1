/*
 * Holds the claims of a signed JWT license. parse decodes the payload without checking the
 * signature and copies the issuer, type, ids, name, rights and expiry into fields. It also
 * collects app ids per platform from the apps_android, apps_ios and apps_windows claims, then lets
 * validate reject tokens that lack required values. The compact JWT string is kept so that
 * verifySignature can check it later against a public key, which the caller must do, because parse
 * does not. The query methods read only the parsed fields, and the setters and addAppId let code
 * build or change a token.
 */
package com.renreria.bootstrap.lib;

import java.io.Serializable;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.jose4j.base64url.internal.apache.commons.codec.binary.Base64;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.lang.JoseException;

public class LicenseToken implements Serializable {
    private static final long serialVersionUID = 4654805101173670540L;
    private static final String JWT_CUSTOM_FIELD_LIC_NAME = "lic_name";
    private static final String JWT_CUSTOM_FIELD_LIC_UID = "lic_uid";
    private static final String JWT_CUSTOM_FIELD_TYPE = "type";
    private static final String JWT_CUSTOM_FIELD_RENRERIA_ID = "renreria_id";
    private static final String JWT_CUSTOM_FIELD_RIGHTS = "rights";
    private static final String JWT_CUSTOM_FIELD_APPIDS_PREFIX = "apps_";
    public static final String PLATFORM_ANDROID = "android";
    public static final String PLATFORM_WINDOWS = "windows";
    public static final String PLATFORM_IOS = "ios";
    private List<String> rights;
    private LinkedHashMap<String, ArrayList<String>> apps = new LinkedHashMap<>();
    private String issuer;
    private String type;
    private String licName;
    private String renreriaId;
    private String jwt;
    private String licUid;
    private long expirationDate;
    private String validationMessage;

    public static LicenseToken parse(String jwt) throws LicenseTokenException {
        LicenseToken ret = new LicenseToken();
        try {
            ret.jwt = jwt;
            JsonWebSignature jws = new JsonWebSignature();
            jws.setCompactSerialization(ret.jwt);
            // Only the payload segment is decoded here and parsed as JSON claims, so a token with
            // a forged signature still parses.
            JwtClaims claims = JwtClaims.parse(new String(Base64.decodeBase64(jws.getEncodedPayload())));
            ret.issuer = claims.getIssuer();
            ret.rights = claims.getStringListClaimValue(JWT_CUSTOM_FIELD_RIGHTS);
            // The exp claim is in seconds and getValueInMillis multiplies it by 1000, so an exp of
            // 1700000000 becomes 1700000000000.
            ret.expirationDate = claims.getExpirationTime().getValueInMillis();
            ret.type = claims.getStringClaimValue(JWT_CUSTOM_FIELD_TYPE);
            ret.renreriaId = claims.getStringClaimValue(JWT_CUSTOM_FIELD_RENRERIA_ID);
            ret.licName = claims.getStringClaimValue(JWT_CUSTOM_FIELD_LIC_NAME);
            ret.licUid = claims.getStringClaimValue(JWT_CUSTOM_FIELD_LIC_UID);
            // Only these three platforms are read; each list goes through addAppId, which drops
            // duplicates.
            for (String platform : new String[]{"android", PLATFORM_IOS, PLATFORM_WINDOWS}) {
                for (String appId : claims.getStringListClaimValue(JWT_CUSTOM_FIELD_APPIDS_PREFIX + platform)) {
                    ret.addAppId(platform, appId);
                }
            }
            // A token whose claims parse but fail validation is rejected with the joined text, for
            // example "Invalid license name; Invalid license uid".
            if (!ret.validate()) {
                throw new LicenseTokenException(ret.getValidationMessage());
            }
            return ret;
        } catch (InvalidJwtException | JoseException | MalformedClaimException e) {
            // Every parse and claim-type failure collapses into one generic message after the
            // stack trace is printed.
            e.printStackTrace();
            throw new LicenseTokenException("Invalid license token payload data.");
        }
    }

    /**
     * Parses the stored compact JWT again and checks its signature with the given key. A
     * JoseException, such as one raised for a key that does not suit the header's algorithm,
     * yields false instead of propagating.
     */
    public boolean verifySignature(PublicKey publicKey) {
        try {
            JsonWebSignature jws = new JsonWebSignature();
            jws.setCompactSerialization(this.jwt);
            jws.setKey(publicKey);
            return jws.verifySignature();
        } catch (JoseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isExpired() {
        return isExpired(System.currentTimeMillis());
    }

    public List<String> getRights() {
        return Collections.unmodifiableList(this.rights);
    }

    /**
     * Returns a read-only view of the stored list, which reflects later addAppId calls, or an
     * empty read-only list for a platform without ids.
     */
    public List<String> getAppIds(String platform) {
        if (this.apps.containsKey(platform)) {
            return Collections.unmodifiableList(this.apps.get(platform));
        }
        return Collections.unmodifiableList(new ArrayList<>());
    }

    public boolean hasAppId(String platform, String appId) {
        return getAppIds(platform).contains(appId);
    }

    public boolean hasRight(String rightId) {
        // Safe when no rights were set; that case counts as having no right.
        return this.rights != null && this.rights.contains(rightId);
    }

    /**
     * Rebuilds validationMessage from scratch on each call, adding one message per failed check,
     * and returns true only if none were added; the type and issuer are not checked.
     */
    public boolean validate() {
        this.validationMessage = null;
        if (empty(this.renreriaId)) {
            addError("Invalid renreriaId");
        }
        if (empty(this.licName)) {
            addError("Invalid license name");
        }
        if (empty(this.licUid)) {
            addError("Invalid license uid");
        }
        // Catches an exp given in milliseconds: 1700000000 seconds becomes 1700000000000 ms, below
        // the bound, but 1700000000000 given by mistake becomes 1.7e15 ms and fails; 0 means exp
        // was absent or zero.
        if (this.expirationDate == 0 || this.expirationDate > 32503680000000L) {
            addError("Invalid expiration date: not set or not provided in seconds");
        }
        return empty(this.validationMessage);
    }

    private boolean hasAtLeastOneAppId() {
        for (List<String> appIdList : this.apps.values()) {
            if (appIdList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins messages with "; " so that validate can report every failure at once.
     */
    private void addError(String msg) {
        if (empty(this.validationMessage)) {
            this.validationMessage = msg;
        } else {
            this.validationMessage += "; " + msg;
        }
    }

    /**
     * Creates the platform's list on first use and skips an id already present, so each id appears
     * once per platform; returns this for chaining.
     */
    public synchronized LicenseToken addAppId(String platform, String appId) {
        if (!this.apps.containsKey(platform)) {
            this.apps.put(platform, new ArrayList<>());
        }
        ArrayList<String> theappList = this.apps.get(platform);
        if (!theappList.contains(appId)) {
            theappList.add(appId);
        }
        return this;
    }

    /**
     * True if the array is null or any element is null or only whitespace; with several arguments
     * it means any one is empty, and with none it returns false.
     */
    public static boolean empty(String... strs) {
        if (strs == null) {
            return true;
        }
        for (String str : strs) {
            if (str == null || str.trim().equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two nulls match only when nullEqual is true; a null left side otherwise never matches, and a
     * non-null left matched against a null right is false through equals.
     */
    public static boolean eq(String left, String right, boolean nullEqual) {
        if (nullEqual && left == null && right == null) {
            return true;
        }
        return left != null && left.equals(right);
    }

    public static boolean eq(String left, String right) {
        return eq(left, right, true);
    }

    public String getIssuer() {
        return this.issuer;
    }

    public String getJWT() {
        return this.jwt;
    }

    public String getLicName() {
        return this.licName;
    }

    public String getLicUid() {
        return this.licUid;
    }

    public String getType() {
        return this.type;
    }

    public String getValidationMessage() {
        return this.validationMessage;
    }

    public String getRenreriaId() {
        return this.renreriaId;
    }

    /**
     * Uses a strict comparison, so a token whose expiry equals the timestamp does not yet count as
     * expired.
     */
    public boolean isExpired(long timestamp) {
        return this.expirationDate < timestamp;
    }

    public LicenseToken setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
        return this;
    }

    public LicenseToken setIssuer(String issuer) {
        this.issuer = issuer;
        return this;
    }

    public LicenseToken setLicName(String licName) {
        this.licName = licName;
        return this;
    }

    public LicenseToken setRights(List<String> rights) {
        this.rights = rights;
        return this;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LicenseToken setRenreriaId(String renreriaId) {
        this.renreriaId = renreriaId;
        return this;
    }

    @Override
    public String toString() {
        return this.jwt;
    }
}
