/*
 * Holds the server paths and builds every request the SDK posts. Each create method fills a
 * KeyValueRequest with its path, the app secret and its fields; OkHttpAsyncTask later adds app id
 * and channel, signs the sorted fields and posts them to getBaseUrl() plus the path. Tokens are
 * read from CommonHolder at build time: the init result's token for login, the current user's
 * token for user-bound requests, and empty text when either is absent.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;

import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.util.CommonUtils;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The SDK server's base url and paths, and the factories of its requests.
 */
public class NetMsgHandler {

    /**
     * Each path is appended to getBaseUrl() when the task builds its URL; each factory below uses
     * one of them.
     */
    public static final String INIT = "/sdk/init";
    public static final String LOGIN = "/sdk/login";
    public static final String ROLE = "/sdk/role";
    public static final String ORDER = "/sdk/order";
    public static final String ORDER_STATUS = "/sdk/order/status";
    public static final String CASH_DESK = "/sdk/pay/cashdesk";
    public static final String ONLINE = "/sdk/online";
    public static final String CERT = "/sdk/cert";
    public static final String APP_UPDATE = "/sdk/update";
    public static final String REBATE_ACT = "/sdk/rebate/act";
    public static final String REBATE_CHECK = "/sdk/rebate/check";
    public static final String REBATE_GET = "/sdk/rebate/get";
    public static final String PC_LOGIN_CODE = "/sdk/pc/code";
    public static final String PC_VERIFY = "/sdk/pc/verify";
    public static final String REDIRECT = "/sdk/redirect";

    /**
     * ln_host is either a base url or a region name; a region maps to that region's server.
     */
    public static String getBaseUrl() {
        String host = CommonHolder.host;
        // Any value starting with "http", which includes "https", is taken as a full base url and
        // returned unchanged.
        if (host != null && host.startsWith("http")) {
            return host;
        }
        // Otherwise the value is a region name placed between the fixed prefix and domain, so a
        // host of "cn" gives an https base of sdk-cn under that domain.
        return "https://sdk-" + host + ".valrovan.com";
    }

    /**
     * The cash-desk page of an order, for the logged-in user.
     */
    public static String getCashDeskUrl(String orderId) {
        // The order id and token are appended as they are. With no logged-in user the access_token
        // value is empty, so order 42 ends in "?order_id=42&access_token=".
        return getBaseUrl() + CASH_DESK + "?order_id=" + orderId + "&access_token=" + userToken();
    }

    /**
     * A request of plain fields, signed with the app's key.
     */
    static class KeyValueRequest extends BaseRequest {
        /**
         * A TreeMap, so fields come out sorted by key, the order the signature is computed in; a
         * repeated key keeps its last value.
         */
        private final TreeMap<String, String> fields = new TreeMap<>();

        KeyValueRequest(String apiUrl) {
            setApiUrl(apiUrl);
            // The secret is read from CommonHolder when the request is built, not when it is sent.
            setAppsecret(CommonHolder.appSecret);
        }

        KeyValueRequest put(String key, String value) {
            // Returns this so the factories can chain. Null values are stored here and dropped
            // later when the task builds the form.
            fields.put(key, value);
            return this;
        }

        @Override
        public TreeMap<String, String> makeUpKeyValueMap() {
            // Hands out the map itself, not a copy.
            return fields;
        }
    }

    private static String userToken() {
        // Empty text rather than null when nobody is logged in, so the access_token field is still
        // sent.
        return CommonHolder.currentUser == null ? "" : CommonHolder.currentUser.getAccessToken();
    }

    private static String initToken() {
        // Used only by createLoginRequest; empty when no init result is stored.
        return CommonHolder.initResult == null ? "" : CommonHolder.initResult.getAccessToken();
    }

    /**
     * Values such as adv_ext may be null; those keys are then left out of the signed form.
     */
    public static BaseRequest createInitRequest(Context context, String adverExt, String channelExt) {
        return new KeyValueRequest(INIT)
                .put("adv_ext", adverExt)
                .put("channel_ext", channelExt)
                .put("device_uuid", CommonUtils.getDeviceUuid(context))
                .put("game_ver", CommonHolder.gameVersion)
                .put("fusion_ver", CommonHolder.fusionVersion);
    }

    /**
     * loginParam must be non-null, since its JSON text is sent as the single login_param field.
     */
    public static BaseRequest createLoginRequest(JSONObject loginParam) {
        return new KeyValueRequest(LOGIN)
                .put("access_token", initToken())
                .put("login_param", loginParam.toString());
    }

    /**
     * role must be non-null. Its getters feed the fields, and a getter that returns null drops
     * that field from the form.
     */
    public static BaseRequest createRoleRequest(GameRoleBean role, String adverExt, String channelExt) {
        return new KeyValueRequest(ROLE)
                .put("access_token", userToken())
                .put("type", role.getType())
                .put("role_id", role.getRoleid())
                .put("role_name", role.getRolename())
                .put("level", role.getLevel())
                .put("server_id", role.getServer_id())
                .put("role_create_time", role.getRoleCreateTime())
                .put("ext", role.getExt())
                .put("uid", role.getuId())
                .put("adv_ext", adverExt)
                .put("channel_ext", channelExt);
    }

    public static BaseRequest createOrderRequest(long amount, String extension, String roleLevel, String cpOrderId,
                                                 String goodName, String roleId, String roleName, String area,
                                                 String notifyUrl, String flag, String orderExtra, String channelAdver) {
        // The amount goes out as its decimal text, so 600 is sent as "600"; area is sent under the
        // server_id key.
        return new KeyValueRequest(ORDER)
                .put("access_token", userToken())
                .put("amount", String.valueOf(amount))
                .put("ext", extension)
                .put("role_level", roleLevel)
                .put("cp_order_id", cpOrderId)
                .put("good_name", goodName)
                .put("role_id", roleId)
                .put("role_name", roleName)
                .put("server_id", area)
                .put("notify_url", notifyUrl)
                .put("flag", flag)
                .put("order_extra", orderExtra)
                .put("channel_adver", channelAdver);
    }

    public static BaseRequest createOrderStatusRequest(String orderId) {
        return new KeyValueRequest(ORDER_STATUS)
                .put("access_token", userToken())
                .put("order_id", orderId);
    }

    public static BaseRequest createUploadOnlineRequest(String roleId, String serverId, String channel, long time) {
        return new KeyValueRequest(ONLINE)
                .put("access_token", userToken())
                .put("role_id", roleId)
                .put("server_id", serverId)
                .put("role_channel", channel)
                .put("time", String.valueOf(time));
    }

    public static BaseRequest createCertRequest(String realName, String idNumber) {
        return new KeyValueRequest(CERT)
                .put("access_token", userToken())
                .put("real_name", realName)
                .put("id_number", idNumber);
    }

    /**
     * Carries no token: only the game version and the package name from context.
     */
    public static BaseRequest createAppUpdateRequest(Context context) {
        return new KeyValueRequest(APP_UPDATE)
                .put("game_ver", CommonHolder.gameVersion)
                .put("package_name", context.getPackageName());
    }

    /**
     * Reads rebateAppId from CommonHolder and the role's id, name, server and level; role must be
     * non-null.
     */
    public static BaseRequest createRebateActRequest(GameRoleBean role) {
        return new KeyValueRequest(REBATE_ACT)
                .put("access_token", userToken())
                .put("rebate_app_id", CommonHolder.rebateAppId)
                .put("role_id", role.getRoleid())
                .put("role_name", role.getRolename())
                .put("server_id", role.getServer_id())
                .put("level", role.getLevel());
    }

    /**
     * The tk field comes from CommonHolder.rebateTk, not from a parameter, whereas
     * createRedBateGetRequest takes tk from its caller.
     */
    public static BaseRequest createCheckReBateRequest(String rebateAppId, String type, String ext) {
        return new KeyValueRequest(REBATE_CHECK)
                .put("access_token", userToken())
                .put("rebate_app_id", rebateAppId)
                .put("tk", CommonHolder.rebateTk)
                .put("type", type)
                .put("ext", ext);
    }

    public static BaseRequest createRedBateGetRequest(String tk, String type) {
        return new KeyValueRequest(REBATE_GET)
                .put("access_token", userToken())
                .put("tk", tk)
                .put("type", type);
    }

    /**
     * No access token is added; only the joined login fields are sent.
     */
    public static BaseRequest createPcLoginCodeRequest(String loginParams) {
        return new KeyValueRequest(PC_LOGIN_CODE)
                .put("login_params", loginParams);
    }

    public static BaseRequest createVerifyQrCodeRequest(String qrCode, String loginParams, JSONObject extra) {
        // A null extra is sent as empty text, so the extra field is always present.
        return new KeyValueRequest(PC_VERIFY)
                .put("qr_code", qrCode)
                .put("login_params", loginParams)
                .put("extra", extra == null ? "" : extra.toString());
    }

    public static BaseRequest createRedirectUrlRequest(String url) {
        return new KeyValueRequest(REDIRECT)
                .put("access_token", userToken())
                .put("url", url);
    }
}
