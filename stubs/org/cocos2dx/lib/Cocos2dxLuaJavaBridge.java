/*
 * Stand-in for the Cocos2d-x engine's Lua bridge. There is no Lua VM here: each call is printed
 * and kept, in order, in received, so that the host and its tests read exactly what Lua got.
 */
package org.cocos2dx.lib;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	/** "call <id> <text>", "global <name> <text>", "remove <id>" or "message <action> <text>". */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private static int record(String call) {
		System.out.println("Lua <- " + call);
		received.add(call);
		// Always 0 here, whereas the engine's bridge returns what the Lua function returned.
		return 0;
	}

	public static int callLuaFunctionWithString(int luaFunctionId, byte[] value) {
		return record("call " + luaFunctionId + " " + new String(value, StandardCharsets.UTF_8));
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, byte[] value) {
		return record("global " + luaFunctionName + " " + new String(value, StandardCharsets.UTF_8));
	}

	public static int removeLuaFunction(int luaFunctionId) {
		return record("remove " + luaFunctionId);
	}

	public static int sendMessage(String action, byte[] jsonParams) {
		return record("message " + action + " " + new String(jsonParams, StandardCharsets.UTF_8));
	}
}
