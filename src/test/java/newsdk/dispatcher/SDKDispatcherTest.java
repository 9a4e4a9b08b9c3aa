/*
 * Drives the dispatcher through engine calls and checks each answer it sends to the engine's
 * receiveCallBack. The store's answer codes live in fields of its singleton. The tests reset and
 * set those fields by reflection, so each case picks the outcome of login, pay or exit.
 */
package newsdk.dispatcher;

import static gameengine.EngineRunner.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.platform.main.sdk.src.MainActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import gameengine.ShadowAndroidNDKHelper;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SDKDispatcherTest {
    /**
     * WebInfo is itself a JSON string holding id and ProductPrice is a whole number; removing any
     * of the player fields makes pay fail.
     */
    private static final String ORDER = "{\"WebInfo\":\"{\\\"id\\\":\\\"A1\\\"}\",\"ProductPrice\":\"6\",\"Pid\":\"p5\","
            + "\"ServerID\":\"3\",\"VIP\":\"0\",\"Balance\":\"60\",\"Uname\":\"hero\",\"Ulevel\":\"10\",\"Guild\":\"none\"}";
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        set(MiCommplatform.class, null, "instance", null);
        // Clearing the store singleton gives each test the default answer codes; sent and the
        // killed-process record are emptied before the activity is built.
        ShadowAndroidNDKHelper.sent.clear();
        ShadowProcess.clearKilledProcesses();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // With target null this sets a static field; the field must be declared on type itself.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object get(Object target, String name) throws Exception {
        // Only fields declared on the object's own class are found, not inherited ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Makes the store answer code to the named call: test code alone does this. */
    private static void storeAnswers(String call, int code) throws Exception {
        set(MiCommplatform.class, MiCommplatform.getInstance(), call + "Code", code);
    }

    private static JSONObject answer() throws Exception {
        JSONObject message = new JSONObject(ShadowAndroidNDKHelper.sent.get(ShadowAndroidNDKHelper.sent.size() - 1));
        // Fails the test if the newest message went to any method other than receiveCallBack.
        assertEquals("receiveCallBack", message.getString("method"));
        return message.getJSONObject("params");
    }

    @Test
    public void initializeAnswersActionType1() throws Exception {
        call("initialize", "{}");
        assertEquals("1", answer().getString("ActionType"));
        assertEquals("0", answer().getString("errornu"));
    }

    @Test
    public void engineLogoutReachesDispatcher() throws Exception {
        call("logout", "{}");
        // An answer with ActionType 8 shows that the engine's logout call reached the dispatcher.
        assertEquals("8", answer().getString("ActionType"));
    }

    @Test
    public void loginSendsTheAccount() throws Exception {
        call("login", "{}");
        // Each login makes a random uid and session, so the answer is checked against the account
        // the dispatcher kept in accInfo.
        MiAccountInfo account = (MiAccountInfo) get(get(activity, "sdk"), "accInfo");
        JSONObject answer = answer();
        assertEquals("2", answer.getString("ActionType"));
        assertEquals("0", answer.getString("errornu"));
        assertEquals(account.getUid(), answer.getString("uid"));
        assertEquals(account.getSessionId(), answer.getString("sid"));
    }

    @Test
    public void loginFailuresAnswerErrornu1() throws Exception {
        for (int code : new int[] {-12, -102, -106}) {
            // Cleared for each code, so a size of 1 shows that one failed login sends exactly one
            // answer.
            ShadowAndroidNDKHelper.sent.clear();
            storeAnswers("login", code);
            call("login", "{}");
            assertEquals(1, ShadowAndroidNDKHelper.sent.size());
            assertEquals("2", answer().getString("ActionType"));
            assertEquals("code " + code, "1", answer().getString("errornu"));
        }
    }

    @Test
    public void payAnswersWhetherPaid() throws Exception {
        // The store's default pay code is not 0, so an untouched order answers errornu 1; pay code
        // 0 turns it to 0.
        call("pay", ORDER);
        assertEquals("6", answer().getString("ActionType"));
        assertEquals("1", answer().getString("errornu"));

        storeAnswers("pay", 0);
        call("pay", ORDER);
        assertEquals("6", answer().getString("ActionType"));
        assertEquals("0", answer().getString("errornu"));
    }

    @Test
    public void payRefusesABadOrder() throws Exception {
        // With the store agreeing to pay, each errornu 1 below comes from the order checks:
        // WebInfo that is not JSON, a missing player field, or a price of 6.5.
        storeAnswers("pay", 0);
        JSONObject notJson = new JSONObject(ORDER).put("WebInfo", "A1");
        call("pay", notJson.toString());
        assertEquals("1", answer().getString("errornu"));
        for (String field : new String[] {"VIP", "Balance", "Uname", "Ulevel", "Guild"}) {
            JSONObject order = new JSONObject(ORDER);
            order.remove(field);
            call("pay", order.toString());
            assertEquals("6", answer().getString("ActionType"));
            assertEquals(field, "1", answer().getString("errornu"));
        }
        // Cleared so that, if the 6.5 order sent nothing, answer() fails instead of reading the
        // previous errornu.
        ShadowAndroidNDKHelper.sent.clear();
        call("pay", new JSONObject(ORDER).put("ProductPrice", "6.5").toString());
        assertEquals("1", answer().getString("errornu"));
    }

    @Test
    public void exitEndsTheProcessOn10001Only() throws Exception {
        // Exit code 10000 leaves the process running; 10001 kills it, as ShadowProcess records for
        // the test's own pid.
        storeAnswers("exit", 10000);
        call("exit", "{}");
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        storeAnswers("exit", 10001);
        call("exit", "{}");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
