package com.valrovan.sdk.jsbridge.reactive.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a nested {@link com.valrovan.sdk.jsbridge.logic.CallJsHandler} class of an adapter. The
 * bridge creates one per call and passes it to the matching method so it can answer the page.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ValroVanJavascriptCallback {
}
