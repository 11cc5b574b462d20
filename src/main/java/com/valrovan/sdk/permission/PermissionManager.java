/*
 * Coordinates Android runtime permission requests for an Activity: it checks which requested
 * permissions are already held, asks the system for the rest either directly or after a
 * confirmation dialog, and routes the system's answer back to the listener stored under the
 * request code. A request's permission map can first be extended from a JSON list in the app's
 * assets, read on a worker thread and merged on the main thread. One shared instance keeps the
 * last requesting Activity, the open dialog, an optional overlay view and the code-to-listener
 * map. handleRequestResult therefore only acts on results for codes registered here, and clear
 * drops all of that state.
 */
package com.valrovan.sdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrovan.sdk.util.ResourceUtil;
import com.valrovan.sdk.view.NiceDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {
    private static PermissionManager instance;
    private PermissionDocsView docsView;
    private static final String TAG = "PermissionManager";
    private NiceDialog dialog;
    /**
     * Keyed by request code, so a later request with the same code replaces the earlier listener.
     * In the code here, entries are only removed by clear, not when a result is delivered.
     */
    private HashMap<Integer, PermissionListener> listeners = new HashMap<Integer, PermissionListener>();
    private static final int PERMISSION_REQUEST_CODE = 10096;

    /**
     * Parses a JSON array of strings. It returns null when parsing throws, and Gson also returns
     * null for empty input, so callers must treat null as no list.
     */
    private List<String> parsePermissionList(String jsonString){
        try {
            return new Gson().fromJson(jsonString,new TypeToken<List<String>>() {}.getType());
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    private Activity activity;

    /**
     * Lazily creates the single shared instance on first use; every caller shares its listeners
     * and stored Activity.
     */
    public static PermissionManager getInstance(){
        if(instance == null){
            instance = new PermissionManager();
        }
        return instance;
    }

    public static boolean hasPermission(Context context, String permission){
        // Below API 23 permissions are granted at install time, so the check returns true without
        // asking ContextCompat.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    //读取本地配置文件解析权限请求
    private void loadPermissionList(final Activity activity,final PermissionListLoadListener listener){
        // Reads the asset on a worker thread, then calls onListLoaded on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> permissionList = new ArrayList<String>();
                try {
                    InputStream is = activity.getResources().getAssets().open("permissions.json");
                    String jsonString = readStream(is, "UTF-8");
                    permissionList = new Gson().fromJson(jsonString,new TypeToken<List<String>>() {}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Runs even when the asset is missing, unreadable or blank; in that case the
                    // list passed on is empty.
                    final List<String> loaded = permissionList != null ? permissionList : new ArrayList<String>();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onListLoaded(loaded);
                        }
                    });
                }

            }
        }).start();
    }

    final void showPermissionDialog(final Activity activity, PermissionRequest request, final PermissionCallback callback){
        // The header is followed by one bullet line per permission that has non-empty description
        // text.
        final StringBuilder message = new StringBuilder("您需要允许我们访问以下权限：\r\n");
        for (Map.Entry<String,String> entry:request.getPermissions().entrySet()
             ) {
            // Permissions with an empty description are still requested but are not listed. For
            // example, {CAMERA: "Scan codes", STORAGE: ""} produces a single bullet for CAMERA.
            if (!entry.getValue().isEmpty()){
                message.append("\t\t\t\t·\t");
                message.append(entry.getValue());
                message.append("\r\n");
            }
        }
        // The built dialog is kept in a field so that both button handlers, and clear, work on the
        // same instance.
        this.dialog = new NiceDialog(activity).setScreenWidthPercent(0.6F).setLayoutRes(ResourceUtil.getInstance(activity).getLayoutId("ln_permission_docs_dialog")).
                setBackgroundRes(ResourceUtil.getInstance(activity).getDrawableId("bg_circle_view")).setCancel(false).setDialogViewListener(new NiceDialog.DialogViewListener() {
            @Override
            public void bindViewListener(NiceDialog dialog) {
                ((TextView) dialog.findViewById(ResourceUtil.getInstance(activity).getId("tv_permission_docs"))).setText(message.toString());
                ((Button)dialog.findViewById(ResourceUtil.getInstance(activity).getId("btn_permission_docs_cancel"))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field may already have been nulled by clear, so the callback still
                        // runs even when there is nothing left to dismiss.
                        if (PermissionManager.this.dialog != null){
                            PermissionManager.this.dialog.dismiss();
                        }
                        callback.cancel();
                    }
                });
                ((Button)dialog.findViewById(ResourceUtil.getInstance(activity).getId("btn_permission_docs_confirm"))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PermissionManager.this.dialog != null){
                            PermissionManager.this.dialog.dismiss();
                        }
                        callback.onConfirm();
                    }
                });
            }
        });
        if (this.dialog != null){
            this.dialog.show();
        }
    }


    /**
     * Shows the alert only when the system reports that a rationale should be shown, which never
     * happens below API 23. Otherwise nothing is shown and okListener is never called. The
     * negative button only closes the alert.
     */
    public void showRationaleDialog(Activity activity,String permission,String title,String message,DialogInterface.OnClickListener okListener){
        if(shouldShowRationale(activity, permission)){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                AlertDialog alertDialog = builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", okListener)
                        .setNegativeButton("取消", null)
                        .create();
                alertDialog.show();
        }
    }

    /**
     * Drops the stored Activity and views, and empties the listener map.
     */
    public void clear() {
        this.docsView = null;
        this.dialog = null;
        this.listeners.clear();
        this.activity = null;
    }

    public void handleRequestResult(int requestCode,String[] permissions,int[] grantResults){
        // Results for codes that were never registered through requestPermissions, or that were
        // registered before clear, are ignored.
        if (!listeners.containsKey(requestCode)){
            return;
        }
        PermissionListener listener = listeners.get(requestCode);
        // Empty results mean the request was interrupted, which counts as denied.
        boolean allGranted = grantResults.length > 0;
        for (int result:grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        // For example, permissions [CAMERA, MIC] with results [GRANTED, DENIED] leave allGranted
        // false and produce deniedPermissions [MIC].
        if (!allGranted){
            List<String> deniedPermissions = new ArrayList<String>();
            List<Boolean> isNeverAskedList = new ArrayList<Boolean>();
            for (int i = 0; i < permissions.length; ++i) {
                String permission = permissions[i];
                // After a denial, a false rationale answer is read as never ask again. Flags are
                // gathered for every returned permission, not just the denied ones, and only while
                // an Activity is stored. So the flags array is not index-aligned with the denied
                // array.
                if (this.activity != null) {
                    isNeverAskedList.add(!shouldShowRationale(this.activity, permission));
                }
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            listener.onPermissionDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]), isNeverAskedList.toArray(new Boolean[isNeverAskedList.size()]));
        }else{
            listener.onPermissionGranted();
        }
    }


    /**
     * Reads and parses the asset on the calling thread. A missing asset leaves the string empty,
     * which parses to null and gives false.
     */
    public boolean isInPermissionList(Activity activity, String permission){
        String jsonString = "";
        try{
            InputStream is = activity.getResources().getAssets().open("permissions.json");
            jsonString = readStream(is,"UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        List<String> permissionList = parsePermissionList(jsonString);
        if (permissionList != null){
            for (String item:permissionList) {
                if (item != null && permission != null){
                    // This is a substring match. The entry "android.permission.CAMERA:Scan codes"
                    // matches the query "android.permission.CAMERA" because the name is part of
                    // the entry.
                    if (item.contains(permission)){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Joins lines with CRLF; for example, the lines "[" and "\"a\"]" become "[\r\n\"a\"]". While
     * the builder is still empty no separator is added, so leading blank lines leave no trace.
     * Read failures are rethrown as RuntimeException, which both asset readers catch.
     */
    public String readStream(InputStream is, String charset) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, charset));
            for (String line; (line = reader.readLine()) != null;) {
                if (!"".equals(builder.toString())) {
                    builder.append("\r\n");
                }
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * Removes the overlay through the window manager of the Activity it was created for. Failures,
     * such as the view not being attached, are only logged. The field keeps its value until the
     * next show or clear.
     */
    public void dismissDocsView(){
        try {
            if (this.docsView != null){
                this.docsView.getActivity().getWindowManager().removeView(this.docsView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers the listener under the request's code, then either reports success at once, asks
     * the system directly, or posts a confirmation dialog that asks on confirm.
     */
    public void requestPermissions(final Activity activity, final PermissionRequest request,final boolean showRationale ,final PermissionListener listener){//PermissionRequest包含请求的权限及对应请求码
        // handleRequestResult later uses this stored Activity to decide the never-ask flags.
        this.activity = activity;//保存Activity引用
        final List<String> requestedPermissions = new ArrayList();
        final int requestCode = request.getRequestCode();
        // The listener is registered before any check, so it stays mapped even when success is
        // reported immediately below.
        listeners.put(requestCode,listener);//保存请求结果监听器
        for (Map.Entry<String,String> entry:request.getPermissions().entrySet()
             ) {
            requestedPermissions.add(entry.getKey());
        }
        if (!requestedPermissions.isEmpty()){
            // Once pass turns false, hasPermission is no longer called. For example, with [CAMERA
            // held, MIC missing, STORAGE held], pass becomes false at MIC and STORAGE is never
            // checked.
            boolean pass = true;
            for (String permission : requestedPermissions) {
                if (pass && hasPermission(activity,permission)){
                    continue;
                }
                pass = false;
            }
            if (pass){//请求的权限全部通过
                listener.onPermissionGranted();
                return;
            }
            // Without a rationale the system prompt is shown right away. Otherwise a
            // PermissionRetryTask is posted to the main thread so the dialog is built there, even
            // when this method is called from another thread.
            if (!showRationale){
                String[] permissions = new String[requestedPermissions.size()];
                ActivityCompat.requestPermissions(activity,requestedPermissions.toArray(permissions), requestCode);
                return;
            }
            //显示理由弹窗
            new Handler(Looper.getMainLooper()).post(new PermissionRetryTask(this,activity,request, requestedPermissions,requestCode, listener));
        }else{
            // An empty permission map counts as everything granted.
            listener.onPermissionGranted();
        }
    }

    /**
     * With load set, the asset list is merged into the request before requesting, and the listener
     * fires asynchronously. Without it, the request is made immediately with the map as given.
     */
    public void requestPermissionsWithLoad(final Activity activity, final PermissionRequest request, boolean load, final boolean showRationale, final PermissionListener listener){
        if (load){
            loadPermissionList(activity,new PermissionListLoadListener() {
                @Override
                public void onListLoaded(List<String> list) {
                    for (String item:list
                         ) {
                        // Each asset entry is split on ':' into a key and a description:
                        // "android.permission.CAMERA:Scan codes" gives key
                        // "android.permission.CAMERA" and text "Scan codes". Text after a second
                        // colon is dropped, and a duplicate key overwrites the caller's text.
                        request.getPermissions().put(item.split(":")[0],item.split(":")[1]);
                    }
                    requestPermissions(activity,request,showRationale,listener);
                }
            });
        }else{
            requestPermissions(activity,request,showRationale,listener);
        }

    }


    public boolean shouldShowRationale(Activity activity, String permission){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return false;
    }

    /**
     * Builds the view on the calling thread but adds it to the window on the UI thread.
     */
    public void showPermissionDocsView(final Activity activity, String title, String docs, PermissionDocsView.CloseListener closeListener){
        Log.d(TAG,"showPermissionDocsView:"+title);
        // Only one overlay is kept, so an earlier one is removed before it is replaced.
        if (this.docsView != null){
            dismissDocsView();
        }
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // The not-focusable and not-touch-modal flags let touches outside the overlay, and key
        // focus, stay with the Activity underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Also switches the Activity's own window to fullscreen, and that setting stays after the
        // overlay is removed.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        docsView = new PermissionDocsView(activity,title,docs,layoutParams);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindowManager().addView(docsView, layoutParams);
            }
        });
    }

    /**
     * Receives either a single success call or the denied permission names along with
     * per-permission never-ask flags.
     */
    public interface PermissionListener{

        void onPermissionDenied(String[] permissions,Boolean[] isNeverAskedList);

        void onPermissionGranted();
    }

    interface PermissionListLoadListener{

        void onListLoaded(List<String> list);
    }

    /**
     * Answer from the confirmation dialog: onConfirm leads to the system request, and cancel
     * reports a denial without asking the system.
     */
    interface PermissionCallback{

        void onConfirm();

        void cancel();
    }




}
