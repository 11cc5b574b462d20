/*
 * Runnable that RebateActCallback posts on the manager's handler. When it runs, it asks the
 * manager to show the questionnaire popup from the stored response on the callback's activity.
 */
package com.valrovan.sdk.logic;

import com.valrovan.sdk.dto.RebateActResponse;

class ShowQuestionnaireTask implements Runnable {

    final RebateActCallback callback;
    final RebateActResponse response;

    ShowQuestionnaireTask(RebateActCallback callback, RebateActResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.manager.showQuestionnaire(callback.activity, response);
    }
}
