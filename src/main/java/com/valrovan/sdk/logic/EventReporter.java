/*
 * Sends one statistics event to the event endpoint. reportEvent first asks OaidHelper for the
 * device OAID, and only inside that callback builds the EventRequest with buildRequest and runs it
 * on a non-cancelable OkHttpAsyncTask. buildRequest mixes the caller's order and money values with
 * shared settings from CommonHolder and device ids from CommonUtils. Success is only logged and
 * errors only printed, so callers get no result.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.util.Log;

import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.RequestCallback;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.error.SdkError;
import com.valrovan.sdk.oaid.OaidHelper;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.CommonUtils;

import java.util.TreeMap;

public class EventReporter {
    private static final String TAG = "EventReporter";

    private static final String eventApiUrl = "/api/stat/event";

    private static EventReporter instance;

    public static synchronized EventReporter getInstance(){
        if (instance == null){
            instance = new EventReporter();
        }
        return instance;
    }

    /**
     * Copies each argument into a new EventRequest as a string, so money 500 becomes "500" and
     * event_type 3 becomes "3". time is in Unix seconds by integer division: 12345678 ms gives
     * "12345". caid and idfa are always sent empty. appid, the secret and the campaign are read
     * from CommonHolder at call time.
     */
    private BaseRequest buildRequest(Context context, String oId, int money, String vOId, int vMoney, String isPush, int event_type, String oaid, String adv_ext) {
        EventRequest request = new EventRequest();
        request.setAppid(CommonHolder.appId);
        request.setApiUrl(eventApiUrl);
        request.setAppsecret(CommonHolder.appSecret);

        request.setAdvExt(adv_ext);
        request.setCampaignId(CommonHolder.campaignId);
        request.setCaid("");
        request.setIdfa("");
        request.setOaid(oaid);
        request.setOrderId(oId);
        request.setTime(String.valueOf(System.currentTimeMillis()/1000));
        request.setEventType(""+event_type);
        request.setMoney(""+money);
        request.setVirtuallyMoney(""+vMoney);
        request.setVirtuallyOrderId(vOId);
        // isPush goes out under the key is_judge_upload_by_zhi_tou; see makeUpKeyValueMap.
        request.setZhiTouFlag(isPush);

        // uuid and imei are read from the device again on every call.
        request.setUuid( CommonUtils.getDeviceUuid(context));
        request.setImei( CommonUtils.getImei(context));

        return request;
    }

    /**
     * Returns at once, and the request is sent later from the OAID callback. oId and vOId are the
     * order ids and money and vMoney their amounts, all passed unchanged to buildRequest.
     */
    public void reportEvent(final Context context, final String oId, final int money, final String vOId, final int vMoney, final String isPush, final int event_type, final String adv_ext){
        Log.d(TAG, "reportEventLog:" + event_type);

        final OkHttpAsyncTask task = new OkHttpAsyncTask<>(new RequestCallback<EventResponse>(){
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(EventResponse response) {
                Log.d(TAG, "report success.");
            }

            @Override
            public void onError(SdkError e) {
                // Failures are only printed; nothing is retried or reported to the caller.
                e.printStackTrace();
            }
        }, EventResponse.class, context);
        task.setCancelAble(false);

        // The task is created first but executed only inside this callback, so the oaid it
        // delivers is the one placed in the request, and the event goes out only when the callback
        // runs.
        OaidHelper.getOaid(context, new OaidHelper.OaidCallback() {
            @Override
            public void callback(String oaid) {
                task.execute(buildRequest(context, oId, money, vOId, vMoney, isPush, event_type, oaid, adv_ext));
            }
        });
    }

    /**
     * Holds the event fields. Only the values put in makeUpKeyValueMap are in the parameter map;
     * the api url and app secret go through inherited BaseRequest setters.
     */
    private class EventRequest extends BaseRequest{

        private String appid;
        private String adv_ext;
        private String campaign_id;

        private String time;
        private String oaid;
        private String uuid;
        private String imei;

        private String caid;
        private String idfa;

        private String event_type;
        private String money;
        private String virtually_money;
        private String order_id;
        private String virtually_order_id;
        private String zhiTouFlag;

        @Override
        public TreeMap<String, String> makeUpKeyValueMap() {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("appid", appid);
            params.put("adv_ext",adv_ext);
            params.put("campaign_id",campaign_id);
            params.put("time", time);
            params.put("uuid", uuid);
            params.put("imei", imei);
            params.put("oaid", oaid);
            params.put("idfa", idfa);
            params.put("caid", caid);
            params.put("event_type", event_type);
            params.put("money", money);
            params.put("order_id", order_id);
            params.put("virtually_order_id", virtually_order_id);
            params.put("virtually_money", virtually_money);
            // The zhiTouFlag field is sent under this longer key.
            params.put("is_judge_upload_by_zhi_tou", zhiTouFlag);
            return params;
        }

        public void setAdvExt(String adv_ext) {
            this.adv_ext = adv_ext;
        }

        public String getAdvExt() {
            return adv_ext;
        }

        public String getCaid() {
            return caid;
        }

        public String getCampaignId() {
            return campaign_id;
        }

        public String getEventType() {
            return event_type;
        }

        public String getZhiTouFlag() {
            return zhiTouFlag;
        }

        public String getMoney() {
            return money;
        }

        public String getOrderId() {
            return order_id;
        }

        public String getAppid() {
            return appid;
        }

        public String getIdfa() {
            return idfa;
        }

        public String getImei() {
            return imei;
        }

        public String getOaid() {
            return oaid;
        }

        public String getTime() {
            return time;
        }

        public String getUuid() {
            return uuid;
        }

        public String getVirtuallyMoney() {
            return virtually_money;
        }

        public String getVirtuallyOrderId() {
            return virtually_order_id;
        }

        public void setCaid(String caid) {
            this.caid = caid;
        }

        public void setCampaignId(String campaign_id) {
            this.campaign_id = campaign_id;
        }

        public void setEventType(String event_type) {
            this.event_type = event_type;
        }

        public void setZhiTouFlag(String zhiTouFlag) {
            this.zhiTouFlag = zhiTouFlag;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setOrderId(String order_id) {
            this.order_id = order_id;
        }

        public void setVirtuallyMoney(String virtually_money) {
            this.virtually_money = virtually_money;
        }

        public void setVirtuallyOrderId(String virtually_order_id) {
            this.virtually_order_id = virtually_order_id;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setIdfa(String idfa) {
            this.idfa = idfa;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    /**
     * The reply is parsed into this type, but data declares no fields and onComplete ignores the
     * response.
     */
    private class EventResponse extends BaseResponse{
        public EventData data;

        public class EventData{

        }
    }


}
