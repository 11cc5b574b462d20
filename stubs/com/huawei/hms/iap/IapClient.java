// Stand-in for the HMS IAP client (com.huawei.hms.iap.IapClient); not the vendor's code.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

/** In-app purchase calls, answered at once by the store stand-in ({@link IapStandIn}). */
public class IapClient {

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    /** Succeeds: the device is signed in and its region supports IAP. */
    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.forResult(new IsEnvReadyResult(carrierId()));
    }

    /** Succeeds with one ProductInfo per requested product id. */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> products = new ArrayList<ProductInfo>();
        if (req.getProductIds() != null) {
            for (String productId : req.getProductIds()) {
                products.add(new ProductInfo(productId));
            }
        }
        return Task.forResult(new ProductInfoResult(products));
    }

    /**
     * Succeeds with a Status whose resolution is the store's purchase screen for this request; its
     * answer reaches the activity's onActivityResult under the request code given to
     * startResolutionForResult.
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        final String productId = req.getProductId();
        final int priceType = req.getPriceType();
        final String developerPayload = req.getDeveloperPayload();
        Status status = new Status(0, "success", new Status.Resolution() {
            @Override
            public void start(Activity target, int requestCode) {
                IapStandIn.showPurchaseScreen(target, requestCode, productId, priceType, developerPayload);
            }
        });
        return Task.forResult(new PurchaseIntentResult(status));
    }

    /** Reads the purchase screen's answer; an Intent without a return code reads as -1 (failed). */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(-1, null, null);
        }
        return new PurchaseResultInfo(
                data.getIntExtra(IapStandIn.EXTRA_RETURN_CODE, -1),
                data.getStringExtra(IapStandIn.EXTRA_PURCHASE_DATA),
                data.getStringExtra(IapStandIn.EXTRA_DATA_SIGNATURE));
    }

    /** Succeeds with the owned, not yet consumed purchases of the request's price type. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.forResult(IapStandIn.owned(req.getPriceType()));
    }

    /** Consumes the owned purchase with the request's token; fails if no owned purchase has it. */
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (IapStandIn.consume(req.getPurchaseToken())) {
            return Task.forResult(new ConsumeOwnedPurchaseResult());
        }
        return Task.forException(new IapApiException(
                new Status(IapStandIn.CODE_NOT_OWNED, "no owned purchase has this purchase token")));
    }

    private String carrierId() {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm != null ? tm.getSimOperator() : null;
            return operator != null ? operator : "";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
