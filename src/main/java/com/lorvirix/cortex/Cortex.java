/*
 * Sends HTTP requests to one organization's Cortex API and turns each reply into either a
 * successful Response or a Fault for an ObjectFaultCallback. get and post build requests on the
 * base URL; send adds the client key header, enqueues the call and sorts the outcome. login posts
 * credentials through post and, on success, records the returned Account as the current user. The
 * client's cookie manager keeps the session for every request made through this instance. A
 * not-logged-in fault from any request clears the current user and is posted to the notification
 * center before the caller's callback runs.
 */
package com.lorvirix.cortex;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lorvirix.cortex.callbacks.ObjectFaultCallback;
import com.lorvirix.cortex.localnotifications.NotificationCenter;
import com.lorvirix.cortex.model.Fault;
import com.lorvirix.cortex.model.contextobjects.Account;
import com.lorvirix.cortex.model.contextobjects.CortexParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

/**
 * Client of the Cortex API of one organization. The session is the cookie kept by the client's
 * cookie manager. Callbacks run on OkHttp's background thread.
 */
public class Cortex {

    /**
     * JSON bodies are sent with an explicit UTF-8 charset.
     */
    private static final MediaType kJson = MediaType.parse(Constants.kMimeTypeApplicationJson + "; charset=utf-8");

    private final String baseUrl;
    private final String clientKey;
    private final NotificationCenter notificationCenter;
    private final OkHttpClient client = new OkHttpClient();
    private final CortexParser parser = new CortexParser();
    /**
     * volatile because OkHttp callbacks set or clear this on a background thread while other
     * threads read it.
     */
    private volatile Account currentUser;

    public Cortex(Context context, String baseUrl, String organization, String clientKey, NotificationCenter notificationCenter) {
        // Every path given to get or post is appended to this prefix, which ends in a slash, so
        // paths must not start with one.
        this.baseUrl = baseUrl + Constants.kForwardSlash + organization + "/v2/";
        this.clientKey = clientKey;
        this.notificationCenter = notificationCenter;
        // ACCEPT_ALL stores every cookie the server sets, which is how the session carries over
        // between calls.
        client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    public Account getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(Account currentUser) {
        this.currentUser = currentUser;
    }

    public NotificationCenter getNotificationCenter() {
        return notificationCenter;
    }

    public void get(String path, Map<String, String> parameters, ObjectFaultCallback<Response> callback) {
        // The builder encodes query values, and a null parameter map adds none.
        HttpUrl.Builder url = HttpUrl.parse(baseUrl + path).newBuilder();
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                url.addQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        send(new Request.Builder().url(url.build()), callback);
    }

    public void post(String path, JsonObject body, ObjectFaultCallback<Response> callback) {
        // The JsonObject is sent as the compact JSON text from its toString.
        send(new Request.Builder().url(baseUrl + path).post(RequestBody.create(kJson, body.toString())), callback);
    }

    public void login(String email, String password, final ObjectFaultCallback<Account> callback) {
        JsonObject body = new JsonObject();
        body.addProperty(Constants.kEmail, email);
        body.addProperty(Constants.kPassword, password);
        post("accounts/login", body, new ObjectFaultCallback<Response>() {
            @Override
            public void call(Response response, Fault fault) {
                // On failure send passes a null response, so this checks the response. A
                // successful reply whose body is not a JSON object becomes a local server-error
                // fault.
                JsonObject json = response == null ? null : parser.parseOkHttpResponse(response);
                if (json == null) {
                    callback.call(null, fault != null ? fault : serverError());
                } else {
                    Account account = new Account(json);
                    // The user is set before the callback runs, so the caller already sees the new
                    // current user.
                    setCurrentUser(account);
                    callback.call(account, null);
                }
            }
        });
    }

    private static Fault serverError() {
        return Fault.localFault(Constants.kLocalFaultCodeServerError, Constants.kLocalFaultMessageServerError);
    }

    private void send(Request.Builder request, final ObjectFaultCallback<Response> callback) {
        request.header("Cortex-Client-Key", clientKey);
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Any I/O failure, such as no connection or a timeout, is reported as the generic
                // local server error, and the exception is dropped.
                callback.call(null, serverError());
            }

            @Override
            public void onResponse(Response response) {
                // 2xx responses go to the caller unread, which leaves the body for the caller to
                // parse once.
                if (response.isSuccessful()) {
                    callback.call(response, null);
                    return;
                }
                JsonObject json = parser.parseOkHttpResponse(response);
                // An error body that is not a JSON object is reported as the local server error.
                Fault fault = json == null ? serverError() : Fault.fromJson(json);
                // When the server reports the session is gone, the stored user is cleared and a
                // global notification is posted; the caller still gets the fault afterwards.
                if (Constants.kFaultNotLoggedIn.equals(fault.getCode())) {
                    setCurrentUser(null);
                    notificationCenter.postNotification(Constants.kMDNotificationAPIIsNotLoggedIn, fault);
                }
                callback.call(null, fault);
            }
        });
    }
}
