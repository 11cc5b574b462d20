package com.valrovan.sdk;

import android.app.Activity;
import android.content.Intent;

import com.valrovan.sdk.open.ValroVanSdk;

/**
 * A game's activity as the tests need it: it hands results back to the SDK.
 */
public class GameActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ValroVanSdk.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ValroVanSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
