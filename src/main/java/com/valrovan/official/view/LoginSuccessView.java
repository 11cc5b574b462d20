package com.valrovan.official.view;

/**
 * Holds the listener type of the login success view.
 */
public class LoginSuccessView {

    public interface Listener {
        void onClose();
    }
}
