/*
 * Runnable that RebateActCallback posts on the manager's handler. When it runs, it opens the
 * response's raffle_url through SdkWebManager on the callback's activity, with a
 * RaffleDialogListener tied to this task.
 */
package com.valrovan.sdk.logic;

import com.valrovan.sdk.dto.RebateActResponse;

class ShowRaffleTask implements Runnable {

    final RebateActCallback callback;
    final RebateActResponse response;

    ShowRaffleTask(RebateActCallback callback, RebateActResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        SdkWebManager.getInstance().showRaffle(callback.activity , response.data.getRaffle_url(),new RaffleDialogListener(this));
    }
}
