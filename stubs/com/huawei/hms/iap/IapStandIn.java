// Stand-in for the HMS in-app purchase store; not the vendor's code.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The store side of the IAP stand-in: its purchase screen, the owned (not yet consumed) purchases
 * of this process, and the store's signing key.
 *
 * <p>The purchase screen answers at once. By default the user cancels (return code 60000); a test
 * makes the next purchase a paid one with {@link #setNextPurchasePaid(boolean)}. A paid purchase
 * has return code 0, purchase data JSON signed with SHA256withRSA by the store's key, and stays
 * owned until consumed.
 */
public final class IapStandIn {

    /** Intent extras of the purchase screen's answer (and of the environment check's). */
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final String EXTRA_DATA_SIGNATURE = "inAppDataSignature";
    public static final String EXTRA_CARRIER_ID = "carrierId";

    static final int RETURN_PAID = 0;
    static final int RETURN_CANCELLED = 60000;
    /** Stand-in status code: no owned purchase has the token to consume. */
    static final int CODE_NOT_OWNED = 60052;

    private static final String TAG = "IapStandIn";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The stand-in store's TEST signing key (RSA, PKCS#8 DER, base64). It exists only for tests;
     * the server stand-in checks signatures with the matching public key.
     */
    private static final String PRIVATE_KEY_B64 =
            "MIIEugIBADANBgkqhkiG9w0BAQEFAASCBKQwggSgAgEAAoIBAQCmSbLWCDhROBD233KAri92Z1HK" +
            "MjATaVCz8JcvnZ6LBXxg+UztciPXyJRW6JYvXrswXb4gvCnWwWQPzTsJ3kwnrz/tMMRSaCxIOgw+" +
            "nPo82729HygttWa3/6e+T57ZzkDjnCrw2XAC2/H3FBFI0t6olOxKjFnJrg1zlnHf/fi09rBzAjes" +
            "HisGAMl6v6i2GK+cjXD9G+iDjTKSzEiyOTs/+5qbrAp5VTbB4SSt7ekvwJ9qGoNxTTiIr+KItJvh" +
            "i+3OR3xvPvYlluuxjYefGGYUiN26FluCUwfcS/sflGp49RWoFZBYHpR4ejoMz1c+IP5mGWY13RCD" +
            "BRKW68lMDqc3AgMBAAECgf5MgBui4zVvSp4nqZzh++Qo8zfq3FnNX3bJARFap/81OlL6wIF/mOsp" +
            "j3C4+7DIS4xpYVwbAuw/b4spARjxz8r3ARNdPDH579gksJQSqZEfNrQyo3r/TNIo+X53cq5e1TCP" +
            "/04o+anwYPpavcaZUy8jRr3LVaPKfnFK1VTAQ1oAYjQHETozM9Sy0k+Wzv71f9nYIIvqiGX2LbWK" +
            "XvqyPa+lTZgTwzd7QSbIcISO9iVkjU0lSPHxs1AlzV0tNlcuHcmTsyemGZ3CdXKxdK/Ruih8AEA/" +
            "F4SLd5Fo56XZTmdxp5OAbZiawzEmq51tmAdksSdZ/N4LMjxwHrhLB6xy8QKBgQDmEzjZHb+sGVvr" +
            "aBQPGj3mYxnYxOIypDx+YkxpYTitbn65WxXOOzAq1LqptunXlUkclm1e1xv6qdWybbqTzXxMsq2t" +
            "UGKa9cOR6duXk/lO97+7Ex9QRiEvhXZ0ExY8HyHMYHzjpDJn/GzrGQYFNBCPTxyHAt1a/7B2/Es0" +
            "P9dKHwKBgQC5BnZIQayk758FScUYSB6Fw8xvDDbxcbzwwJCWN9W1+xYKlltKgjv1S0XYMmYwqmYP" +
            "50CTEYUMP6M8yso+JcZEytvuTw4b/q4y5JGb1bTmYIwvBkkjI4DPOUFcP7A99zTv5GCivuEw3Tm0" +
            "CBrfPy4MGNR3zSj4FKDbhT4p3m+v6QKBgQDEiccWMYN60G7lOZNpE1GtbRq3Qfi4qfPDQtVjb9mq" +
            "zakTTevisE0FSZPrRoWb07sQ4K+tRLRx/ILAWVv4xqBYJIqYcwLIvQjDrLIZWh6uhpUSidNGD6Jp" +
            "pej6XxOvaCjHHeWR0MH+cnPYoRezejZrNXl5G8lb4vArtHnJuH+AoQKBgHPLVoU8DMcga74Mf/wF" +
            "Tozaj/vDgjMywlNNwG8yvF3qqM2xcaq8vLd0B18Zk5jLW5qCWIhyA3k57ngiVdX1IBN3fZK0CRl+" +
            "FxkksPf9E/zF2ZWocmc6VefaZkxMU4lER+4GWHAh058YJH/GPsMOsEvD0lyzmftANbeMuO3NFsrZ" +
            "AoGARW52KR7aEfezGPmFmxqUbA3N39iV1r5cg5QS7HOTn4T18vpA5vEQfC4vzrVec4/Xi8voNQRG" +
            "cj/NGo5iLBMGKODdWuU2eM3u6yp5TZqG9IRi9umOeJKFEI6nJVkEYcUaDPbO6a4WX36Oh5Cq3AzJ" +
            "krRXPCqFE9ag9ZxEMwcx9vA=";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong ORDER_SEQ = new AtomicLong();

    private static boolean sNextPurchasePaid;
    private static final List<OwnedPurchase> sOwned = new ArrayList<OwnedPurchase>();

    private IapStandIn() {
    }

    /** Makes the next purchase screen pay (true) or cancel (false). Reset to false once used. */
    public static synchronized void setNextPurchasePaid(boolean paid) {
        sNextPurchasePaid = paid;
    }

    private static synchronized boolean takeNextPurchasePaid() {
        boolean paid = sNextPurchasePaid;
        sNextPurchasePaid = false;
        return paid;
    }

    /**
     * The purchase screen for req: decides now whether the user pays, records a paid purchase as
     * owned, and posts the answer to the activity's onActivityResult on the main looper.
     */
    static void showPurchaseScreen(final Activity activity, final int requestCode, String productId,
                                   int priceType, String developerPayload) {
        final Intent data = new Intent();
        final int resultCode;
        if (takeNextPurchasePaid()) {
            byte[] tokenBytes = new byte[24];
            RANDOM.nextBytes(tokenBytes);
            String token = hex(tokenBytes);
            String purchaseData = newPurchaseData(productId, developerPayload, token);
            String signature = sign(purchaseData);
            synchronized (IapStandIn.class) {
                sOwned.add(new OwnedPurchase(purchaseData, signature, priceType, token));
            }
            data.putExtra(EXTRA_RETURN_CODE, RETURN_PAID);
            data.putExtra(EXTRA_PURCHASE_DATA, purchaseData);
            data.putExtra(EXTRA_DATA_SIGNATURE, signature);
            resultCode = Activity.RESULT_OK;
            Log.i(TAG, "purchase paid: " + purchaseData);
        } else {
            data.putExtra(EXTRA_RETURN_CODE, RETURN_CANCELLED);
            resultCode = Activity.RESULT_CANCELED;
            Log.i(TAG, "purchase cancelled by the user: " + productId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverActivityResult(activity, requestCode, resultCode, data);
            }
        });
    }

    /** The owned purchases of one price type, oldest first. */
    static synchronized OwnedPurchasesResult owned(int priceType) {
        List<String> dataList = new ArrayList<String>();
        List<String> signatures = new ArrayList<String>();
        for (OwnedPurchase p : sOwned) {
            if (p.priceType == priceType) {
                dataList.add(p.data);
                signatures.add(p.signature);
            }
        }
        return new OwnedPurchasesResult(dataList, signatures);
    }

    /** Removes the owned purchase with this token; false if none has it. */
    static synchronized boolean consume(String purchaseToken) {
        if (purchaseToken == null || purchaseToken.isEmpty()) {
            return false;
        }
        for (Iterator<OwnedPurchase> it = sOwned.iterator(); it.hasNext(); ) {
            if (purchaseToken.equals(it.next().token)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static String newPurchaseData(String productId, String developerPayload, String token) {
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", String.format("%d%06d", now, ORDER_SEQ.incrementAndGet() % 1000000));
            json.put("productId", productId);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", token);
            json.put("purchaseTime", now);
            json.put("purchaseState", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** Base64 (NO_WRAP) of SHA256withRSA over the UTF-8 data, with the store's key. */
    private static String sign(String data) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY_B64, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(data.getBytes(UTF8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot sign purchase data", e);
        }
    }

    /** Calls the activity's (protected) onActivityResult, so the game's override receives it. */
    private static void deliverActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call onActivityResult", e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static final class OwnedPurchase {
        final String data;
        final String signature;
        final int priceType;
        final String token;

        OwnedPurchase(String data, String signature, int priceType, String token) {
            this.data = data;
            this.signature = signature;
            this.priceType = priceType;
            this.token = token;
        }
    }
}
