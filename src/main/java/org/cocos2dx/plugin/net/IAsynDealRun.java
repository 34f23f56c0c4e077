/*
 * Background work for AsynDeal; a null return skips the follow-up callback.
 */
package org.cocos2dx.plugin.net;

public interface IAsynDealRun {
	public Object run();
}
