/*
 * Runs the reviewPopUp plugin's Lua API in a Robolectric-built CoronaActivity and checks the
 * events its Lua listener logs, the intents it broadcasts and starts, and how many listener
 * references it keeps. Each step idles the main looper first, so work the plugin posted there has
 * run before an assertion reads its results.
 */
package plugin.reviewPopUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    /**
     * Package the tests install to stand for the store, and expect on the authority request and
     * the review intent.
     */
    private static final String GALAXY_STORE = "com.sec.android.app.samsungapps";

    private CoronaActivity activity;

    @Before
    public void openApp() {
        // setup() runs onCreate, onStart and onResume, so the stub runtime and its dispatcher
        // exist before any Lua runs.
        activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        // The listener logs name, then status or message, then any error, so {name='reviewPopUp',
        // status='ready'} logs 'reviewPopUp ready'.
        lua("log = {} "
                + "function listener(e) log[#log + 1] = e.name .. ' ' .. tostring(e.status or e.message) "
                + "  .. (e.error and ' ' .. e.error or '') end "
                + "reviewPopUp = require 'plugin.reviewPopUp'");
    }

    @After
    public void clearStore() {
        // The property is JVM-wide, and clearing it returns later tests to the google default.
        System.clearProperty("targetedAppStore");
    }

    /** Lets the main looper deliver what is pending, then runs the Lua code. */
    private String lua(String code) {
        // Idling first runs the tasks that earlier calls posted, so their events are logged before
        // this code reads the log.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getRuntime().run(code).tojstring();
    }

    private String events() {
        return lua("return table.concat(log, ', ')");
    }

    /** How many listener references the registry holds once the main looper has delivered what is pending. */
    private int references() {
        shadowOf(Looper.getMainLooper()).idle();
        // The stub's deleteRef sets a released slot to nil, and keys() lists only non-nil entries,
        // so this counts live references.
        return activity.getRuntime().getLuaState().getRegistry().keys().length;
    }

    @Test
    public void googlePlayTestModeIsReadyThenShowCompletes() {
        lua("reviewPopUp.init(listener, true)");
        assertEquals("reviewPopUp ready", events());
        lua("reviewPopUp.show(listener)");
        assertEquals("reviewPopUp ready, reviewPopUp completed", events());
        // A second init and show must leave exactly one reference registered.
        lua("reviewPopUp.init(listener, true) reviewPopUp.show(listener)");
        assertEquals(1, references());
    }

    @Test
    public void googlePlayWithoutPlayStoreReportsErrorAndShowSendsNothing() {
        // Robolectric has no com.android.vending package, so the stub manager's request fails with
        // this message.
        lua("reviewPopUp.init(listener)");
        assertEquals("reviewPopUp error The Play Store app is not installed", events());
        lua("reviewPopUp.show(listener)");
        assertEquals("reviewPopUp error The Play Store app is not installed", events());
        assertEquals(1, references());
    }

    @Test
    public void galaxyStoreIsReadyOnlyWhenItSupportsInAppReview() {
        System.setProperty("targetedAppStore", "samsung");
        lua("reviewPopUp.init(listener)");
        assertEquals("reviewPopUp error does not support in-app review function", events());

        PackageInfo store = new PackageInfo();
        store.packageName = GALAXY_STORE;
        store.applicationInfo = new android.content.pm.ApplicationInfo();
        store.applicationInfo.packageName = GALAXY_STORE;
        store.applicationInfo.metaData = new Bundle();
        // The int 1 under this meta-data key on the store package is what turns the second init
        // into ready.
        store.applicationInfo.metaData.putInt("com.sec.android.app.samsungapps.review.inappReview", 1);
        shadowOf(activity.getPackageManager()).installPackage(store);
        // The log is reset so the assertion sees only this init's events.
        lua("log = {} reviewPopUp.init(listener)");
        assertEquals("reviewPopUp ready", events());
    }

    @Test
    public void galaxyStoreShowStartsTheReviewOnlyWithAuthority() {
        System.setProperty("targetedAppStore", "samsung");
        Application app = RuntimeEnvironment.getApplication();
        // show without a listener still sends the authority request, which is the first broadcast
        // recorded.
        lua("reviewPopUp.show()");
        Intent request = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.sec.android.app.samsungapps.REQUEST_INAPP_REVIEW_AUTHORITY", request.getAction());
        assertEquals(GALAXY_STORE, request.getPackage());
        assertEquals(app.getPackageName(), request.getStringExtra("callerPackage"));

        lua("reviewPopUp.show(listener)");
        answer(false, "samsungapps://AppRating/x");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A granted answer starts exactly one activity, whose data is the deeplink and whose
        // package is the Galaxy Store.
        answer(true, "samsungapps://AppRating/x");
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals("samsungapps://AppRating/x", review.getDataString());
        assertEquals(GALAXY_STORE, review.getPackage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, references());
    }

    private void answer(boolean hasAuthority, String deeplinkUri) {
        Intent answer = new Intent("com.sec.android.app.samsungapps.RESPONSE_INAPP_REVIEW_AUTHORITY");
        answer.putExtra("hasAuthority", hasAuthority);
        answer.putExtra("deeplinkUri", deeplinkUri);
        // Sent through the application, then idled so the plugin's receiver has handled it before
        // the caller checks.
        RuntimeEnvironment.getApplication().sendBroadcast(answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dispatchEventReachesTheListenerThatInitStored() {
        LuaLoader loader = new LuaLoader();
        activity.getRuntime().getLuaState().pushString("plugin.reviewPopUp");
        // Pushing the module name and calling invoke directly takes the place of require creating
        // its own loader; the assertion shows that the module require then returns shares this
        // instance, since its dispatchEvent reaches the listener init stored.
        loader.invoke(activity.getRuntime().getLuaState());
        lua("require('plugin.reviewPopUp').init(listener, true)");
        loader.dispatchEvent("hello");
        assertEquals("reviewPopUp ready, pluginlibraryevent hello", events());
    }
}
