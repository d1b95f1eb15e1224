/*
 * Runs TalkeyApi's account calls in one sequence and checks the result code that each call sends
 * back to a Caller activity. call resets the stored code, passes a pending result to the request
 * and waits until onActivityResult stores a nonzero code. The sequence depends on state kept by
 * the server, such as a token that logout ends and delete then refuses. The test also counts
 * Volley's network threads before and after the sequence.
 */
package co.mirivik.talkey.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import co.mirivik.talkey.Host;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class TalkeyApiTest extends Host {

    /** Keeps the result code that the service sends back. */
    public static class Caller extends Activity {
        /**
         * Set to 0 by call before each request; a nonzero value is taken as the answer.
         */
        int resultCode;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
        }
    }

    @Test
    public void accountCallsAreAnsweredByTheService() throws Exception {
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        TalkeyApi api = new TalkeyApi(caller);

        assertEquals(TalkeyApi.OK, call(caller, pi -> api.signUpWithEmail("ann@example.com", "secret", pi)));
        // Counted after the first request has run, so the count at the end can be compared with
        // it.
        long workers = volleyWorkers();
        // Email sign-up gives no token, so the saved token stays empty until the sign-in that
        // follows.
        assertEquals("", api.getAccountToken());
        assertEquals(TalkeyApi.OK, call(caller, pi -> api.signInWithEmail("ann@example.com", "secret", pi)));
        assertFalse(api.getAccountToken().isEmpty());
        // A wrong password gives ERROR_UNKNOWN, not INVALID_ACCESS_TOKEN.
        assertEquals(TalkeyApi.ERROR_UNKNOWN, call(caller, pi -> api.loginWithEmail("ann@example.com", "wrong", pi)));

        assertEquals(TalkeyApi.OK, call(caller, pi -> api.signUpWithGoogle("bob@gmail.com", "g", pi)));
        assertEquals(TalkeyApi.OK, call(caller, pi -> api.signInWithGoogle("bob@gmail.com", "g", pi)));
        assertEquals(TalkeyApi.OK, call(caller, pi -> api.signUpWithFacebook("bob@gmail.com", "f", pi)));
        assertEquals(TalkeyApi.OK, call(caller, pi -> api.signInWithFacebook("bob@gmail.com", "f", pi)));
        // An empty Facebook token is refused with INVALID_ACCESS_TOKEN.
        assertEquals(TalkeyApi.INVALID_ACCESS_TOKEN, call(caller, pi -> api.loginWithFacebook("bob@gmail.com", "", pi)));

        // The token from the last Facebook sign-in; after logout ends it, delete with the same
        // token is refused, and a fresh Google login supplies the token that delete then accepts.
        String token = api.getAccountToken();
        assertEquals(TalkeyApi.OK, call(caller, pi -> api.logout("bob@gmail.com", token, pi)));
        assertEquals(TalkeyApi.INVALID_ACCESS_TOKEN, call(caller, pi -> api.delete("bob@gmail.com", token, pi)));
        assertEquals(TalkeyApi.OK, call(caller, pi -> api.loginWithGoogle("bob@gmail.com", "g", pi)));
        assertEquals(TalkeyApi.OK, call(caller, pi -> api.delete("bob@gmail.com", api.getAccountToken(), pi)));
        // Each call made and destroyed a service; the requests still shared one queue's threads.
        assertEquals(workers, volleyWorkers());
    }

    private static long volleyWorkers() {
        // Counts the live threads that are Volley NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Returns the code that onActivityResult receives for request code 1; FLAG_UPDATE_CURRENT lets
     * each call reuse the same pending result.
     */
    private int call(Caller caller, Consumer<PendingIntent> request) throws Exception {
        caller.resultCode = 0;
        request.accept(caller.createPendingResult(1, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        settle(() -> caller.resultCode != 0);
        return caller.resultCode;
    }
}
