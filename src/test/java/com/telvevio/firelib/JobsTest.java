/*
 * Tests the FireAuth activity against the stubbed Firebase and Play services under Robolectric.
 * Before each test the static _app field is cleared and the launcher activity is built and set up;
 * each test then calls FireAuth as Unity would. Auth-state and task listeners are posted to the
 * main looper, so sent idles it before reading the "Unity" log, where the UnityPlayer stub writes
 * each message as "gameObject method message". answerChooser plays the account chooser for a
 * pending Google sign-in.
 */
package com.telvevio.firelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import online.lansara.io.Manifest;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Resolved from the manifest; appStartLaunchesFireAuth checks that it names FireAuth.
     */
    private final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("online.lansara.io");
    private ActivityController<FireAuth> controller;
    private FireAuth fireAuth;

    @Before
    public void launch() throws Exception {
        // Firebase is set up once a process: each test starts as a new process.
        Field app = FireAuth.class.getDeclaredField("_app");
        app.setAccessible(true);
        app.set(null, null);
        controller = Robolectric.buildActivity(FireAuth.class, launch).setup();
        fireAuth = (FireAuth) FireAuth.GetInstance();
    }

    private void init(String apiKeyField) {
        // apiKeyField is spliced before the closing brace: "" leaves apikey out, while
        // ",'apikey':''" gives an empty key.
        fireAuth.Init("{'webapiid':'w','appid':'a','database':'d','storage':'s','gsm':'g'" + apiKeyField + "}", 0);
    }

    // What reached "gameObject method" in Unity, once the main looper has run.
    private static List<String> sent(String gameObjectAndMethod) {
        shadowOf(Looper.getMainLooper()).idle();
        // The space ends the method name: "Controllers OnUserRead msg=user null" yields "msg=user
        // null".
        String to = gameObjectAndMethod + " ";
        return ShadowLog.getLogsForTag("Unity").stream().filter(item -> item.msg.startsWith(to))
                .map(item -> item.msg.substring(to.length())).collect(Collectors.toList());
    }

    private static String lastReport() {
        List<String> reports = sent("Controllers OnUserRead");
        // Gives "count:last", so assertions check how many reports arrived as well as the latest;
        // with no report the get throws.
        return reports.size() + ":" + reports.get(reports.size() - 1);
    }

    private void answerChooser(String account) {
        ShadowActivity shadow = shadowOf(fireAuth);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // A copy of the sign-in intent keeps its aud extra, from which the Auth stub builds the id
        // token together with the account name.
        shadow.receiveResult(signIn.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent(signIn.intent).putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    @Test
    public void appStartLaunchesFireAuth() {
        assertEquals(FireAuth.class.getName(), launch.getComponent().getClassName());
        assertSame(controller.get(), FireAuth.GetInstance());
    }

    @Test
    public void initSetsUpFirebaseOnceFromAllKeysAndReportsTheUser() {
        // Neither bad JSON nor keys without apikey set anything up, so nothing reaches OnUserRead.
        fireAuth.Init("bad", 0);
        init("");
        assertTrue(sent("Controllers AndroidLog").contains("FireActivity:No value for apikey "));
        assertEquals(List.of(), sent("Controllers OnUserRead"));
        // An empty key still sets Firebase up, and Init reports the user, none yet.
        init(",'apikey':''");
        assertEquals("1:msg=user null", lastReport());
        init(",'apikey':'k'"); // the first options stay, and the service refuses their key
        fireAuth.UserSignIn(0);
        // The count reaches three over the second Init and the refused anonymous sign-in.
        assertEquals("3:msg=user null", lastReport());
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        fireAuth.UserSignIn(2);
        // Google sign-in is refused too, as the stub refuses any sign-in on an empty key.
        answerChooser("ann");
        assertEquals("4:msg=user null", lastReport());
    }

    @Test
    public void anonymousSignInReportsANoNamePlayer() {
        init(",'apikey':'k'");
        fireAuth.UserSignIn(0);
        // Fields are newline-separated; provider 0 is expected for anonymous sign-in, and \d
        // allows a one-digit count.
        assertTrue(lastReport().matches("\\d:msg=\nserverkey=.+\nuid=.+\nprovider=0\nname=NoNamePlayer"));
    }

    @Test
    public void googleSignInReportsTheChosenAccountOnly() {
        init(",'apikey':'k'");
        fireAuth.UserSignIn(2);
        // Cancelling the chooser reports no user.
        answerChooser(null);
        assertEquals("1:msg=user null", lastReport());
        fireAuth.UserSignIn(2);
        answerChooser("ann");
        String ann = lastReport();
        assertTrue(ann.matches("2:msg=\nserverkey=.+\nuid=.+\nprovider=2\nname=ann"));
        fireAuth.UserSignIn(2);
        answerChooser("ann");
        // Element 2 is the uid line; the stub derives the uid from the account name, so ann gets
        // the same uid twice.
        assertEquals(ann.split("\n")[2], lastReport().split("\n")[2]);
        fireAuth.UserSignIn(2);
        fireAuth.UserSignIn(0);
        String anonymous = lastReport();
        // bob's answer arrives after the anonymous sign-in replaced the Google one, and reports
        // nothing new.
        answerChooser("bob");
        assertEquals(anonymous, lastReport());
    }

    @Test
    public void userSignInWithAnotherProviderSignsOutAndStartsNothing() {
        init(",'apikey':'k'");
        fireAuth.UserSignIn(0);
        shadowOf(Looper.getMainLooper()).idle();
        fireAuth.UserSignIn(1);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Provider 1 signs out rather than starting a chooser.
        assertNull(shadowOf(fireAuth).getNextStartedActivityForResult());
    }

    @Test
    public void logOutSignsOut() {
        init(",'apikey':'k'");
        fireAuth.UserSignIn(0);
        shadowOf(Looper.getMainLooper()).idle();
        fireAuth.UserLogOut();
        assertTrue(lastReport().endsWith(":msg=UserLogOut"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void getCurrentUserReportsAFreshToken() {
        init(",'apikey':'k'");
        fireAuth.UserSignIn(0);
        String before = lastReport();
        fireAuth.GetCurrentUser();
        fireAuth.UserLogOut(); // token pending
        // Element 1 is the serverkey line; the stub's getToken gives a new token on each call.
        assertNotEquals(before.split("\n")[1], lastReport().split("\n")[1]);
    }

    @Test
    public void analyticsSetLogsTheFirstCountPairsOrTheJsonError() {
        // count 2 keeps level and score and drops x; the stub logs keys sorted.
        fireAuth.AnalyticsSet("{'event':'up','count':2,'keys':['level','score','x'],'values':['3','120','y']}");
        assertEquals("up level=3 score=120", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        fireAuth.AnalyticsSet("bad");
        // Errors go to AndroidLog as "FireActivity:" plus the exception message and a space.
        assertTrue(sent("Controllers AndroidLog").contains(
                "FireActivity:Value bad of type java.lang.String cannot be converted to JSONObject "));
    }

    @Test
    public void authStateListenerReportsChangesUntilStopped() {
        init(",'apikey':'k'");
        FirebaseAuth.getInstance().signInAnonymously();
        // Two reports: one from Init, one from the listener seeing this direct sign-in.
        assertTrue(lastReport().startsWith("2:"));
        controller.pause().stop();
        FirebaseAuth.getInstance().signOut();
        // No new report after stop, so the listener no longer reports.
        assertTrue(lastReport().startsWith("2:"));
    }

    @Test
    public void unityDebugLogsAndForwards() {
        UnityDebug.Log("T", "a", 1);
        // Each argument is followed by a space; the same text, prefixed with the tag and a colon,
        // goes to Controllers AndroidLog.
        assertEquals("a 1 ", ShadowLog.getLogsForTag("T").get(0).msg);
        assertEquals(List.of("T:a 1 "), sent("Controllers AndroidLog"));
    }

    @Test
    public void unityGatewaySendsToTheCallbackOrTheNamedObject() throws Exception {
        UnityGateway.Send("s", "m", new JSONObject("{'x':1}"));
        UnityGateway.SendToGo("Go", "M");
        UnityGateway.SendToGo("Go", "M", "text");
        UnityGateway.SendToGo("Go", "M", new JSONObject("{'y':2}"));
        assertEquals(List.of("{'sender':'s','method':'m','data':{\"x\":1}}"), sent("Controllers AndroidCallback"));
        // SendToGo without a message sends the text null.
        assertEquals(List.of("null", "text", "{\"y\":2}"), sent("Go M"));
    }

    @Test
    public void c2dMessageIsADeclaredPermission() throws Exception {
        // The manifest's C2D_MESSAGE permission has signature protection.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
                fireAuth.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).protectionLevel);
    }
}
