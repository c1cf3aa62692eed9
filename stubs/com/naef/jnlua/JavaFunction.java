// Stand-in for JNLua's JavaFunction (JNLua is not served): a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
    /** Called with the call's arguments at 1..n of L; returns how many values on top of L are its results. */
    int invoke(LuaState L);
}
