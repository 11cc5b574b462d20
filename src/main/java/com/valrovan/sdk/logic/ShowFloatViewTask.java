/*
 * Runnable that RebateActCallback posts on the manager's handler. When it runs, it shows the
 * rebate float view on the callback's activity using the response it was given.
 */
package com.valrovan.sdk.logic;

import com.valrovan.sdk.dto.RebateActResponse;

class ShowFloatViewTask implements Runnable {

    final RebateActCallback callback;
    final RebateActResponse data;

    ShowFloatViewTask(RebateActCallback callback, RebateActResponse data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        callback.manager.showFloatView(callback.activity, data);
    }
}
