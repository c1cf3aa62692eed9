// Stand-in for JNLua's LuaState (JNLua is not served): a Lua stack over LuaJ's globals and values.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
    private final Globals globals;
    private final LuaTable registry;
    private final List<LuaValue> stack = new ArrayList<LuaValue>();

    public LuaState() {
        this(JsePlatform.standardGlobals(), new LuaTable());
    }

    private LuaState(Globals globals, LuaTable registry) {
        this.globals = globals;
        this.registry = registry;
    }

    public Globals getGlobals() {
        return globals;
    }

    /** The table that holds the values that CoronaLua references. */
    public LuaTable getRegistry() {
        return registry;
    }

    /** The value at a stack index: 1 is the bottom, -1 the top; none beyond the stack. */
    public LuaValue get(int index) {
        int i = index > 0 ? index - 1 : stack.size() + index;
        return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NONE;
    }

    public void push(LuaValue value) {
        stack.add(value);
    }

    /**
     * This pops and returns the top value, while JNLua's pop takes a count and returns nothing.
     */
    public LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public boolean isBoolean(int index) {
        return get(index).isboolean();
    }

    public boolean toBoolean(int index) {
        return get(index).toboolean();
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    /** t[key] = v, where t is the table at index and v the value on top, which is popped. */
    public void setField(int index, String key) {
        LuaValue table = get(index);
        table.set(key, pop());
    }

    /** Makes a table of the functions, stores it in package.loaded[name] and pushes it. */
    public void register(String name, NamedJavaFunction[] functions) {
        LuaTable table = new LuaTable();
        for (NamedJavaFunction function : functions) {
            table.set(function.getName(), toLua(function));
        }
        globals.get("package").get("loaded").set(name, table);
        push(table);
    }

    /** A Lua function that calls f on a fresh stack holding the call's arguments and returns its top results. */
    public LuaValue toLua(final JavaFunction f) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaState L = new LuaState(globals, registry);
                for (int i = 1; i <= args.narg(); i++) {
                    L.push(args.arg(i));
                }
                int n = f.invoke(L);
                LuaValue[] results = new LuaValue[n];
                for (int i = 0; i < n; i++) {
                    results[i] = L.get(i - n);
                }
                return LuaValue.varargsOf(results);
            }
        };
    }
}
