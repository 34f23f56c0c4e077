/*
 * Shared payment parameters held as public static fields for the whole process;
 * Functions.getPayJson reads payMap, so payMap must be filled before that call.
 */
package org.cocos2dx.plugin.base;

import java.util.Map;

public class BridgeCode {
	public static String desc;
	public static String order;
	public static String money;
	public static String uid;
	public static String currencyCode = "USD"; // 地区货币
	public static String sku = "0001"; // 序列号
	public static String threepart_payover_url; // 支付完成回调地址
	public static Map<String, String> payMap;
	public static boolean isControlled = false;
	public static String extraData = "xxx";
	
}
