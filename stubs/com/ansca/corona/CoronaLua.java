// Stand-in for the Corona runtime's CoronaLua (the runtime is not served): listener references and events.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class CoronaLua {
    /** The reference that newRef gives for nil. */
    private static final int REFNIL = -1;

    private CoronaLua() {}

    /** References the value at index in L's registry; nil gives REFNIL. */
    public static int newRef(LuaState L, int index) {
        LuaValue value = L.get(index);
        if (value.isnil()) {
            return REFNIL;
        }
        LuaTable registry = L.getRegistry();
        int ref = registry.length() + 1;
        registry.set(ref, value);
        return ref;
    }

    /** Releases a reference that newRef gave; REFNIL is none. */
    public static void deleteRef(LuaState L, int ref) {
        if (ref != REFNIL) {
            L.getRegistry().set(ref, LuaValue.NIL);
        }
    }

    /** Pushes the event {name = name}. */
    public static void newEvent(LuaState L, String name) {
        LuaTable event = new LuaTable();
        event.set("name", name);
        L.push(event);
    }

    /** Whether the value at index is a function, or a table with a function under name. */
    public static boolean isListener(LuaState L, int index, String name) {
        LuaValue value = L.get(index);
        return value.isfunction() || value.istable() && value.get(name).isfunction();
    }

    /**
     * Pops the event and calls the referenced function with it, or the referenced table's method named as the
     * event with the table and the event; pushes nresults results.
     */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        LuaValue event = L.pop();
        LuaValue listener = L.getRegistry().get(ref);
        Varargs results;
        if (listener.isfunction()) {
            results = listener.invoke(event);
        } else if (listener.istable() && listener.get(event.get("name")).isfunction()) {
            results = listener.get(event.get("name")).invoke(listener, event);
        } else {
            throw new IllegalArgumentException("reference " + ref + " holds no listener");
        }
        for (int i = 1; i <= nresults; i++) {
            L.push(results.arg(i));
        }
    }
}
