package com.brarero.fhp2;

import android.app.Application;

import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.ToastUtil;

/**
 * The app's start: gives the SDK's ToastUtil and PreferenceManager their Context.
 */
public class FHP2Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.init(this);
        PreferenceManager.init(this);
    }
}
