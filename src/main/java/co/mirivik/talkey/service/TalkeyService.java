package co.mirivik.talkey.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import co.mirivik.talkey.message.RecvMessage;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkeyService extends IntentService {
    private static final String TAG = TalkeyService.class.getSimpleName();
    private final int TIMEOUT = 20000;
    private static RequestQueue mRequestQueue;
    private final RetryPolicy mRequestPolicy = new DefaultRetryPolicy(TIMEOUT,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    private TalkeyApi mApi;
    private SMSReceiver mSmsReceiver;

    public TalkeyService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // One queue serves every instance; its threads outlive each destroyed service.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        mApi = new TalkeyApi(this);

        IntentFilter intentFilter = new IntentFilter(SMSReceiver.SMS_RECV_ACTION);
        mSmsReceiver = new SMSReceiver();
        registerReceiver(mSmsReceiver, intentFilter);

        Log.d(TAG, "TalkeyService created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mSmsReceiver);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // The system property talkey.api.host, when set, points every request at another host.
            String url = action.replace(TalkeyApi.API_HOST, System.getProperty("talkey.api.host", TalkeyApi.API_HOST));
            switch (action) {
            case TalkeyApi.API_SIGN_UP_EMAIL:
            case TalkeyApi.API_SIGN_IN_EMAIL:
            case TalkeyApi.API_LOGIN_EMAIL: {
                String email = intent.getStringExtra("email");
                String password = intent.getStringExtra("password");
                PendingIntent callback = intent.getParcelableExtra("callback");

                userApiWithPassword(url, email, password, callback);
                break;
            }

            case TalkeyApi.API_LOGIN_FACEBOOK:
            case TalkeyApi.API_LOGIN_GOOGLE:
            case TalkeyApi.API_SIGN_UP_FACEBOOK:
            case TalkeyApi.API_SIGN_UP_GOOGLE:
            case TalkeyApi.API_SIGN_IN_GOOGLE:
            case TalkeyApi.API_SIGN_IN_FACEBOOK:
            case TalkeyApi.API_DELETE:
            case TalkeyApi.API_LOGOUT: {
                String email = intent.getStringExtra("email");
                String token = intent.getStringExtra("token");
                PendingIntent callback = intent.getParcelableExtra("callback");

                userApiWithToken(url, email, token, callback);
                break;
            }

            case TalkeyApi.API_REPLY: {
                String email = intent.getStringExtra("email");
                String token = intent.getStringExtra("token");
                String reply = intent.getStringExtra("reply");
                RecvMessage msg = new RecvMessage();
                msg.decodeFrom(intent);
                PendingIntent callback = intent.getParcelableExtra("callback");

                replyApi(url, email, token, reply, msg, callback);
                break;
            }

            default:
                Log.e(TAG, "not api - " + action);
                break;
            }
        }
    }

    private void replyApi(String url, String email, String token, String reply,
                          RecvMessage msg, PendingIntent callback) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("email", email);
            obj.put("token", token);
            obj.put("reply", reply);
            obj.put("text", msg.text);
            Request<JSONObject> req =
                new JsonObjectRequest(Request.Method.POST, url, obj,
                                      new ReplyListener(msg, callback),
                                      new VolleyErrorListener(callback));
            addRequest(req);
        } catch (JSONException e) {
            sendError(callback, TalkeyApi.ERROR_HTTP_REQUEST,
                      "reply request error");
            Log.e(TAG, "reply request error");
            e.printStackTrace();
        }
    }

    private void userApiWithPassword(String url, String email, String password,
                                     PendingIntent callback) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("email", email);
            obj.put("password", password);
            Request<JSONObject> req =
                new JsonObjectRequest(Request.Method.POST, url, obj,
                                      new UserListener(email, callback),
                                      new VolleyErrorListener(callback));
            addRequest(req);
        } catch (JSONException e) {
            sendError(callback, TalkeyApi.ERROR_HTTP_REQUEST,
                      "Sign-up request error");
            Log.e(TAG, "api error - " + e.toString());
        }
    }

    private void userApiWithToken(String url, String email, String token,
                                  PendingIntent callback) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("email", email);
            obj.put("token", token);
            Request<JSONObject> req =
                new JsonObjectRequest(Request.Method.POST, url, obj,
                                      new UserListener(email, callback),
                                      new VolleyErrorListener(callback));
            addRequest(req);
        } catch (JSONException e) {
            sendError(callback, TalkeyApi.ERROR_HTTP_REQUEST,
                      "loginGoogle request error");
            Log.e(TAG, "loginGoogle request error");
        }
    }

    private void addRequest(Request<JSONObject> request) {
        request.setRetryPolicy(mRequestPolicy);
        // recreate the request queue if there is none
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        mRequestQueue.add(request);
    }

    private void sendSuccess(PendingIntent pendingIntent, Intent data) {
        try {
            pendingIntent.send(this, TalkeyApi.OK, data);
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "canceled pending intent");
            e.printStackTrace();
        }
    }

    private void sendSuccess(PendingIntent pendingIntent) {
        Intent data = new Intent();
        sendSuccess(pendingIntent, data);
    }

    private void sendError(PendingIntent pendingIntent, int errorCode,
                           Intent data) {
        try {
            pendingIntent.send(this, errorCode, data);
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "canceled pending intent");
            e.printStackTrace();
        }
    }

    private void sendError(PendingIntent pendingIntent, int errorCode,
                           String msg) {
        Intent data = new Intent();
        data.putExtra("error", msg);
        sendError(pendingIntent, errorCode, data);
    }

    private class VolleyErrorListener implements Response.ErrorListener {
        private PendingIntent mCallback;

        public VolleyErrorListener(PendingIntent callback) {
            mCallback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            sendError(mCallback, TalkeyApi.ERROR_HTTP, "Connect error");
            Log.e(TAG, "api error - " + e.toString());
        }
    }

    private class UserListener implements Response.Listener<JSONObject> {
        private String mEmail;
        private PendingIntent mCallback;

        public UserListener(String email, PendingIntent callback) {
            mEmail = email;
            mCallback = callback;
        }

        @Override
        public void onResponse(JSONObject obj) {
            String error = obj.optString("error", "");
            if (error.isEmpty()) {
                String token = obj.optString("token", "");
                mApi.setAccountEmail(mEmail);
                mApi.setAccountToken(token);
                sendSuccess(mCallback);
            } else {
                int errCode = obj.optInt("code", TalkeyApi.ERROR_UNKNOWN);
                sendError(mCallback, errCode, error);
                Log.e(TAG, "api error - " + error);
            }
        }
    }

    private class ReplyListener implements Response.Listener<JSONObject> {
        private RecvMessage mMsg;
        private PendingIntent mCallback;

        public ReplyListener(RecvMessage msg, PendingIntent callback) {
            mMsg = msg;
            mCallback = callback;
        }

        @Override
        public void onResponse(JSONObject obj) {
            String error = obj.optString("error", "");
            if (mMsg == null) {
                Log.e(TAG, "service error - message not exist");
            } else if (error.isEmpty()) {
                String token = obj.optString("token", "");
                mApi.setAccountToken(token);

                JSONArray pages = obj.optJSONArray("pages");
                if (pages != null) {
                    for (int i = 0; i < pages.length(); ++i) {
                        JSONObject page = pages.optJSONObject(i);
                        if (page.optString("type", "")
                            .equals("replies")) {
                            JSONArray val = page.optJSONArray("value");
                            if (val != null && val.length() > 0) {
                                mMsg.replies = new String[val.length()];
                                for (int j = 0; j < val.length(); ++j) {
                                    mMsg.replies[j] = val.optString(j, "");
                                }
                            }
                        }
                    }
                }

                Intent data = new Intent();
                mMsg.encodeTo(data);
                sendSuccess(mCallback, data);
                Log.d(TAG, "reply response ok");
            } else {
                int errCode = obj.optInt("code", TalkeyApi.ERROR_UNKNOWN);
                sendError(mCallback, errCode, error);
                Log.e(TAG, "api error - " + error);
            }
        }
    }
}
