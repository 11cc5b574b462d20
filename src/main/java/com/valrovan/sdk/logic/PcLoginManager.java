package com.valrovan.sdk.logic;

import android.app.Activity;

import com.valrovan.sdk.common.HttpCallback;
import com.valrovan.sdk.dto.GetPcLoginCodeResponse;
import com.valrovan.sdk.dto.VerifyQrCodeResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import org.json.JSONObject;

/**
 * Logs the player in on the PC: by a code shown in the game, or by scanning the PC's QR code.
 */
public class PcLoginManager {

    private static PcLoginManager instance;

    public static synchronized PcLoginManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PcLoginManager();
        }
        return instance;
    }

    /**
     * @param loginParams the login fields joined with "||"
     */
    public void getPcLoginCode(Activity activity, String loginParams, HttpCallback<GetPcLoginCodeResponse> callback) {
        new OkHttpAsyncTask<>(callback, GetPcLoginCodeResponse.class, activity)
                .execute(NetMsgHandler.createPcLoginCodeRequest(loginParams));
    }

    public void verifyQrCode(Activity activity, String qrCode, String loginParams, JSONObject extra,
                             HttpCallback<VerifyQrCodeResponse> callback) {
        new OkHttpAsyncTask<>(callback, VerifyQrCodeResponse.class, activity)
                .execute(NetMsgHandler.createVerifyQrCodeRequest(qrCode, loginParams, extra));
    }
}
