/*
 * Listener passed to SdkWebManager.showRaffle; it keeps its raffle task, and its show and dismiss
 * do nothing.
 */
package com.valrovan.sdk.logic;

class RaffleDialogListener implements  SdkWebManager.WebViewListener {

    final ShowRaffleTask task;

    RaffleDialogListener(ShowRaffleTask task) {
        this.task = task;
    }

    @Override
    public void show() {

    }

    @Override
    public void dismiss() {

    }
}
