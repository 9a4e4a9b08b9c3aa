// The game engine's part of the start, standing in for the engine this machine lacks; see README.md.
package gameengine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import com.platform.main.sdk.src.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * Starts the game's activity, then sends the engine's calls from the file that the system
 * property "calls" names, one a line: the method name, then its JSON parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRunner {
    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/engine/example.calls")))) {
            String[] call = line.trim().split("\\s+", 2);
            if (call[0].isEmpty()) {
                continue;
            }
            System.out.println("from engine: " + line.trim());
            call(call[0], call.length > 1 ? call[1] : "{}");
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("the process ended");
                return;
            }
        }
    }

    /** Sends one engine call with its JSON parameters and lets the UI thread run it. */
    public static void call(String method, String params) throws Exception {
        AndroidNDKHelper.ReceiveCppMessage(new JSONObject().put("method", method).put("params", new JSONObject(params)).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
