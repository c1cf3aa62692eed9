// The start: plays the Corona host under Robolectric, runs example/main.lua in the activity's runtime
// and lets the main looper deliver the plugin's events.
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        activity.getRuntime().run(new String(Files.readAllBytes(Paths.get("example/main.lua")), "UTF-8"));
        // Without this idle, events that the script's calls posted to the main looper would stay
        // queued and never reach the Lua listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
