package com.lzy.okgo;

import android.app.Application;

/**
 * Stand-in for OkGo 3's client holder (com.lzy.okgo.OkGo), which Maven Central does not serve.
 * Only the members the code calls: getInstance() and init(Application), which keeps the
 * application as OkGo's does. The uilib itself does its requests with OkHttp 3.
 */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private Application context;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }
}
