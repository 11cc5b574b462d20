// Stand-in for the HMS call status (com.huawei.hms.support.api.client.Status); not the vendor's code.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.IntentSender;

/**
 * A status code and message, optionally with a resolution: a screen the user goes through, whose
 * answer comes back to the activity's onActivityResult.
 */
public class Status {

    /**
     * What a stand-in does when the caller starts the resolution. It must answer the activity
     * under the given request code.
     */
    public interface Resolution {
        void start(Activity activity, int requestCode);
    }

    private final int statusCode;
    private final String statusMessage;
    private final Resolution resolution;

    public Status(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    public Status(int statusCode, String statusMessage, Resolution resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Starts the resolution; its answer arrives in activity.onActivityResult(requestCode, ...).
     *
     * @throws IntentSender.SendIntentException when this status has no resolution
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("status " + statusCode + " has no resolution");
        }
        resolution.start(activity, requestCode);
    }

    @Override
    public String toString() {
        return "Status{" + statusCode + ", " + statusMessage + "}";
    }
}
