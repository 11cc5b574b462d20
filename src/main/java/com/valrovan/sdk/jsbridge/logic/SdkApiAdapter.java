/*
 * Exposes to page JavaScript calls that reach the host activity: opening a managed web view,
 * handing a link to an external viewer, and saving an image to the gallery. Saving runs in three
 * stages. A storage permission request comes first, then a download on a worker thread, then a
 * write through the media content resolver with a toast on the UI thread.
 */
package com.valrovan.sdk.jsbridge.logic;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.logic.PopupManager;
import com.valrovan.sdk.logic.SdkWebManager;
import com.valrovan.sdk.permission.PermissionManager;
import com.valrovan.sdk.permission.PermissionRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * sdk api
 */
public class SdkApiAdapter {
    /** The Constant TAG. */
    protected final static String TAG = "js.method";
    /** Activity. */
    protected Activity mActivity;

    public SdkApiAdapter(Activity activity) {
        mActivity = activity;
    }

    @ValroVanJavascriptInterface
    public void openCenterWebView(final String url) {
        // Opens the URL in SdkWebManager's web view on the UI thread, and shows the PopupManager
        // popup for the same activity when that view is dismissed. Nothing happens if the activity
        // is null.
        Log.d(TAG, "openCenterWebView");
        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkWebManager.getInstance().openWebView(mActivity, url, new SdkWebManager.WebViewListener() {
                        @Override
                        public void show() {
                        }

                        @Override
                        public void dismiss() {
                            PopupManager.getInstance().showPopup(mActivity);
                        }
                    });
                }
            });
        }

    }

    @ValroVanJavascriptInterface
    public void openUrl(String openUrl) {
        // Starts an ACTION_VIEW intent for the URL string, so the system picks whichever app
        // handles that link.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri url = Uri.parse(openUrl);
        intent.setData(url);
        // Component and selector are cleared so the intent is resolved only by its action,
        // category and data.
        intent.setComponent(null);
        intent.setSelector(null);
        mActivity.startActivity(intent);
    }

    /** 保存vip二维码图片到相册 */
    @ValroVanJavascriptInterface
    public void saveImg(final String imgUrl) {
        Log.d(TAG, "saveImg:" + imgUrl);
        // Asks for read and write storage, giving a reason text for each permission, and starts
        // the download only from the granted callback.
        PermissionRequest request = new PermissionRequest();
        HashMap<String, String> map = new HashMap<>();
        map.put(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                "读取外部存储。");
        map.put(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "写入外部存储，用于保存vip客服二维码到本地。");
        request.setPermissions(map);
        request.setRequestCode(10015);
        PermissionManager.getInstance().requestPermissions(mActivity, request, true, new PermissionManager.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                downloadImage(imgUrl);
            }

            @Override
            public void onPermissionDenied(String[] requestList, Boolean[] already_denied) {
                // The toast with settings guidance appears only when the first flag in
                // already_denied is true; other denials pass without any message.
                if(already_denied.length > 0 && already_denied[0]){
                    Toast.makeText(mActivity, "您还尚未授予存储权限，无法获取专属客服二维码，您可以在【设置】-【隐私】-【权限管理】-【存储】应用列表中选择该应用并打开存储权限。", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    // 下载图片
    private void downloadImage(final String imgUrl) {
        Log.d(TAG, "downloadImage");
        // The blocking OkHttp execute call runs on a new thread, since Android does not allow
        // network access on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(imgUrl).build()).execute();
                    // A non-2xx response ends the thread with nothing saved and no message shown.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    byte[] bytes = response.body().bytes();
                    // The image is saved through CommonHolder.currentActivity, not through the
                    // activity this adapter holds.
                    saveImageToGallery(CommonHolder.currentActivity, bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 保存图片到相册
    private void saveImageToGallery(final Activity context, byte[] bytes) {
        Log.d(TAG, "saveImageToGallery");
        // Decodes the downloaded bytes, inserts a JPEG entry into external images, then re-encodes
        // the bitmap at quality 100 into the stream the resolver opens for that entry.
        Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "ln_vip.jpg");
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // MediaStore date columns hold seconds, so the millisecond clock is divided by 1000.
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
            source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // The toast is posted to the UI thread because this code runs on the download thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "二维码已保存到相册中,请使用微信扫一扫添加客服。", Toast.LENGTH_LONG).show();
                }
            });
        } catch (IOException | RuntimeException e) {
            // When writing or encoding fails, the entry that was just inserted is deleted so no
            // empty image is left in the gallery.
            contentResolver.delete(uri, null, null);
            e.printStackTrace();
        }
    }
}
