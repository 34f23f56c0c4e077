/*
 * Turns the shared payment map into a JSON object string.
 */
package org.cocos2dx.plugin.base;

import java.util.Set;

import org.json.JSONObject;

public class Functions {
	public static String getPayJson(){
		JSONObject json_data = new JSONObject();
		
		try{
			// A null payMap throws here and is caught, so the result is "{}".
			Set<String> key = BridgeCode.payMap.keySet();
			for(String str : key){
				json_data.put(str, BridgeCode.payMap.get(str));
			}
		}catch(Exception e){
			
		}
		
		
		return json_data.toString();
	}
}
