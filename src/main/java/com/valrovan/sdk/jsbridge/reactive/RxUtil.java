/*
 * Dispatches native calls from page JavaScript to registered listener objects by reflection.
 * register binds listeners to one LnJsWebView. post walks a snapshot of those listeners, picks the
 * method annotated with ValroVanJavascriptInterface whose name equals the request's function name,
 * and invokes it with the request's string params. If the listener's class declares a nested class
 * annotated ValroVanJavascriptCallback that fits a parameter, a fresh instance is made. It is
 * given the callback function name and the web view as a CallJsHandler, and inserted at that
 * parameter's position.
 */
package com.valrovan.sdk.jsbridge.reactive;

import android.util.Log;
import android.util.Pair;

import com.valrovan.sdk.jsbridge.LnJsWebView;
import com.valrovan.sdk.jsbridge.dto.CallNativeRequest;
import com.valrovan.sdk.jsbridge.logic.CallJsHandler;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射工具类
 * 反射调用 {@link CallJsHandler} class并设置callbackid
 */
public class RxUtil {
    private static final String TAG = RxUtil.class.getSimpleName();
    private static RxUtil sRxUtil = null;

    private LnJsWebView mWebView;
    /**
     * Listeners for the current mWebView; duplicates can occur because register does not check for
     * them.
     */
    private List<Object> listenerList;

    private RxUtil() {
        listenerList = new ArrayList<>();
    }
    /**
     * 通过single方式构造对象
     *
     * @return RxUtil
     */
    public static synchronized RxUtil get() {
        if (sRxUtil == null) {
            sRxUtil = new RxUtil();
        }
        return sRxUtil;
    }

    /**
     * 反射获取callback参数
     */
    private Pair<Integer, Object> getCallbackParam(Object listenerObj, Method method) {
        // Only member classes declared on the listener's own class are checked, not those of its
        // superclasses.
        Class<?>[] cls = listenerObj.getClass().getDeclaredClasses();
        Class<?>[] thisParams = method.getParameterTypes();
        if (cls == null) return null;

        if (thisParams == null) return null;

        for (Class<?> clazz : cls) {
            if (clazz.isAnnotationPresent(ValroVanJavascriptCallback.class)) {
                // Callback class 在这里定义
                for (int i = 0; i < thisParams.length; ++i) {
                    Class<?> p = thisParams[i];
                    // The first parameter whose type accepts the callback class decides the index;
                    // for foo(String, Cb) the pair is (1, new Cb instance). Construction needs an
                    // accessible no-argument constructor, otherwise the trace is printed and null
                    // is returned.
                    if (p.isAssignableFrom(clazz)) {
                        try {
                            return new Pair<Integer, Object>(i, clazz.newInstance());
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                            return null;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 反射所有有LeNiuJavascriptInterface注解的class，匹配出具体方法
     */
    private Method getMatchValroVanJsInterfaces(Object listenerObj, CallNativeRequest request) {
        final Class<?> clazz = listenerObj.getClass();
        Log.d("pipa","listenerObj:"+listenerObj);

        // Only methods declared on the listener's own class are searched, and the first annotated
        // one with a matching name is returned.
        final Method[] methods = clazz.getDeclaredMethods();
        if (null != methods) {
            for (Method method : methods) {
                if (method.isAnnotationPresent(ValroVanJavascriptInterface.class)) {
                    if (isMethodMatch(method, request)) {
                        return method;
                    }
                }
            }
        }
        return null;
    }


    private boolean isEmpty(String str) {
        return str == null || str.trim().equals("");
    }

    /**
     * 判断method是否匹配
     */
    private boolean isMethodMatch(Method method, CallNativeRequest request) {
        if (null == method) return false;
        if (null == request) return false;

        String funcName = request.getFuncName();

        // A null or blank function name never matches any method.
        if (method == null
                || funcName == null
                || "".equals(funcName.trim())
                || method.getName() == null
                || method.getName().equals(funcName) == false) {
            return false;
        }

        return true;
    }

    /**
     * 构建函数参数，如果有callbackframe，添加到相应位置
     *
     * @return Object[]
     */
    public Object[] makeupParams(Pair<Integer, Object> callbackPair, Object[] params) {
        // Without a callback the params come back unchanged, even when null or empty; with a
        // callback but no params the result holds the callback alone.
        if (callbackPair == null || params == null || params.length == 0) {
            if (callbackPair == null) {
                return params;
            } else {
                return new Object[]{callbackPair.second};// ONLY callback
            }
        }
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < params.length; ++i) {
            Log.i("h5frame", String.valueOf(params[i]));
            // Null params are passed on as empty strings.
            Object param = params[i] == null ? "" : params[i];
            if (Long.class.equals(param.getClass())) {
                param = Long.parseLong((String)params[i]);
            }
            list.add(param);
        }
        // Inserts the callback at its index and shifts later params right: params ["a","b"] with
        // pair (1, cb) give ["a", cb, "b"].
        list.add(callbackPair.first, callbackPair.second);
        return list.toArray();
    }

    /**
     * 发送消息
     *
     * @param request 请求参数
     */
    public void post(CallNativeRequest request) {
        // Iterates over a copy so that register or unregister calls made from inside an invoked
        // method do not disturb the loop.
        for (Object listener : new ArrayList<>(listenerList)) {
            final Method method = getMatchValroVanJsInterfaces(listener, request);
            // 该监听对象没有匹配的方法时跳过
            if (null == method) {
                continue;
            }
            try {
                final String[] params = request.getParams();
                final Pair<Integer, Object> callbackPair = getCallbackParam(listener, method);
                if (null != callbackPair) {
                    if (null != callbackPair.second) {
                        // The callback instance is treated as a CallJsHandler, which receives the
                        // JavaScript function name to reply to and the current web view.
                        CallJsHandler callJsHandler = (CallJsHandler) callbackPair.second;
                        callJsHandler.setCallbackFuncName(request.getCallbackFunc());
                        callJsHandler.setupWebview(mWebView);
                    }
                }

                Object[] objs = makeupParams(callbackPair, params);
                // An empty argument array selects the no-argument invocation.
                if (objs == null || objs.length == 0) {
                    method.invoke(listener);
                } else {
                    method.invoke(listener, objs);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public void register(LnJsWebView webView, Object object) {
        Log.d(TAG, "register " + (webView == null) + " object:" + object);
        // A null web view is ignored. A different web view drops every listener of the previous
        // view before this one is added, while the same view simply appends.
        if (webView == null) {
            return;
        }
        if (webView != mWebView) {
            mWebView = webView;
            listenerList.clear();
            listenerList.add(object);
        } else {
            listenerList.add(object);
        }
    }

    public void unregister(Object object) {
        // ArrayList.remove drops only the first equal entry, so an object registered twice remains
        // once.
        listenerList.remove(object);
    }

    public void unregisterAll() {
        listenerList.clear();
    }

}
