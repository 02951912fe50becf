/*
 * Sends the app's authenticated HTTP traffic through one shared instance. An OkHttp interceptor
 * adds the bearer token to each outgoing call and takes any renewed token from the response
 * headers. GET and POST calls go through one path that parses replies with a Gson type token. A
 * call that fails with 400 or 401 is queued, and a token refresh or a re-login from stored
 * credentials starts. While that access attempt runs, new calls are queued as well. When the
 * attempt ends, the queue is replayed if a token is set and dropped otherwise.
 */
package com.prilavia.singletons;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.reflect.TypeToken;
import com.prilavia.MyApplication;
import com.prilavia.network.URLS;
import com.prilavia.network.factory.FactoryGson;
import com.prilavia.network.request.AbstractRequest;
import com.prilavia.network.request.access.RequestAccessAutoSocial;
import com.prilavia.network.request.access.RequestAccessSignIn;
import com.prilavia.network.request.user.RequestUpdateDevice;
import com.prilavia.network.response.ResponseBase;
import com.prilavia.network.response.ResponseFacebookLogin;
import com.prilavia.network.response.ResponseSocialAutoLogin;
import com.prilavia.network.response.ResponseUser;
import com.prilavia.objects.Credentials;
import com.prilavia.persistance.sharedPreferences.SpCredentials;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SingletonManageConnections {

    /**
     * Reports whether an access attempt ended logged in; the internal retry paths here react to
     * false by logging the user out.
     */
    public interface OnAccessInterface {
        void onLogin(boolean successful);
    }

    /**
     * Holds every argument of performRequest, so a call can wait in the queue during an access
     * attempt and be sent again unchanged by setIsTryingToAccess.
     */
    private class RequestObject<T> {
        private boolean isPost;
        private String url;
        private String tag;
        private Priority priority;
        private AbstractRequest request;
        private TypeToken<T> typeToken;
        private ParsedRequestListener<T> callback;

        public RequestObject(boolean isPost, String url, String tag, Priority priority, AbstractRequest request, TypeToken<T> typeToken, ParsedRequestListener<T> callback) {
            this.isPost = isPost;
            this.url = url;
            this.tag = tag;
            this.priority = priority;
            this.request = request;
            this.typeToken = typeToken;
            this.callback = callback;
        }
    }

    /**
     * Read both as a query parameter in extractSocialTokenFromUrl and as a response header by the
     * interceptor; either way the value becomes the in-memory access token.
     */
    private static final String KEY_SOCIAL_TOKEN = "access_token";
    /**
     * Query parameter whose value is stored as the social token, not used as the session token.
     */
    private static final String KEY_SOCIAL_REFRESH_TOKEN = "token";

    private static final String TAG = SingletonManageConnections.class.getSimpleName();
    private static SingletonManageConnections instance;
    private Context context = null;
    private SpCredentials spCredentials;
    /**
     * Only in memory: setToken never writes it to spCredentials, so isLoggedIn relies on a token
     * set during the current process.
     */
    private String token;

    /**
     * While true, performRequest queues calls instead of sending them. Each access attempt sets it
     * at its start, and its callbacks or setToken clear it.
     */
    private boolean isTryingToAccess = false;

    /**
     * Wrapped as a synchronized list because request callbacks add to it while setIsTryingToAccess
     * copies and clears it.
     */
    private List<RequestObject> requests = Collections.synchronizedList(new ArrayList<RequestObject>());

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static SingletonManageConnections getInstance(Context context) {
        if (instance == null) {
            instance = new SingletonManageConnections(context);
        }
        return instance;
    }

    private SingletonManageConnections(Context context) {
        this.context = context;
        try {
            // If this throws, spCredentials stays null. Credential reads then return null and
            // saves do nothing, so performAccess reports failure.
            spCredentials = new SpCredentials(context);
        } catch (Exception e) {
            Log.e(TAG, "Cannot initialize secure store:\n" + e.getMessage());
        }
    }

    public void initialize(Context context) {
        // Expected to run once before requests are sent, so the interceptor and the Gson parser
        // factory are in place.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request authRequest = null;
                        // token is read when each call is sent, so a token set after initialize
                        // still reaches later requests; with no token the request passes through
                        // unchanged.
                        if (!TextUtils.isEmpty(token)) {
                            Map<String, String> authHeaders = generateAuthorizationHeader();
                            Request.Builder builder = request.newBuilder();
                            for (String key : authHeaders.keySet())
                                builder = builder.addHeader(key, authHeaders.get(key));
                            authRequest = builder.build();
                        }
                        if (authRequest == null)
                            authRequest = chain.request();
                        final Response originalResponse = chain.proceed(authRequest);
                        // The server may hand out a renewed token in the response headers
                        String newToken = originalResponse.header(KEY_SOCIAL_TOKEN);
                        // setToken also ends a running access attempt, so a reply carrying this
                        // header releases and replays the queued calls.
                        if (!TextUtils.isEmpty(newToken))
                            setToken(newToken);
                        return originalResponse;
                    }
                })

                .build();
        AndroidNetworking.initialize(context, okHttpClient);
        AndroidNetworking.setParserFactory(new FactoryGson(MyApplication.gson));
        if (com.evrelia.appbaselibrary.utils.Log.SHOW_LOG)
            AndroidNetworking.enableLogging();
    }

    /**
     * For example, token "abc" yields the single header Authorization: Bearer abc.
     */
    public Map<String, String> generateAuthorizationHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    //region Social login

    public boolean extractSocialTokenFromUrl(String url) {
        // Both checks are plain substring tests on the whole URL; the actual values come from the
        // parsed query parameters. If the refresh parameter is absent, refreshToken is null and
        // saveCredentials stores nothing.
        if (url.contains(KEY_SOCIAL_TOKEN) && url.contains(KEY_SOCIAL_REFRESH_TOKEN)) {
            Uri uri = Uri.parse(url);
            String accessToken = uri.getQueryParameter(KEY_SOCIAL_TOKEN);
            String refreshToken = uri.getQueryParameter(KEY_SOCIAL_REFRESH_TOKEN);
            // Null name and password make saveCredentials take its social-token branch.
            saveCredentials(null, null, refreshToken);
            setToken(accessToken);
            return true;
        }
        return false;
    }

    //endregion

    //region Params

    private void sendDeviceParams(final Context context) {
        // Sent through performPostRequest, so it waits in the queue if an access attempt is
        // running. A reply replaces the user in SingletonParams, and errors are only logged.
        performPostRequest(URLS.UPDATE_DEVICE, TAG, Priority.MEDIUM, new RequestUpdateDevice(context), new TypeToken<ResponseBase<ResponseUser>>() {
        }, new ParsedRequestListener<ResponseBase<ResponseUser>>() {
            @Override
            public void onResponse(ResponseBase<ResponseUser> response) {
                SingletonParams.getInstance().setUser(response.getData());
            }

            @Override
            public void onError(ANError anError) {
                com.evrelia.appbaselibrary.utils.Log.e(TAG, "Error: " + anError.getErrorBody());
            }
        });
    }

    //endregion

    //region Auth

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(token);
    }

    /**
     * Synchronized with setIsTryingToAccess. Any new token ends the current attempt, which
     * triggers the queue replay there.
     */
    private synchronized void setToken(String token) {
        this.token = token;
        if (isTryingToAccess)
            setIsTryingToAccess(false);
    }

    private Credentials getCredentials() {
        Credentials credentials = null;
        if (spCredentials != null) {
            credentials = spCredentials.getCredentials();
        }
        return credentials;
    }

    /**
     * Name and password win. The token is stored only when either of them is empty: ("a@b", "pw",
     * null) stores the pair, (null, null, "r1") stores r1, and all-null stores nothing.
     */
    private void saveCredentials(String userName, String password, String token) {
        if (spCredentials != null) {
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password))
                spCredentials.saveUserNameAndPassword(userName, password);
            else if (!TextUtils.isEmpty(token))
                spCredentials.saveSocialToken(token);
        }
    }

    public <T> void performGetRequest(String url, String tag, Priority priority, TypeToken<T> typeToken, ParsedRequestListener<T> callback) {
        // GET calls carry no body, so the request object is null.
        performRequest(false, url, tag, priority, null, typeToken, callback);
    }

    public <T> void performPostRequest(String url, String tag, Priority priority, AbstractRequest request, TypeToken<T> typeToken, ParsedRequestListener<T> callback) {
        performRequest(true, url, tag, priority, request, typeToken, callback);
    }

    private <T> void performRequest(final boolean isPost, final String url, final String tag, final Priority priority, final AbstractRequest request, final TypeToken<T> typeToken, final ParsedRequestListener<T> callback) {
        final RequestObject<T> requestObject = new RequestObject<>(isPost, url, tag, priority, request, typeToken, callback);
        // The queued object keeps the caller's callback, so the caller is answered only after the
        // replay.
        if (isTryingToAccess) {
            // Queued until the running access attempt finishes
            requests.add(requestObject);
        } else {
            ANRequest anRequest;
            if (isPost) {
                // A POST needs a non-null request, whose toJSONObject output becomes the JSON
                // body.
                anRequest = AndroidNetworking.post(url)
                        .setTag(tag)
                        .addJSONObjectBody(request.toJSONObject(TAG))
                        .setPriority(priority)
                        .build();
            } else {
                anRequest = AndroidNetworking
                        .get(url)
                        .setPriority(priority)
                        .setTag(tag)
                        .build();
            }
            anRequest.getAsParsed(typeToken, new ParsedRequestListener<T>() {
                @Override
                public void onResponse(T response) {
                    callback.onResponse(response);
                }

                @Override
                public void onError(ANError anError) {
                    // A 400 is handled as an expired token and a 401 as a lost session. In both
                    // cases the call is queued before the attempt starts, so it is replayed with
                    // the new token. A replayed call that fails the same way starts the cycle
                    // again.
                    if (anError.getErrorCode() == 400) {
                        requests.add(requestObject);
                        refreshToken();
                    } else if (anError.getErrorCode() == 401) {
                        requests.add(requestObject);
                        performAccess(new OnAccessInterface() {
                            @Override
                            public void onLogin(boolean successful) {
                                // Failure to log in from stored credentials ends the session
                                // app-wide.
                                if (!successful)
                                    MyApplication.performLogout(context);
                            }
                        });
                    } else {
                        // Any other error, including ones without an HTTP code, goes straight to
                        // the caller.
                        callback.onError(anError);
                    }
                }
            });
        }
    }

    private synchronized void setIsTryingToAccess(boolean isTryingToAccess) {
        // Acts only on a real change, so calling true again during an attempt has no effect.
        if (this.isTryingToAccess != isTryingToAccess) {
            this.isTryingToAccess = isTryingToAccess;
            if (!isTryingToAccess) {
                // Without a token the queued calls are discarded, and their callbacks are never
                // invoked.
                if (!isLoggedIn())
                    requests.clear();
                else {
                    // Snapshot before clearing, so iteration is not affected by calls re-queued
                    // during replay. Because the flag is already false, the replayed calls are
                    // sent, not queued again.
                    List<RequestObject> requestsRollback = new ArrayList<>(requests);
                    requests.clear();
                    for (RequestObject requestObject : requestsRollback)
                        performRequest(requestObject.isPost, requestObject.url, requestObject.tag, requestObject.priority, requestObject.request, requestObject.typeToken, requestObject.callback);
                }
            }
        }
    }

    private void refreshToken() {
        // Starting the attempt makes every performRequest call from now on wait in the queue.
        setIsTryingToAccess(true);
        AndroidNetworking.get(URLS.REFRESH_TOKEN)
                .setPriority(Priority.HIGH)
                .setTag(TAG)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply with success true does nothing here. The attempt ends only
                            // if the interceptor found a token header and called setToken.
                            if (!response.getBoolean("success")) {
                                onError(new ANError(""));
                            }
                        } catch (Exception e) {
                            // A missing or non-boolean success field is treated like a failed
                            // refresh.
                            onError(new ANError(""));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // When refreshing fails, a full login from stored credentials is tried;
                        // its setIsTryingToAccess(true) is a no-op because the flag is already
                        // set.
                        performAccess(new OnAccessInterface() {
                            @Override
                            public void onLogin(boolean successful) {
                                if (!successful)
                                    MyApplication.performLogout(context);
                            }
                        });
                    }
                });
    }

    /**
     * Logs in with typed-in details; only email and password are stored for later automatic
     * logins, not name.
     */
    public void performSignIn(final String name, final String email, final String password, final OnAccessInterface onAccessInterface) {
        setIsTryingToAccess(true);
        RequestAccessSignIn requestAccessSignIn = new RequestAccessSignIn(name, email, password);
        AndroidNetworking.post(URLS.SIGN_IN)
                .setTag(TAG)
                .addJSONObjectBody(requestAccessSignIn.toJSONObject(TAG))
                .setPriority(Priority.HIGH)
                .build()
                .getAsParsed(new TypeToken<ResponseBase<ResponseUser>>() {
                }, new ParsedRequestListener<ResponseBase<ResponseUser>>() {
                    @Override
                    public void onResponse(ResponseBase<ResponseUser> response) {
                        ResponseUser responseUser = response.getData();
                        saveCredentials(email, password, null);
                        SingletonParams.getInstance().setUser(responseUser);
                        // onLogin runs before the flag clears, so calls made inside it are still
                        // queued. Queued calls replay only if a token is set by then, for example
                        // by the interceptor.
                        onAccessInterface.onLogin(true);
                        setIsTryingToAccess(false);
                    }

                    @Override
                    public void onError(ANError anError) {
                        com.evrelia.appbaselibrary.utils.Log.e(TAG, "Error: " + anError.getErrorBody());
                        onAccessInterface.onLogin(false);
                        setIsTryingToAccess(false);
                    }
                });
    }

    /**
     * Replays stored credentials. With no store or no saved credentials it fails at once without
     * any network call.
     */
    public void performAccess(final OnAccessInterface onAccessInterface) {
        Credentials credentials = getCredentials();
        // Facebook credentials cannot be replayed automatically
        if (credentials == null || (credentials.isSocial() && TextUtils.equals(credentials.getSocial(), "facebook"))) {
            onAccessInterface.onLogin(false);
            return;
        } else {
            performAccess(context, credentials, onAccessInterface);
        }
    }

    public void performAccess(final Context context, final Credentials credentials, final OnAccessInterface onAccessInterface) {
        setIsTryingToAccess(true);
        // isPlain selects the password login endpoint and its response type; everything else goes
        // to the social auto-login endpoint.
        ANRequest anRequest = AndroidNetworking.post(credentials.isPlain() ? URLS.LOGIN : URLS.AUTOLOGIN_SOCIAL)
                .setTag(TAG)
                .addJSONObjectBody(credentials.generateRequest(context).toJSONObject(TAG))
                .setPriority(Priority.HIGH)
                .build();
        if (credentials.isPlain()) {
            anRequest.getAsParsed(new TypeToken<ResponseBase<ResponseUser>>() {
            }, new ParsedRequestListener<ResponseBase<ResponseUser>>() {
                @Override
                public void onResponse(ResponseBase<ResponseUser> response) {
                    // No token is set here; a token can only come from the interceptor's header
                    // handling.
                    saveCredentials(credentials.getUserName(), credentials.getPassword(), null);
                    onAccessInterface.onLogin(true);
                    setIsTryingToAccess(false);
                    // Sent after the flag clears, so the device update goes out directly, not into
                    // the queue.
                    sendDeviceParams(context);
                }

                @Override
                public void onError(ANError anError) {
                    // With no answer at all (no network) the credentials stay for the next try.
                    if (!(anError.getCause() instanceof IOException)) deleteCredentials();
                    com.evrelia.appbaselibrary.utils.Log.e(TAG, "Error: " + anError.getErrorBody());
                    onAccessInterface.onLogin(false);
                    setIsTryingToAccess(false);
                }
            });
        } else {
            anRequest.getAsParsed(new TypeToken<ResponseSocialAutoLogin>() {
            }, new ParsedRequestListener<ResponseSocialAutoLogin>() {
                @Override
                public void onResponse(ResponseSocialAutoLogin response) {
                    if (response.isSuccess()) {
                        saveCredentials(null, null, response.getToken());
                        // setToken already ends the attempt and replays the queue before onLogin
                        // runs; the setIsTryingToAccess(false) that follows is then a no-op.
                        setToken(response.getAccess_token());
                        onAccessInterface.onLogin(true);
                        setIsTryingToAccess(false);
                        sendDeviceParams(context);
                    } else {
                        // A reply without success is routed through onError. Its cause is not an
                        // IOException, so the stored credentials are deleted.
                        onError(new ANError("Cannot log in"));
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // With no answer at all (no network) the credentials stay for the next try.
                    if (!(anError.getCause() instanceof IOException)) deleteCredentials();
                    com.evrelia.appbaselibrary.utils.Log.e(TAG, "Error: " + anError.getErrorBody());
                    onAccessInterface.onLogin(false);
                    setIsTryingToAccess(false);
                }
            });
        }

    }

    /**
     * The token from the reply is used both as the stored social token and as the session token.
     */
    public void performFbAccess(final String fbAccessToken, final OnAccessInterface onAccessInterface) {
        setIsTryingToAccess(true);
        ANRequest anRequest = AndroidNetworking.post(URLS.FACEBOOK_LOGIN)
                .setTag(TAG)
                .addJSONObjectBody(new RequestAccessAutoSocial(fbAccessToken).toJSONObject(TAG))
                .setPriority(Priority.HIGH)
                .build();
        anRequest.getAsParsed(new TypeToken<ResponseFacebookLogin>() {
        }, new ParsedRequestListener<ResponseFacebookLogin>() {
            @Override
            public void onResponse(ResponseFacebookLogin response) {
                if (response.getToken() != null) {
                    saveCredentials(null, null, response.getToken());
                    setToken(response.getToken());
                    onAccessInterface.onLogin(true);
                    setIsTryingToAccess(false);
                    sendDeviceParams(context);
                } else {
                    onError(new ANError("Cannot log in"));
                }
            }

            @Override
            public void onError(ANError anError) {
                // Unlike performAccess, credentials are deleted on every error, network failures
                // included.
                deleteCredentials();
                com.evrelia.appbaselibrary.utils.Log.e(TAG, "Error: " + anError.getErrorBody());
                onAccessInterface.onLogin(false);
                setIsTryingToAccess(false);
            }
        });
    }

    //endregion

    //region Clear

    public void clear(Context context) {
        // Wipes the token and the stored credentials, then rebuilds the store with the given
        // context. If that fails, spCredentials stays null.
        deleteCredentials();
        token = null;
        spCredentials = null;
        try {
            spCredentials = new SpCredentials(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the in-memory token makes isLoggedIn false. The queue and the access flag are left
     * as they are.
     */
    public void deleteCredentials() {
        token = null;
        if (spCredentials != null)
            spCredentials.delete();
    }

    //endregion
}
