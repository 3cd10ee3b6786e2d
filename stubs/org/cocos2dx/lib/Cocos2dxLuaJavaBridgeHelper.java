/*
 * Stand-in for the cocos2d-x engine's Lua bridge helper: there is no Lua VM here, so each call to a
 * Lua function is printed and kept per function id, with whether that function was released, for a
 * run or a test to read what the Lua side got.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Cocos2dxLuaJavaBridgeHelper {
    private static final Map<Integer, List<String>> sValues = new HashMap<>();
    private static final Set<Integer> sReleased = new HashSet<>();

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("Lua function " + luaFunctionId + " <- " + value);
        sValues.computeIfAbsent(luaFunctionId, id -> new ArrayList<>()).add(value);
        return 0;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        System.out.println("Lua function " + luaFunctionId + " released");
        sReleased.add(luaFunctionId);
        return 0;
    }

    /** The values that Lua function received, in order. */
    public static synchronized List<String> valuesOf(int luaFunctionId) {
        return new ArrayList<>(sValues.getOrDefault(luaFunctionId, new ArrayList<>()));
    }

    public static synchronized boolean isReleased(int luaFunctionId) {
        return sReleased.contains(luaFunctionId);
    }
}
