/*
 * Handles the rebate activity reply for RebateManager.requestRebateAct. It schedules the reply's
 * popups on the manager's handler and stores values that other code shares.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.common.RequestCallback;
import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.error.SdkError;

class RebateActCallback implements RequestCallback<RebateActResponse> {

    final RebateManager manager;
    final Activity activity;

    RebateActCallback(RebateManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(RebateActResponse data) {

        // Delays run from now: questionnaire at 1 s, raffle at 3 s when raffle_pop is "1", float
        // view at 5 s when open is "1". They run on the handler's thread, and
        // RebateManager.release drops any not yet run.
        manager.handler.postDelayed(new ShowQuestionnaireTask(this, data), 1000);
        if ("1".equals(data.data.getOpen())) {
            manager.handler.postDelayed(new ShowFloatViewTask(this, data), 5000);
        }
        // This is stored before the raffle task can run.
        SdkWebManager.getInstance().setRebateActResponse(data);

        if ("1".equals(data.data.getRaffle_pop())) {
            manager.handler.postDelayed(new ShowRaffleTask(this, data), 3000);
        }
        ValroVanContext.is_show_yf = data.data.getIs_cp_rebate();
        CommonHolder.rebateTk = data.data.getTk();
    }

    /**
     * An error schedules nothing and leaves the shared values unchanged.
     */
    @Override
    public void onError(SdkError error) {

    }
}
