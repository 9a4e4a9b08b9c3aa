// Stand-in for the game engine's C++ side, which this machine lacks; see README.md.
package gameengine;

import java.util.ArrayList;
import java.util.List;

import newsdk.easyndk.AndroidNDKHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Takes the messages the project sends to the engine: prints each and keeps it. */
@Implements(AndroidNDKHelper.class)
public class ShadowAndroidNDKHelper {
    /** Every message sent to the engine, oldest first. */
    public static final List<String> sent = new ArrayList<String>();

    @Implementation
    protected static void CPPNativeCallHandler(String json) {
        System.out.println("to engine: " + json);
        sent.add(json);
    }
}
