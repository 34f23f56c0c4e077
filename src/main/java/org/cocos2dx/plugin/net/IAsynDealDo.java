/*
 * Callback that AsynDeal calls on the UI thread with a non-null result.
 */
package org.cocos2dx.plugin.net;

public interface IAsynDealDo {
	public void dealDo(Object data);
}
