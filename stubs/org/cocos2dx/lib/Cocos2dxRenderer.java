/*
 * Stand-in for the Cocos2d-x engine's renderer. No GL context is made here, so gl10 stays null.
 */
package org.cocos2dx.lib;

import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer {
	public static GL10 gl10;
}
