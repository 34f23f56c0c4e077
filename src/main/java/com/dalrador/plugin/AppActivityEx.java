/*
 * Runs the Cocos2dx activity while registered as an SdkListener with the shared
 * SdkListenerManager, and opens ZhiShangSplashActivityEx whenever onCallback is invoked.
 */
package com.dalrador.plugin;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivityEx extends Cocos2dxActivity implements SdkListener {
    protected void onCreate(Bundle savedInstanceState){
        // Registered before super.onCreate so the listener is in place before the engine activity
        // starts.
        SdkListenerManager.getInstance().addListener(this);
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        SdkListenerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onInitSucceed() {

    }

    @Override
    public void onCallback() {
        Intent splashScreen = new Intent(this, ZhiShangSplashActivityEx.class);
        this.startActivity(splashScreen);
    }
}
