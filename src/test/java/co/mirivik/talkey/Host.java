/*
 * Starts a local TalkeyServer before each test, puts its host in the talkey.api.host property,
 * empties the static Wearable.DataApi.items and MessageApi.sent collections, and stops the server
 * afterwards. Tests reach that server through signIn and post, then call runStartedServices or
 * settle to run the services and main-looper work the app queued. Two shadows route a
 * createPendingResult PendingIntent back to the activity that made it through the shared
 * sResultTargets map, which rotate retargets on recreation; a third makes SmsManager report the
 * default SMS subscription.
 */
package co.mirivik.talkey;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import co.mirivik.talkey.server.TalkeyServer;
import co.mirivik.talkey.service.TalkeyApi;

import com.google.android.gms.wearable.Wearable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests: the Talkey server replacement, running started services as Android
 * would, activity results for createPendingResult, which Robolectric leaves null, and the SMS service.
 */
public abstract class Host {
    /**
     * Static because Robolectric makes the shadow instances itself, and both shadows and rotate
     * must see one table; each access holds the map's lock.
     */
    private static final Map<PendingIntent, Activity> sResultTargets = new HashMap<>();

    protected TalkeyServer server;
    protected Application app;
    protected int servicesRun;

    @Before
    public void startHost() throws Exception {
        server = new TalkeyServer(0);
        System.setProperty("talkey.api.host", server.getHost());
        app = RuntimeEnvironment.getApplication();
        // These collections are static, so items left by an earlier test would satisfy a later
        // settle on DataApi.items at once.
        Wearable.DataApi.items.clear();
        Wearable.MessageApi.sent.clear();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Makes an account on the server and stores its session as the app's own. */
    protected String signIn(String email) throws Exception {
        // The account is made on the server first; the returned token and the email are then
        // stored through TalkeyApi so the app starts signed in.
        String token = post("/talkey/user/login/google", new JSONObject().put("email", email).put("token", "g"))
                .getString("token");
        TalkeyApi api = new TalkeyApi(app);
        api.setAccountEmail(email);
        api.setAccountToken(token);
        return token;
    }

    protected JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getHost() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only at the start of input, so next returns the whole body; an
        // empty body throws NoSuchElementException, and an error status makes getInputStream throw
        // IOException.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Runs each service started so far, the way IntentService does, and counts them in servicesRun. */
    protected void runStartedServices() throws Exception {
        // The queue is re-read on each pass, so services started while one runs are handled in the
        // same call; the update step counts each intent.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; servicesRun++) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            ServiceController<?> controller =
                    Robolectric.buildService((Class<android.app.Service>) type, intent).create();
            // getMethod sees public methods only, so each service must declare onHandleIntent
            // public; create runs onCreate before it and destroy runs onDestroy after it.
            type.getMethod("onHandleIntent", Intent.class).invoke(controller.get(), intent);
            controller.destroy();
        }
    }

    /** Runs started services and the main looper until done, as the device would go on. */
    protected void settle(BooleanSupplier done) throws Exception {
        // Wall-clock limit of ten seconds; fail throws, which is the only way out besides done.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Services run before the looper so work they post is handled in this pass; services
            // the looper starts wait for the next pass.
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Recreates the activity as a rotation does; its pending results then reach the new one, as on a device. */
    protected static <T extends Activity> T rotate(ActivityController<T> controller) {
        T before = controller.get();
        T after = controller.recreate().get();
        synchronized (sResultTargets) {
            sResultTargets.replaceAll((result, target) -> target == before ? after : target);
        }
        return after;
    }

    /** createPendingResult: a PendingIntent whose send reaches the activity's onActivityResult. */
    @Implements(Activity.class)
    public static class ShadowResultActivity extends ShadowActivity {
        @RealObject private Activity mActivity;

        @Implementation
        protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
            // A broadcast PendingIntent keeps requestCode and data, which send reads back through
            // getRequestCode and getSavedIntent.
            PendingIntent result = PendingIntent.getBroadcast(mActivity, requestCode, data, flags);
            synchronized (sResultTargets) {
                sResultTargets.put(result, mActivity);
            }
            return result;
        }
    }

    @Implements(PendingIntent.class)
    public static class ShadowResultPendingIntent extends ShadowPendingIntent {
        @RealObject private PendingIntent mPendingIntent;

        @Implementation
        protected void send(Context context, int code, Intent intent) throws PendingIntent.CanceledException {
            Activity target;
            synchronized (sResultTargets) {
                target = sResultTargets.get(mPendingIntent);
            }
            // PendingIntents not made by createPendingResult keep the default shadow's send.
            if (target == null) {
                super.send(context, code, intent);
                return;
            }
            // fillIn with no flags merges the sender's extras into a copy of the saved intent but
            // keeps its action and data if already set.
            Intent result = new Intent(getSavedIntent());
            if (intent != null) {
                result.fillIn(intent, 0);
            }
            // onActivityResult is protected, so it is called reflectively, inside send rather than
            // queued, with the stored request code and the send code as result code.
            ReflectionHelpers.callInstanceMethod(Activity.class, target, "onActivityResult",
                    ClassParameter.from(int.class, getRequestCode()), ClassParameter.from(int.class, code),
                    ClassParameter.from(Intent.class, result));
        }
    }

    /** The phone's SMS service, which Robolectric lacks: it names the default subscription for SMS. */
    @Implements(SmsManager.class)
    public static class ShadowSmsService extends ShadowSmsManager {
        @Implementation
        protected int getSubscriptionId() {
            return SubscriptionManager.getDefaultSmsSubscriptionId();
        }
    }
}
