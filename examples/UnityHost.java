// Does the Unity engine's part: launches the app from its manifest under Robolectric, takes
// FireAuth.GetInstance() and runs a calls file (format in README), printing after each line what
// reached Unity, the analytics events and the toasts. Not part of the normal test run.
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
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

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private int logsShown;
    private int toastsShown;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity fireAuth = FireAuth.GetInstance();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.trim().split(" ", 2);
            String[] args = words.length < 2 ? new String[0] : words[1].split(" \\| ");
            if (words[0].startsWith("Chooser.")) {
                ShadowActivity shadow = shadowOf(fireAuth);
                Intent signIn = shadow.getNextStartedActivityForResult().intent;
                boolean answer = words[0].equals("Chooser.Answer");
                shadow.receiveResult(signIn, answer ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        answer ? new Intent(signIn).putExtra(AccountManager.KEY_ACCOUNT_NAME, args[0]) : null);
            } else if (words[0].equals("Activity.Stop")) {
                controller.pause().stop();
            } else {
                call(fireAuth, words[0], args);
            }
            shadowOf(Looper.getMainLooper()).idle();
            print();
        }
    }

    private static void call(Activity fireAuth, String call, String[] args) throws Exception {
        int dot = call.indexOf('.');
        for (Method method : Class.forName("com.telvevio.firelib." + call.substring(0, dot)).getMethods()) {
            Object[] values = method.getName().equals(call.substring(dot + 1)) ? convert(method, args) : null;
            if (values != null) {
                method.invoke(fireAuth, values); // a static method ignores fireAuth
                return;
            }
        }
        throw new NoSuchMethodException(call + " with " + args.length + " arguments");
    }

    private static Object[] convert(Method method, String[] args) {
        Class<?>[] types = method.getParameterTypes();
        int fixed = method.isVarArgs() ? types.length - 1 : types.length;
        if (method.isVarArgs() ? args.length < fixed : args.length != fixed) {
            return null;
        }
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < fixed; i++) {
                values[i] = types[i] == int.class ? Integer.valueOf(args[i])
                        : types[i] == JSONObject.class ? new JSONObject(args[i])
                        : args[i].equals("null") ? null : types[i].cast(args[i]);
            }
        } catch (Exception e) {
            return null;
        }
        if (fixed < types.length) {
            values[fixed] = Arrays.copyOfRange(args, fixed, args.length, Object[].class);
        }
        return values;
    }

    private void print() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsShown, logs.size())) {
            if (item.tag.equals("Unity") || item.tag.equals("FirebaseAnalytics")) {
                System.out.println("  " + item.tag + ": " + item.msg.replace("\n", "\\n"));
            }
        }
        logsShown = logs.size();
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
