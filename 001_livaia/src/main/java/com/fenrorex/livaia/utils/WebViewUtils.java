package com.fenrorex.livaia.utils;

import com.fenrorex.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebViewUtils {

    /**
     * Lets a WebView be created in a system-uid process: WebViewFactory refuses to load its
     * provider there, so the provider is built through its private methods and placed in
     * sProviderInstance beforehand. Does nothing (only logs) when the provider is already set or
     * when the hidden classes, fields or calls are missing or fail (other versions, Robolectric).
     */
    public static void hookWebView() {
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            if (field.get(null) != null) {
                return;
            }
            Method getProviderClass = factoryClass.getDeclaredMethod("getProviderClass");
            getProviderClass.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClass.invoke(null);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            Object delegate = delegateConstructor.newInstance();
            Object provider;
            try {
                // Android 9 and later build the provider by a static create(WebViewDelegate).
                provider = providerClass.getMethod("create", delegateClass).invoke(null, delegate);
            } catch (NoSuchMethodException e) {
                provider = providerClass.getConstructor(delegateClass).newInstance(delegate);
            }
            field.set(null, provider);
            Logger.i("hookWebView: provider set " + providerClass.getName());
        } catch (Throwable e) {
            Logger.e("hookWebView: " + e);
        }
    }
}
