// Does the Unity engine's part (see README): launches the app from its manifest under Robolectric,
// runs the calls file named by -Dcalls and prints what reached Unity, analytics events and toasts.
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telvevio.firelib.FireAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * A single Robolectric test, so the app's manifest and Android classes are available to the replay
 * loop.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        // Finds the manifest's launcher activity for the package; setup() then takes it through
        // create, start and resume before any line is replayed.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("online.lansara.io");
        ActivityController<?> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Replayed calls target this instance; JobsTest checks that it is the activity just
        // launched.
        Activity fireAuth = FireAuth.GetInstance();
        ShadowActivity shadow = shadowOf(fireAuth);
        // Counts of log entries and toasts already printed, so each step prints only what it
        // added.
        int logs = 0;
        int toasts = 0;
        // "FireAuth.Init {...} | 0" gives the name "FireAuth.Init" and args ["{...}", "0"]; blank
        // lines and lines starting with # are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split(" ", 2);
            String[] args = words.length < 2 ? new String[0] : words[1].split(" \\| ");
            // Answers the sign-in FireAuth started for a result, which must be pending:
            // Chooser.Answer returns RESULT_OK with args[0] as the account name, and any other
            // Chooser word cancels with no data.
            if (words[0].startsWith("Chooser.")) {
                Intent signIn = shadow.getNextStartedActivityForResult().intent;
                boolean answer = words[0].equals("Chooser.Answer");
                shadow.receiveResult(signIn, answer ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        answer ? new Intent(signIn).putExtra(AccountManager.KEY_ACCOUNT_NAME, args[0]) : null);
            } else if (words[0].equals("Activity.Stop")) {
                controller.pause().stop();
            } else {
                call(fireAuth, words[0].split("\\."), args);
            }
            // Runs the listeners posted to the main looper, so their logs print with the call that
            // caused them.
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> items = ShadowLog.getLogs();
            // The start index is evaluated before logs is reassigned, so only this step's entries
            // are visited.
            for (ShadowLog.LogItem item : items.subList(logs, logs = items.size())) {
                // Newlines are escaped to keep each entry on one output line.
                if (item.tag.equals("Unity") || item.tag.equals("FirebaseAnalytics")) {
                    System.out.println("  " + item.tag + ": " + item.msg.replace("\n", "\\n"));
                }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Invokes the public method named call[1] on the firelib class call[0] whose parameter count
     * fits args; a static method ignores the fireAuth receiver.
     */
    private static void call(Activity fireAuth, String[] call, String[] args) throws Exception {
        for (Method method : Class.forName("com.telvevio.firelib." + call[0]).getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int fixed = method.isVarArgs() ? types.length - 1 : types.length;
            if (!method.getName().equals(call[1]) || (method.isVarArgs() ? args.length < fixed : args.length != fixed)) {
                continue;
            }
            Object[] values = new Object[types.length];
            try {
                for (int i = 0; i < fixed; i++) {
                    // int via Integer.valueOf, JSONObject by parsing, the word null to null, else
                    // a cast that suits String parameters.
                    values[i] = types[i] == int.class ? Integer.valueOf(args[i])
                            : types[i] == JSONObject.class ? new JSONObject(args[i])
                            : args[i].equals("null") ? null : types[i].cast(args[i]);
                }
            } catch (Exception e) {
                // A failed conversion moves on to the next method with that name.
                continue;
            }
            if (fixed < types.length) {
                // Extra arguments stay unconverted strings: for (String, Object...) and a | b | c,
                // values are "a" and {"b", "c"}.
                values[fixed] = Arrays.copyOfRange(args, fixed, args.length, Object[].class);
            }
            method.invoke(fireAuth, values);
            return;
        }
        throw new NoSuchMethodException(call[1]);
    }
}
