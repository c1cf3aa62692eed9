// Stand-in for the Corona runtime's CoronaRuntimeTask (the runtime is not served): work run on the runtime's thread.
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
