/*
 * Adds nothing to Cocos2dxActivity, so it runs the engine activity unchanged.
 */
package com.dalrador.plugin;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {	
}
