package co.mirivik.talkey.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import co.mirivik.talkey.service.TalkeyApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Server replacement for the Talkey service (TalkeyApi.API_HOST), which can't be reached here. It
 * answers POSTed JSON at the paths TalkeyApi names and keeps accounts, sessions and the replies each
 * user sent in memory. The app reaches it through the system property talkey.api.host.
 * Run on its own: mvn -q compile exec:java -Dexec.args=PORT
 */
public class TalkeyServer {
    private static final String USER = "/talkey/user/";

    private final HttpServer mServer;
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();

    private static class Account {
        String password;
        final Set<String> tokens = new HashSet<String>();
        final LinkedList<String> replies = new LinkedList<String>();
    }

    public TalkeyServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/talkey/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        TalkeyServer server = new TalkeyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Talkey service replacement at " + server.getHost());
    }

    /** The value for talkey.api.host. */
    public String getHost() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void respond(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            JSONObject answer = answer(exchange.getRequestURI().getPath(), new JSONObject(read(exchange.getRequestBody())));
            if (answer == null) {
                status = 404;
                answer = error("No such path", TalkeyApi.ERROR_UNKNOWN);
            }
            body = answer.toString();
        } catch (JSONException e) {
            status = 400;
            body = "{\"error\":\"Bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        String email = request.optString("email", "");
        String token = request.optString("token", "");
        String password = request.optString("password", "");
        Account account = mAccounts.get(email);

        if (path.equals(USER + "sign-up/email")) {
            if (account == null) {
                // The address must be confirmed before the account is used, so no token yet.
                account = new Account();
                account.password = password;
                mAccounts.put(email, account);
                return new JSONObject();
            }
            return password.equals(account.password) ? session(account)
                    : error("This email is already signed up", TalkeyApi.ERROR_UNKNOWN);
        }
        if (path.equals(USER + "login/email") || path.equals(USER + "sign-in/email")) {
            if (account == null || !password.equals(account.password)) {
                return error("Wrong email or password", TalkeyApi.ERROR_UNKNOWN);
            }
            return session(account);
        }
        if (path.matches(USER + "(login|sign-in|sign-up)/(google|facebook)")) {
            // The token comes from the Google or Facebook sign-in, which issued it.
            if (email.isEmpty() || token.isEmpty()) {
                return error("Invalid sign-in token", TalkeyApi.INVALID_ACCESS_TOKEN);
            }
            if (account == null) {
                account = new Account();
                mAccounts.put(email, account);
            }
            return session(account);
        }

        if (!path.equals(USER + "logout") && !path.equals(USER + "delete") && !path.equals("/talkey/reply")) {
            return null;
        }
        // The rest need a session of this account.
        if (account == null || !account.tokens.contains(token)) {
            return error("Invalid access token", TalkeyApi.INVALID_ACCESS_TOKEN);
        }
        if (path.equals(USER + "logout")) {
            account.tokens.remove(token);
            return new JSONObject();
        }
        if (path.equals(USER + "delete")) {
            mAccounts.remove(email);
            return new JSONObject();
        }
        // A reply the user sent is kept, newest first, and suggested from then on.
        String reply = request.optString("reply", "");
        if (!reply.isEmpty()) {
            account.replies.remove(reply);
            account.replies.addFirst(reply);
        }
        JSONObject page = new JSONObject().put("type", "replies").put("value", new JSONArray(account.replies));
        return new JSONObject().put("token", token).put("pages", new JSONArray().put(page));
    }

    private static JSONObject session(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        account.tokens.add(token);
        return new JSONObject().put("token", token);
    }

    private static JSONObject error(String text, int code) throws JSONException {
        return new JSONObject().put("error", text).put("code", code);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
