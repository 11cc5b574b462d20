/*
 * Asks the server whether an app update is available and reports the answer through
 * UpdateCallback; it also opens an update link in whatever app handles VIEW intents. checkUpdate
 * builds the request with NetMsgHandler and runs it on a non-cancelable OkHttpAsyncTask. It turns
 * the parsed AppUpdateResponse into a mandatory flag plus the link, title and content.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrovan.sdk.common.RequestCallback;
import com.valrovan.sdk.dto.AppUpdateResponse;
import com.valrovan.sdk.error.SdkError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

public class AppUpdateManager {

    private static AppUpdateManager instance;

    public static AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    public void checkUpdate(final Context context, final UpdateCallback callback) {
        final OkHttpAsyncTask task = new OkHttpAsyncTask<>(new RequestCallback<AppUpdateResponse>(){
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(AppUpdateResponse response) {
                // The update is mandatory only when is_forced_update is exactly "1" and the link
                // is not empty. "1" with an empty link, or "0" with a link, both give false, but
                // the link, title and content are still passed on.
                if (response.data.getIs_forced_update().equals("1")&&!response.data.getUpdate_link().isEmpty()){
                    callback.onUpdateResult(true,response.data.getUpdate_link(),response.data.getTitle(),response.data.getContent());
                }else {
                    callback.onUpdateResult(false,response.data.getUpdate_link(),response.data.getTitle(),response.data.getContent());
                }
            }

            @Override
            public void onError(SdkError e) {
                // A failed request still fires the callback once, with false and empty strings.
                callback.onUpdateResult(false,"","","");
            }
        }, AppUpdateResponse.class, context, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createAppUpdateRequest(context));
    }

    public void openLink(Context context,String url){
        // ACTION_VIEW on the parsed URI lets the system choose the app; startActivity throws
        // ActivityNotFoundException when no app can handle it.
        Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        context.startActivity(intent);
    }

    public interface UpdateCallback{
        void onUpdateResult(boolean mandatory_update,String link,String title,String content);
    }
}
