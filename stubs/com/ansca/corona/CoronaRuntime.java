// Stand-in for the Corona runtime's CoronaRuntime (the runtime is not served): one Lua state that runs
// the app's Lua, whose require loads a Java plugin "a.b" by creating class a.b.LuaLoader.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class CoronaRuntime {
    private final LuaState luaState = new LuaState();

    public CoronaRuntime() {
        LuaValue searchers = luaState.getGlobals().get("package").get("searchers");
        searchers.set(searchers.length() + 1, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                try {
                    Class<?> loader = Class.forName(name.tojstring() + ".LuaLoader");
                    return luaState.toLua((JavaFunction) loader.getDeclaredConstructor().newInstance());
                } catch (ClassNotFoundException e) {
                    return LuaValue.valueOf("\n\tno Java plugin class '" + e.getMessage() + "'");
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public LuaState getLuaState() {
        return luaState;
    }

    /** Runs Lua source in this runtime and returns its first result. */
    public LuaValue run(String script) {
        return luaState.getGlobals().load(script).call();
    }
}
