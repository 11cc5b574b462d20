package com.valrovan.official.vo;

/**
 * The user's forced-certification status, and the callback the certification screen reports to
 * when it closes.
 */
public class CertResult {

    private static CertCallback certCallback;

    private final int force_cert_status;

    public CertResult(int force_cert_status) {
        this.force_cert_status = force_cert_status;
    }

    public int getForce_cert_status() {
        return force_cert_status;
    }

    /**
     * Replaces the callback of the next certification screen.
     */
    public static void setCertCallback(CertCallback callback) {
        certCallback = callback;
    }

    public static CertCallback getCertCallback() {
        return certCallback;
    }

    public interface CertCallback {
        /**
         * @param isNormalClose   true after a successful certification
         * @param isNeedFinish    the flag the screen was opened with
         * @param isAbnormalClose true when closed with the back key
         * @param tips            the server's message the screen was opened with
         */
        void onClose(boolean isNormalClose, boolean isNeedFinish, boolean isAbnormalClose, String tips);
    }
}
