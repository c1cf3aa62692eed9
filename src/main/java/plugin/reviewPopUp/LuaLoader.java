/*
 * Exposes two Lua functions, init and show, that prepare and open an in-app review prompt,
 * choosing between the Play review API and the Samsung store app based on the targeted app store
 * name. init keeps a registry reference to the Lua listener in fListener. On the Play path it sets
 * manager and asynchronously fills reviewInfo. On the Samsung path it only checks the store app's
 * metadata. Both paths report a "reviewPopUp" event with status "ready" or "error". show relies on
 * that state: on the Play path it launches a flow only once reviewInfo is set, so init must have
 * succeeded first. Every callback hops back onto the Lua runtime through the task dispatcher
 * before touching LuaState.
 */
package plugin.reviewPopUp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.ansca.corona.purchasing.StoreServices;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    /**
     * Used only by dispatchEvent; the init and show paths build their events under the name
     * "reviewPopUp" instead.
     */
    private static final String EVENT_NAME = "pluginlibraryevent";
    /**
     * Registry reference to the listener passed to init; it is -1 until the first init call, and
     * each init deletes the old reference before taking a new one so repeated calls do not pile up
     * references.
     */
    private int fListener = -1;
    /**
     * Kept so the next Samsung show call can unregister the previous receiver before installing a
     * new one.
     */
    private BroadcastReceiver fBroadcastReceiver;

    /**
     * Assigned only on the non-Samsung path of init; show reads it only when reviewInfo is
     * non-null, which happens after the same init call assigned manager.
     */
    private ReviewManager manager;
    /**
     * Set only by the successful completion of init's requestReviewFlow; while it stays null, a
     * non-Samsung show launches nothing.
     */
    private ReviewInfo reviewInfo;

    /**
     * Registers this loader for runtime lifecycle callbacks; all five handlers below are empty.
     */
    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(this);
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
    }

    /**
     * Called when Lua loads the plugin: argument 1 is the library name, under which init and show
     * are registered, and 1 is returned as the count of values handed back to Lua.
     */
    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            new init(),
            new show()
        };
        String libName = L.toString(1);
        L.register(libName, luaFunctions);
        return 1;
    }

    public void dispatchEvent(final String message){
        // Sends the event to the runtime's own thread, because LuaState must only be used from
        // there.
        CoronaRuntimeTaskDispatcher dispatcher = CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher();
        dispatcher.send( new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                CoronaLua.newEvent(L, EVENT_NAME);
                L.pushString(message);
                // Index -2 is the event table just under the pushed string; setField pops the
                // string into the table's message field.
                L.setField(-2, "message");
                try {
                    // Any exception thrown while delivering to the listener is swallowed so it
                    // cannot escape the runtime task.
                    CoronaLua.dispatchEvent(L, fListener, 0);
                } catch(Exception ex) {

                }
            }
        });
    }

    /**
     * Lua call shape is init(listener, useFake); argument 1 is stored as the listener for every
     * init status event.
     */
    private class init implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            // The old reference is released before a new one is taken from argument 1, so only the
            // latest listener receives events.
            CoronaLua.deleteRef(L, fListener);
            fListener = CoronaLua.newRef(L, 1);

            if(!StoreServices.getTargetedAppStoreName().equals("samsung")){
                // Only an actual true boolean at argument 2 selects FakeReviewManager; a missing
                // value, nil, false or a non-boolean selects the real manager.
                if (L.isBoolean(2) && L.toBoolean(2)) {
                    manager = new FakeReviewManager(CoronaEnvironment.getCoronaActivity());
                } else {
                    manager = ReviewManagerFactory.create(CoronaEnvironment.getCoronaActivity());
                }
                // The request is asynchronous; init returns before either branch of the completion
                // listener runs.
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(final Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            // We can get the ReviewInfo object
                            reviewInfo = task.getResult();
                            // The completion callback may run outside the Lua thread, so the
                            // "ready" event is queued through the dispatcher instead of being
                            // pushed directly.
                            CoronaRuntimeTaskDispatcher dispatcher = CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher();
                            dispatcher.send( new CoronaRuntimeTask() {
                                @Override
                                public void executeUsing(CoronaRuntime runtime) {
                                    LuaState L = runtime.getLuaState();
                                    CoronaLua.newEvent(L, "reviewPopUp");
                                    L.pushString("ready");
                                    L.setField(-2, "status");
                                    try {
                                        CoronaLua.dispatchEvent(L, fListener, 0);
                                    } catch(Exception ex) {

                                    }
                                }
                            });
                        } else {
                            // Report the failure to the listener
                            CoronaRuntimeTaskDispatcher dispatcher = CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher();
                            dispatcher.send( new CoronaRuntimeTask() {
                                @Override
                                public void executeUsing(CoronaRuntime runtime) {
                                    LuaState L = runtime.getLuaState();
                                    CoronaLua.newEvent(L, "reviewPopUp");
                                    L.pushString("error");
                                    L.setField(-2, "status");
                                    // The failure message from the task becomes the event's error
                                    // field next to status "error".
                                    L.pushString(task.getException().getMessage());
                                    L.setField(-2, "error");
                                    try {
                                        CoronaLua.dispatchEvent(L, fListener, 0);
                                    } catch(Exception ex) {

                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                // Samsung path: no review request is made here; support is inferred from the
                // Samsung store app's manifest metadata.
                PackageManager pm = CoronaEnvironment.getApplicationContext().getPackageManager();
                ApplicationInfo appInfo = null;
                try {
                    // If the store app is not installed this throws NameNotFoundException, appInfo
                    // stays null and the code falls through to the error event.
                    appInfo = pm.getApplicationInfo("com.sec.android.app.samsungapps", PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Example: a metadata value of 1 gives ready; an absent key reads as the default 0
                // and gives the "does not support" error.
                boolean supportsReviewFunction = appInfo != null && appInfo.metaData != null
                        && appInfo.metaData.getInt("com.sec.android.app.samsungapps.review.inappReview", 0) > 0;
                if (supportsReviewFunction) {
                    CoronaRuntimeTaskDispatcher dispatcher = CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher();
                    dispatcher.send( new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            LuaState L = runtime.getLuaState();
                            CoronaLua.newEvent(L, "reviewPopUp");
                            L.pushString("ready");
                            L.setField(-2, "status");
                            try {
                                CoronaLua.dispatchEvent(L, fListener, 0);
                            } catch(Exception ex) {

                            }
                        }
                    });
                } else {
                    CoronaRuntimeTaskDispatcher dispatcher = CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher();
                    dispatcher.send( new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            LuaState L = runtime.getLuaState();
                            CoronaLua.newEvent(L, "reviewPopUp");
                            L.pushString("error");
                            L.setField(-2, "status");
                            L.pushString("does not support in-app review function");
                            L.setField(-2, "error");
                            try {
                                CoronaLua.dispatchEvent(L, fListener, 0);
                            } catch(Exception ex) {

                            }
                        }
                    });
                }
            }

            // Nothing is returned to Lua; results arrive only through the listener events queued
            // above.
            return 0;
        }
    }

    private class show implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show";
        }

        @Override
        public int invoke(LuaState L) {
            // show may take an optional listener as argument 1; it is referenced only when
            // isListener accepts it for the "reviewPopUp" event name, otherwise no events are sent
            // from show.
            boolean isLis = false;
            int listenerRef = 0;
            if (CoronaLua.isListener(L, 1, "reviewPopUp")) {
                listenerRef = CoronaLua.newRef(L, 1);
                isLis = true;
            }

            if(StoreServices.getTargetedAppStoreName().equals("samsung")){

                // Asks the Samsung store app, via broadcast, whether this package, identified by
                // callerPackage, may write a review; the answer comes back as the response action
                // registered below.
                Intent intent = new Intent("com.sec.android.app.samsungapps.REQUEST_INAPP_REVIEW_AUTHORITY");
                intent.setPackage("com.sec.android.app.samsungapps");
                intent.putExtra("callerPackage", CoronaEnvironment.getApplicationContext().getPackageName());
                CoronaEnvironment.getCoronaActivity().sendBroadcast(intent);

                IntentFilter filter = new IntentFilter();
                filter.addAction("com.sec.android.app.samsungapps.RESPONSE_INAPP_REVIEW_AUTHORITY");

                // The receiver below never calls into Lua, so on the Samsung path the show
                // listener is released at once and gets no events.
                if (isLis) {
                    CoronaLua.deleteRef(L, listenerRef);
                }
                // Unregistering the previous receiver keeps at most one receiver from this loader
                // registered across repeated show calls.
                if (fBroadcastReceiver != null) {
                    CoronaEnvironment.getCoronaActivity().unregisterReceiver(fBroadcastReceiver);
                }
                fBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                    // Each early return below leaves the receiver registered but opens nothing: no
                    // intent, no authority, or no deep link.
                    if (intent == null) {
                        return;
                    }

                    boolean hasAuthority = intent.getBooleanExtra("hasAuthority", false);
                    if (hasAuthority == false) {
                        // Lack of authority is only printed to standard output; no Lua event
                        // reports it.
                        System.out.println("WARNING: you don't have authority to write a review");
                        return;
                    }

                    String deeplinkUri = intent.getStringExtra("deeplinkUri");
                    if (deeplinkUri == null) {
                        return;
                    }
                    Intent intentForReview = new Intent();
                    intentForReview.setData(Uri.parse(deeplinkUri));
                    intentForReview.setPackage("com.sec.android.app.samsungapps");
                    // Opens the review page from the deep link in the Samsung store app with these
                    // launch flags.
                    intentForReview.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                    CoronaEnvironment.getCoronaActivity().startActivity(intentForReview);
                    }
                };

                CoronaEnvironment.getCoronaActivity().registerReceiver(fBroadcastReceiver, filter);
            } else {
                // Play path proceeds only if an earlier init completed successfully and stored
                // reviewInfo.
                if(reviewInfo != null){
                    // Final copies let the anonymous listeners capture the listener flag and
                    // reference.
                    final boolean myIsLis = isLis;
                    final int myLis = listenerRef;
                    Task<Void> flow = manager.launchReviewFlow(CoronaEnvironment.getCoronaActivity(), reviewInfo);
                    // A failed flow reports "error" with the exception message here, and the
                    // completion handler below also fires with "completed"; only the completion
                    // handler deletes the reference, so this one must not.
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(final Exception e) {
                            // The operation fails with an exception.
                            if(myIsLis){
                                CoronaRuntimeTaskDispatcher dispatcher = CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher();
                                dispatcher.send( new CoronaRuntimeTask() {
                                    @Override
                                    public void executeUsing(CoronaRuntime runtime) {
                                        LuaState L = runtime.getLuaState();
                                        CoronaLua.newEvent(L, "reviewPopUp");
                                        L.pushString("error");
                                        L.setField(-2, "status");
                                        L.pushString(e.getMessage());
                                        L.setField(-2, "error");
                                        try {
                                            CoronaLua.dispatchEvent(L, myLis, 0);
                                        } catch(Exception ex) {

                                        }
                                    }
                                });
                            }
                        }
                    });
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(final Task<Void> task) {
                            // The flow has finished; report completion regardless of the result.
                            if(myIsLis){
                                CoronaRuntimeTaskDispatcher dispatcher = CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher();
                                dispatcher.send( new CoronaRuntimeTask() {
                                    @Override
                                    public void executeUsing(CoronaRuntime runtime) {
                                        LuaState L = runtime.getLuaState();
                                        CoronaLua.newEvent(L, "reviewPopUp");
                                        L.pushString("completed");
                                        L.setField(-2, "status");
                                        try {
                                            CoronaLua.dispatchEvent(L, myLis, 0);
                                        } catch(Exception ex) {

                                        }
                                        // The reference is deleted after dispatch so it is still
                                        // valid while the listener runs, and it is freed exactly
                                        // once.
                                        CoronaLua.deleteRef(L, myLis);
                                    }
                                });
                            }

                        }
                  });
                } else if (isLis) {
                    // With no flow to launch no event will ever arrive, so the listener reference
                    // is released immediately.
                    CoronaLua.deleteRef(L, listenerRef);
                }
            }

            // Returns no values to Lua; outcomes, if any, arrive through the optional listener.
            return 0;
        }
    }
}
