/*
 * Runs email/password sign-in, sign-up, password recovery, confirmation-mail resend, Facebook
 * sign-in and Facebook account binding against a remote auth server over HTTPS, and stores the
 * results in the private "MyPreferences" file. Each public asynchronous method starts a new thread
 * that calls the matching *Sync method and posts the returned object, with what = 0, to a
 * MyHandler built from the caller's callback. Each *Sync method returns either one of the success
 * string constants or an ErrorMessage. Four of the six *Sync methods first call getAppIdYalaAuth
 * to refresh appId and appSecret, then fall back to Build values when the stored ones are
 * unusable. Shared state is the single instance, the inherited context and myPrefs fields, and the
 * inherited httpParams timeouts set on first creation.
 */
package com.vallenix.artist.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vallenix.artist.managers.handlers.JSONParser;
import com.vallenix.artist.managers.handlers.JSONParser.LoginResponse;
import com.vallenix.artist.model.User;
import com.vallenix.artist.model.billing.Build;
import com.vallenix.artist.model.utils.YoauthErrorCodes;
import com.vallenix.artist.model.utils.YoauthErrorCodes.ErrorMessage;

import fm.elissa.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * Single-instance manager; callers obtain it through getInstance, which also repairs a missing
 * context or preferences handle on every later call.
 */
public class YoauthAuthenticationManager extends BillingManager {

    /**
     * Created lazily by the first getInstance call and returned unchanged by each later call.
     */
    private static YoauthAuthenticationManager yoauthAuthenticationManager = null;

    /**
     * Fills the inherited context from DataManager only when it is still unset, and opens the
     * preferences only when a context exists, so myPrefs stays null if DataManager has no context
     * yet.
     */
    protected YoauthAuthenticationManager() {
        if (context == null) {
            context = DataManager.getInstance().context;
        }
        if (myPrefs == null && context != null) {
            myPrefs = context.getSharedPreferences(
                    "MyPreferences", context.MODE_PRIVATE);
        }
    }

    /**
     * Returns the shared instance; on first use it builds it and sets timeouts, and on later use
     * it refills context and myPrefs if either has been lost.
     */
    public static YoauthAuthenticationManager getInstance() {
        DataManager.getInstance();
        if (yoauthAuthenticationManager == null) {
            yoauthAuthenticationManager = new YoauthAuthenticationManager();
            // Both the connect timeout and the socket read timeout are 80000 ms, that is 80
            // seconds, and they are written to the inherited httpParams only when the instance is
            // first created.
            HttpConnectionParams.setConnectionTimeout(httpParams, 80000);
            HttpConnectionParams.setSoTimeout(httpParams, 80000);
        } else {
            // On later calls the instance may have lost its context; it is taken again from
            // DataManager so the preference lookup below has a context to use.
            if (yoauthAuthenticationManager.context == null) {
                yoauthAuthenticationManager.context = DataManager.getInstance().context;
            }
            // Reopens the preferences from the context restored just above, so getMyPrefs and
            // myPrefs readers see the same file as before.
            if (yoauthAuthenticationManager.myPrefs == null) {
                yoauthAuthenticationManager.myPrefs = yoauthAuthenticationManager.context
                        .getSharedPreferences("MyPreferences", yoauthAuthenticationManager.context.MODE_PRIVATE);
            }
        }

        return yoauthAuthenticationManager;
    }

    //authentication(yoauth)
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    /**
     * These strings are the success results of the *Sync methods; on failure those methods return
     * an ErrorMessage instead, so the object posted to the handler is either one of these
     * constants or an ErrorMessage.
     */
    public static final String LOGIN_FACEBOOK_SUCCESS = "LOGIN_FACEBOOK_SUCCESS";
    public static final String REGISTRAION_SUCCESS = "REGISTRAION_SUCCESS";
    public static final String FORGET_PASSWORD_SUCCESS = "FORGET_PASSWORD_SUCCESS";
    public static final String ACTIVATION_EMAIL_SUCCESS = "ACTIVATION_EMAIL_SUCCESS";
    public static final String BINDING_SUCCESS = "BINDING_SUCCESS";

    /**
     * Replaces the context and reopens the preferences from it at once, so preference writes and
     * localized error messages built later use the new context.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
        myPrefs = context.getSharedPreferences(
                "MyPreferences", context.MODE_PRIVATE);
    }

    /**
     * Runs loginYalaAuthSync off the calling thread; the handler is built before the thread starts
     * and receives the result as the message object.
     */
    public void loginYalaAuth(final String email, final String password,
                              DataManager.DataLoadCallback dataLoadCallback) {
        final Handler handler = new MyHandler(dataLoadCallback);
        Thread th = new Thread() {
            public void run() {
                // handle the request in a background thread
                Object object = loginYalaAuthSync(email, password);
                // obtainMessage with what 0 carries the Sync method's return value as msg.obj, so
                // the handler gets either LOGIN_SUCCESS or an ErrorMessage.
                Message msg = handler.obtainMessage(0, object);
                handler.sendMessage(msg);
            }
        };
        th.start();
    }

    /**
     * Runs inscriptionYalaAuthSync on a new thread and posts its REGISTRAION_SUCCESS or
     * ErrorMessage result to a handler built from the callback.
     */
    public void inscriptionYalaAuth(final String email, final String password,
                                    DataManager.DataLoadCallback dataLoadCallback) {
        final Handler handler = new MyHandler(dataLoadCallback);
        Thread th = new Thread() {
            public void run() {
                // handle the request in a background thread
                Object object = inscriptionYalaAuthSync(email, password);
                Message msg = handler.obtainMessage(0, object);
                handler.sendMessage(msg);
            }
        };
        th.start();
    }

    /**
     * Runs forgetPasswordYoauthSync on a new thread and posts its FORGET_PASSWORD_SUCCESS or
     * ErrorMessage result to the handler.
     */
    public void forgetPasswordYoauth(final String email,
                                     DataManager.DataLoadCallback dataLoadCallback) {
        final Handler handler = new MyHandler(dataLoadCallback);
        Thread th = new Thread() {
            public void run() {
                // handle the request in a background thread
                Object object = forgetPasswordYoauthSync(email);
                Message msg = handler.obtainMessage(0, object);
                handler.sendMessage(msg);
            }
        };
        th.start();
    }

    /**
     * Runs resendConfirmationEmailSync on a new thread and posts its ACTIVATION_EMAIL_SUCCESS or
     * ErrorMessage result to the handler.
     */
    public void resendConfirmationEmail(final String email,
                                        DataManager.DataLoadCallback dataLoadCallback) {
        final Handler handler = new MyHandler(dataLoadCallback);
        Thread th = new Thread() {
            public void run() {
                // handle the request in a background thread
                Object object = resendConfirmationEmailSync(email);
                Message msg = handler.obtainMessage(0, object);
                handler.sendMessage(msg);
            }
        };
        th.start();
    }

    /**
     * Runs bindingYalaAuthSync on a new thread; the callback goes both to the handler and, as a
     * parameter, into the Sync method, and the result is BINDING_SUCCESS or an ErrorMessage.
     */
    public void bindingYalaAuth(final String facebookToken,
                                final String yoauthToken,
                                final DataManager.DataLoadCallback dataLoadCallback,
                                final String facebookEmail) {
        final Handler handler = new MyHandler(dataLoadCallback);
        Thread th = new Thread() {
            public void run() {
                // handle the request in a background thread
                Object object = bindingYalaAuthSync(facebookToken, yoauthToken, dataLoadCallback, facebookEmail);
                Message msg = handler.obtainMessage(0, object);
                handler.sendMessage(msg);
            }
        };
        th.start();
    }

    /**
     * Runs loginFacebookYalaAuthSync on a new thread and posts its LOGIN_FACEBOOK_SUCCESS or
     * ErrorMessage result to the handler.
     */
    public void loginFacebookYalaAuth(final String facebookTocken,
                                      final DataManager.DataLoadCallback dataLoadCallback) {
        final Handler handler = new MyHandler(dataLoadCallback);
        Thread th = new Thread() {
            public void run() {
                // handle the request in a background thread
                Object object = loginFacebookYalaAuthSync(facebookTocken, dataLoadCallback);
                Message msg = handler.obtainMessage(0, object);
                handler.sendMessage(msg);
            }
        };
        th.start();
    }

    /**
     * Signs in with email and password: refreshes the app id, posts the credentials to the connect
     * endpoint, and on a valid answer writes the session values to preferences and the local
     * database. Blocks on network I/O, so it is meant to run off the main thread as loginYalaAuth
     * does.
     */
    public Object loginYalaAuthSync(final String email, final String password) {
	/* login to yala server*/

        Object object = null;
        // A fresh client per call; every branch below, including each catch, shuts its connection
        // manager down before returning.
        DefaultHttpClient httpclient = getNewHttpClient();

        try {
            // first retrieve the id and secret of the app
            getAppIdYalaAuth();

            // Reads the values getAppIdYalaAuth may have just saved; its boolean result is
            // ignored, so these come from whichever earlier call last saved them, or are null.
            String appId = getMyPrefs().getString("appId", null);
            String appSecret = getMyPrefs().getString("appSecret", null);

            // Any value that is null or shorter than two characters, such as "" or "x", makes both
            // appId and appSecret switch together to the Build values, even when only one of them
            // failed the check.
            if (appId == null || appId.length() < 2 || appSecret == null || appSecret.length() < 2) {
                // if we have not received the appId or appSecret from server
                // then use build values
                Build b = Build.getInstance();
                appId = b.getA12();
                appSecret = b.getA13();
            }

            // The path carries the language from getLanguage and the appId; the email and password
            // travel in the form body, not in the URL.
            String uri = "https://auth.example" + "/yoauth/" + getLanguage()
                    + "/apps/" + appId + "/users/connect";

            HttpPost httpost = new HttpPost(uri);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    4);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("from", "mobile"));
            nameValuePairs.add(new BasicNameValuePair("appSecret", appSecret));
            // UrlEncodedFormEntity form-encodes the pairs as the POST body, so characters such as
            // '@' or '&' in the email or password reach the server intact.
            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httpost);
            // Only HTTP 200 leads to parsing the body; any other status becomes an ErrorMessage
            // built from the status code and reason phrase.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String content = getContentFromHttpResponse(response);
                LoginResponse lr = JSONParser.getInstance().getLoginParams(content);
                // A reply marked successful still counts as a failure (unhandledError) unless both
                // the credential and the mobile API token are at least two characters long.
                if (lr.isSuccess()) {
                    if (lr.getYala_credential() != null
                            && lr.getYala_credential().length() >= 2
                            && lr.getMobile_api_token() != null
                            && lr.getMobile_api_token().length() >= 2) {
                        SharedPreferences.Editor ed = getMyPrefs().edit();
                        // The numeric id is turned into text by appending "", so it is stored as a
                        // string like the other session values.
                        ed.putString("MyUserId", lr.getId() + "");
                        ed.putString("MyCredentials", lr.getYala_credential());
                        ed.putString("MyLogin", email);
                        // The password is stored as the value DBManager.hashPassword computes from
                        // email and password, not as the typed text.
                        ed.putString("MyPassword", DBManager.hashPassword(email, password));
                        ed.putString("MyAccessToken", lr.getToken());
                        ed.putString("MyYalamobapiToken", lr.getMobile_api_token());
                        ed.putString("MyFirstName", lr.getFirst_name());
                        ed.putString("MyLastName", lr.getLast_name());
                        ed.putString("facebook_id", lr.getFacebook_id()+"");
                        // Marks the session as an email login; loginFacebookYalaAuthSync sets the
                        // same key to true.
                        ed.putBoolean("LoggedOnFacebook", false);
                        // commit writes synchronously, which is acceptable here because this
                        // method runs on the background thread.
                        ed.commit();

                        // The local database receives the raw password together with the
                        // credential, unlike the preference entry above.
                        DBManager.getInstance().saveUser(email, password, lr.getYala_credential());
                        object = LOGIN_SUCCESS;

                        httpclient.getConnectionManager().shutdown();
                        // Runs after the connection is shut down, so the database records the
                        // login only once the preferences are saved.
                        DBManager.getInstance().setMyLogin(email);
                    } else {
                        object = new ErrorMessage(YoauthErrorCodes.SIGNIN_EMAIL_PASSWORD_REQUEST, YoauthErrorCodes.unhandledError, context);
                        httpclient.getConnectionManager().shutdown();
                    }
                } else {
                    object = JSONParser.getInstance().getErrorMessage(YoauthErrorCodes.SIGNUP_REQUEST, content, context);
                    httpclient.getConnectionManager().shutdown();
                }

            } else {
                Log.e("Http Error",
                        "" + response.getStatusLine().getReasonPhrase());
                object = new ErrorMessage(YoauthErrorCodes.SIGNIN_EMAIL_PASSWORD_REQUEST, response
                        .getStatusLine().getStatusCode(), response
                        .getStatusLine().getReasonPhrase());

                httpclient.getConnectionManager().shutdown();
            }

        } catch (ConnectTimeoutException e) {
            Log.e("loginYalaAuthSync", "ConnectTimeoutException:" + e);
            object = new ErrorMessage(YoauthErrorCodes.SIGNIN_EMAIL_PASSWORD_REQUEST, YoauthErrorCodes.CONNECTION_TIMEOUT_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (IOException e) {

            Log.e("loginYalaAuthSync", "IOException:" + e);
            object = new ErrorMessage(YoauthErrorCodes.SIGNIN_EMAIL_PASSWORD_REQUEST, YoauthErrorCodes.CONNECTION_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            Log.e("loginYalaAuthSync", "Exception:" + e);
            object = new ErrorMessage(YoauthErrorCodes.SIGNIN_EMAIL_PASSWORD_REQUEST, YoauthErrorCodes.yoathUnknowErreur, context);
            httpclient.getConnectionManager().shutdown();
        }
        return object;

    }

    /**
     * Asks the server to start password recovery for the email; success depends only on the parsed
     * reply's success flag, and nothing is written to preferences.
     */
    public Object forgetPasswordYoauthSync(String email) {
	/* retrieve the password the user forgot from yoauth server*/

        Object object = null;

        DefaultHttpClient httpclient = getNewHttpClient();

        try {
            // first retrieve the id and secret of the app
            getAppIdYalaAuth();

            String appId = getMyPrefs().getString("appId", null);
            String appSecret = getMyPrefs().getString("appSecret", null);
            if (appId == null || appId.length() < 2 || appSecret == null
                    || appSecret.length() < 2) {
                // if we have not received the appId or appSecret from server
                // then use build values
                Build b = Build.getInstance();
                appId = b.getA12();
                appSecret = b.getA13();
            }

            String uri = "https://auth.example" + "/yoauth/" + getLanguage()
                    + "/apps/" + appId + "/users/" + URLEncoder.encode(email)
                    + "/password/lost";

            HttpPost httpost = new HttpPost(uri);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    3);
            nameValuePairs.add(new BasicNameValuePair("from", "mobile"));
            nameValuePairs.add(new BasicNameValuePair("appSecret", appSecret));

            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httpost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String content = getContentFromHttpResponse(response);

                // The reply is read with the login parser only for its success flag; no login
                // fields are used here.
                LoginResponse lr = JSONParser.getInstance().getLoginParams(content);
                if (lr.isSuccess()) {
                    object = FORGET_PASSWORD_SUCCESS;
                    httpclient.getConnectionManager().shutdown();
                } else {
                    object = JSONParser.getInstance().getErrorMessage(YoauthErrorCodes.FORGET_PASSWORD_REQUEST, content, context);
                    httpclient.getConnectionManager().shutdown();
                }

            } else {
                object = new ErrorMessage(YoauthErrorCodes.FORGET_PASSWORD_REQUEST, response
                        .getStatusLine().getStatusCode(), response
                        .getStatusLine().getReasonPhrase());
                httpclient.getConnectionManager().shutdown();
            }

        } catch (ConnectTimeoutException e) {
            object = new ErrorMessage(YoauthErrorCodes.FORGET_PASSWORD_REQUEST, YoauthErrorCodes.CONNECTION_TIMEOUT_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (IOException e) {

            object = new ErrorMessage(YoauthErrorCodes.FORGET_PASSWORD_REQUEST, YoauthErrorCodes.CONNECTION_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            object = new ErrorMessage(YoauthErrorCodes.FORGET_PASSWORD_REQUEST, YoauthErrorCodes.yoathUnknowErreur, context);
            httpclient.getConnectionManager().shutdown();
        }
        return object;
    }

    /**
     * Requests a new confirmation mail; unlike the other requests it neither refreshes nor reads
     * the stored app id, and always uses the Build values.
     */
    public Object resendConfirmationEmailSync(String email) {
	/* ask the yoauth server to resend the confirmation email*/

        Object object = null;
        DefaultHttpClient httpclient = getNewHttpClient();

        try {
            Build b = Build.getInstance();
            String appId = b.getA12();
            String appSecret = b.getA13();
            // Encoded for the same reason as in forgetPasswordYoauthSync: the email is part of the
            // URL path.
            String coded_email = URLEncoder.encode(email);

            String uri = "https://auth.example" + "/yoauth/" + getLanguage()
                    + "/apps/" + appId + "/users/" + coded_email
                    + "/confirmation/resend";

            HttpPost httpost = new HttpPost(uri);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    2);
            nameValuePairs.add(new BasicNameValuePair("from", "mobile"));
            nameValuePairs.add(new BasicNameValuePair("appSecret", appSecret));
            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httpost);

            // On 200 the parsed success flag decides between ACTIVATION_EMAIL_SUCCESS and the
            // server's error; other statuses become an ErrorMessage from the status line.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String content = getContentFromHttpResponse(response);
                LoginResponse lr = JSONParser.getInstance().getLoginParams(content);
                if (lr.isSuccess()) {
                    object = ACTIVATION_EMAIL_SUCCESS;
                    httpclient.getConnectionManager().shutdown();
                } else {
                    object = JSONParser.getInstance().getErrorMessage(YoauthErrorCodes.RECEIVE_ACTIVATION_EMAIL_REQUEST, content, context);
                    httpclient.getConnectionManager().shutdown();
                }

            } else {
                object = new ErrorMessage(YoauthErrorCodes.RECEIVE_ACTIVATION_EMAIL_REQUEST, response
                        .getStatusLine().getStatusCode(), response
                        .getStatusLine().getReasonPhrase());
                httpclient.getConnectionManager().shutdown();
            }

        } catch (ConnectTimeoutException e) {
            object = new ErrorMessage(YoauthErrorCodes.RECEIVE_ACTIVATION_EMAIL_REQUEST, YoauthErrorCodes.CONNECTION_TIMEOUT_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (IOException e) {
            object = new ErrorMessage(YoauthErrorCodes.RECEIVE_ACTIVATION_EMAIL_REQUEST, YoauthErrorCodes.CONNECTION_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            object = new ErrorMessage(YoauthErrorCodes.RECEIVE_ACTIVATION_EMAIL_REQUEST, YoauthErrorCodes.yoathUnknowErreur, context);
            httpclient.getConnectionManager().shutdown();
        }
        return object;
    }

    //------------ App Id -----------------//

    public boolean getAppIdYalaAuth() {
        // Fetches the app id and secret for this device's network codes (mnc and mcc) with a GET,
        // saves them to preferences when usable, and returns true only when they were saved; every
        // failure, exceptions included, returns false.
        boolean success = false;
        DefaultHttpClient httpclient = getNewHttpClient();

        try {
            // The network codes from getMnc and getMcc and the fixed os=android value are sent as
            // query parameters of the check request.
            String uri = "https://auth.example" + "/yoauth/apps/check.xml?mnc="
                    + getMnc() + "&os=android&mcc=" + getMcc();

            HttpGet httpGet = new HttpGet(uri);
            HttpResponse response = httpclient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String content = getContentFromHttpResponse(response);
                // Both values are read from the reply as XML tags through getTagValueFromXml,
                // unlike the other replies, which are parsed as JSON.
                String appId = this.getTagValueFromXml("appId", content);
                String appSecret = this.getTagValueFromXml("appSecret",
                        content);
                // Only an appId of three or more characters is saved, while readers accept two or
                // more; appSecret is saved next to it with no check of its own and may be null.
                if (appId != null && appId.length() > 2) {
                    SharedPreferences.Editor ed = getMyPrefs().edit();
                    ed.putString("appId", appId);
                    ed.putString("appSecret", appSecret);
                    ed.commit();
                    success = true;
                    httpclient.getConnectionManager().shutdown();
                } else {
                    httpclient.getConnectionManager().shutdown();
                }

            } else {
                httpclient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; callers then rely on the stored or Build values.
            Log.e("getAppIdYalaAuth", "Exception:" + e);
            httpclient.getConnectionManager().shutdown();
        }
        return success;

    }

    /**
     * Links a Facebook account to the signed-in user whose token is in the path; it uses the
     * stored app id and secret, or the Build values, without refreshing them first.
     */
    public Object bindingYalaAuthSync(String facebookToken, String yoauthToken,
                                      DataManager.DataLoadCallback dataLoadCallback, final String facebookEmail)
    {
        Object object = null;
        DefaultHttpClient httpclient = getNewHttpClient();

        try {

            String appId = getMyPrefs().getString("appId", null);
            String appSecret = getMyPrefs().getString("appSecret", null);
            if (appId == null || appId.length() < 2 || appSecret == null || appSecret.length() < 2) {
                // if we have not received the appId or appSecret from server
                // then use build values
                Build b = Build.getInstance();
                appId = b.getA12();
                appSecret = b.getA13();
            }

            // yoauthToken is placed into the path as it is, with no URL encoding, unlike the email
            // in the recovery and resend requests.
            String uri = "https://auth.example" + "/yoauth/" + getLanguage()
                    + "/apps/" + appId + "/users/" + yoauthToken
                    + "/emailFacebook/update";

            HttpPost httpost = new HttpPost(uri);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    4);
            nameValuePairs.add(new BasicNameValuePair("facebookToken",
                    facebookToken));
            nameValuePairs.add(new BasicNameValuePair("from", "mobile"));
            nameValuePairs.add(new BasicNameValuePair("appSecret", appSecret));

            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httpost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String content = getContentFromHttpResponse(response);
                LoginResponse lr = JSONParser.getInstance().getLoginParams(content);

                // Binding counts as successful only when the reply is marked successful and also
                // carries a nonzero facebook_id; a success reply with id 0 goes to the error
                // branch.
                if (lr.isSuccess() && lr.getFacebook_id()!=0) {
                    SharedPreferences.Editor ed = getMyPrefs().edit();
                    // Keeps the Facebook token and the returned id so later code can treat the
                    // account as bound.
                    ed.putString("MyFacebookToken", facebookToken);
                    ed.putString("facebook_id", lr.getFacebook_id()+"");
                    ed.commit();
                    object = BINDING_SUCCESS;
                    httpclient.getConnectionManager().shutdown();
                } else {
                    // The server's error is parsed first and becomes the result unless the
                    // email-conflict cases below replace it.
                    ErrorMessage e_msg = JSONParser.getInstance().getErrorMessage(YoauthErrorCodes.BINDING_REQUEST, content, context);
                    object = e_msg;
                    // For an email that is already in use, the message is rewritten to name both
                    // addresses, which needs the Facebook email and the stored login.
                    if (e_msg.getError_code() == YoauthErrorCodes.emailAlreadyUsed) {
                        String my_email = getMyPrefs().getString("MyLogin", null);
                        if (facebookEmail != null && my_email != null) {
                            // The localized facebookBindingError text is formatted with the
                            // Facebook email first and the stored login email second.
                            String new_message = context.getString(R.string.facebookBindingError, facebookEmail, my_email);
                            e_msg.setError_message(new_message);
                            httpclient.getConnectionManager().shutdown();
                        } else {
                            // Without either email the conflict message cannot be built, so the
                            // result becomes a cantGetFacebookEmail error instead.
                            ErrorMessage new_error_message = new ErrorMessage(YoauthErrorCodes.BINDING_REQUEST, YoauthErrorCodes.cantGetFacebookEmail, context);
                            object = new_error_message;
                            httpclient.getConnectionManager().shutdown();
                        }
                    } else {
                        httpclient.getConnectionManager().shutdown();
                    }
                }
            } else {
                // Non-200 statuses become an ErrorMessage from the status code and reason phrase,
                // as in the other requests.
                object = new ErrorMessage(YoauthErrorCodes.BINDING_REQUEST, response
                        .getStatusLine().getStatusCode(), response
                        .getStatusLine().getReasonPhrase());
                httpclient.getConnectionManager().shutdown();
            }
        } catch (ConnectTimeoutException e) {
            object = new ErrorMessage(YoauthErrorCodes.BINDING_REQUEST, YoauthErrorCodes.CONNECTION_TIMEOUT_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (IOException e) {
            object = new ErrorMessage(YoauthErrorCodes.BINDING_REQUEST, YoauthErrorCodes.CONNECTION_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            object = new ErrorMessage(YoauthErrorCodes.BINDING_REQUEST, YoauthErrorCodes.yoathUnknowErreur, context);
            httpclient.getConnectionManager().shutdown();
        }
        return object;
    }

    /**
     * Signs in with a Facebook token through the same connect endpoint as the email login; on a
     * valid reply it stores the session, marks the login as Facebook, and then reads the user's
     * profile with checkFacebookToken.
     */
    public Object loginFacebookYalaAuthSync(String facebookToken,
                                            DataManager.DataLoadCallback dataLoadCallback) {
	/* login to the yoauth server with a facebook token */

        Object object = null;
        DefaultHttpClient httpclient = getNewHttpClient();

        try {
            // first retrieve the id and secret of the app
            getAppIdYalaAuth();
            String appId = getMyPrefs().getString("appId", null);
            String appSecret = getMyPrefs().getString("appSecret", null);

            if (appId == null || appId.length() < 2 || appSecret == null || appSecret.length() < 2) {
                // if we have not received the appId or appSecret from server
                // then use build values
                Build b = Build.getInstance();
                appId = b.getA12();
                appSecret = b.getA13();
            }

            String uri = "https://auth.example" + "/yoauth/" + getLanguage()
                    + "/apps/" + appId + "/users/connect";

            HttpPost httpost = new HttpPost(uri);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    4);
            // The token replaces the email and password pairs; the rest of the form matches the
            // email login.
            nameValuePairs.add(new BasicNameValuePair("facebookToken",
                    facebookToken));
            nameValuePairs.add(new BasicNameValuePair("from", "mobile"));
            nameValuePairs.add(new BasicNameValuePair("appSecret", appSecret));

            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httpost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String content = getContentFromHttpResponse(response);
                LoginResponse lr = JSONParser.getInstance().getLoginParams(content);
                if (lr.isSuccess()) {
                    // Same rule as the email login: both the credential and the mobile API token
                    // must be at least two characters long, or the result is unhandledError.
                    if (lr.getYala_credential() != null
                            && lr.getYala_credential().length() >= 2
                            && lr.getMobile_api_token() != null
                            && lr.getMobile_api_token().length() >= 2) {

                        SharedPreferences.Editor ed = getMyPrefs().edit();
                        ed.putString("MyUserId", lr.getId() + "");
                        ed.putString("MyCredentials", lr.getYala_credential());
                        ed.putString("MyFacebookName", lr.getUsername());
                        ed.putString("MyFacebookToken", facebookToken);
                        // The login email comes from the server reply, since no email was typed.
                        ed.putString("MyLogin", lr.getEmail());
                        // The small picture URL is written first; when DownloadManager.largeImage
                        // is set, the second put for the same key replaces it before commit, so
                        // only the normal-size URL is stored.
                        ed.putString("MyFacebookPictureUrl",
                                "http://graph.facebook.com/"
                                        + lr.getFacebook_id() + "/picture?type=small");
                        if (DownloadManager.largeImage) {
                            ed.putString("MyFacebookPictureUrl",
                                    "http://graph.facebook.com/"
                                            + lr.getFacebook_id()
                                            + "/picture?type=normal");
                        }
                        // The password is cleared because this session has none; a password left
                        // from an earlier email login would no longer match.
                        ed.putString("MyPassword", "");
                        ed.putString("MyAccessToken", lr.getToken());
                        ed.putString("MyYalamobapiToken", lr.getMobile_api_token());
                        ed.putString("MyFirstName", lr.getFirst_name());
                        ed.putString("MyLastName", lr.getLast_name());
                        ed.putBoolean("LoggedOnFacebook", true);
                        ed.commit();

                        // The local database stores the server-side username and credential; no
                        // password is involved.
                        DBManager.getInstance().saveUserFromFacebook(lr.getUsername(), lr.getYala_credential());
                        object = LOGIN_FACEBOOK_SUCCESS;
                        // The connection is shut down before the profile lookup, which creates its
                        // own client.
                        httpclient.getConnectionManager().shutdown();

                        // Profile lookup failures are ignored and its returned email is discarded;
                        // the login result is already LOGIN_FACEBOOK_SUCCESS.
                        try {
                            checkFacebookToken(facebookToken);
                        } catch (Exception e) {
                        }
                        // Uses the email returned by the server, the same value just stored under
                        // MyLogin.
                        DBManager.getInstance().setMyLogin(lr.getEmail());

                    } else {
                        object = new ErrorMessage(YoauthErrorCodes.SIGNIN_FACEBOOK_REQUEST, YoauthErrorCodes.unhandledError, context);
                        httpclient.getConnectionManager().shutdown();
                    }
                } else {
                    object = JSONParser.getInstance().getErrorMessage(YoauthErrorCodes.SIGNIN_FACEBOOK_REQUEST, content, context);
                    httpclient.getConnectionManager().shutdown();
                }
            } else {
                object = new ErrorMessage(YoauthErrorCodes.SIGNIN_FACEBOOK_REQUEST, response
                        .getStatusLine().getStatusCode(), response
                        .getStatusLine().getReasonPhrase());
                httpclient.getConnectionManager().shutdown();
            }

        } catch (ConnectTimeoutException e) {
            object = new ErrorMessage(YoauthErrorCodes.SIGNIN_FACEBOOK_REQUEST, YoauthErrorCodes.CONNECTION_TIMEOUT_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (IOException e) {
            object = new ErrorMessage(YoauthErrorCodes.SIGNIN_FACEBOOK_REQUEST, YoauthErrorCodes.CONNECTION_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            object = new ErrorMessage(YoauthErrorCodes.SIGNIN_FACEBOOK_REQUEST, YoauthErrorCodes.yoathUnknowErreur, context);
            httpclient.getConnectionManager().shutdown();
        }

        return object;
    }

    /**
     * Reads the Facebook profile for the token, stores the name, age and gender in preferences,
     * and returns the profile's login field; the whole body is inside one try, so any failure
     * returns null.
     */
    public String checkFacebookToken(String facebookToken) {
        // this function will return the email of the connected user, in the case of error it will return null
        try {
            DefaultHttpClient httpclient = getNewHttpClient();
            // The token is appended to the query as it is, without URL encoding.
            String ref = "https://graph.facebook.com/me?access_token="
                    + facebookToken;
            String xmlString1 = "";
            String email = null;

            HttpGet httGet = new HttpGet(ref);
            HttpResponse response = httpclient.execute(httGet);
            HttpEntity entity = response.getEntity();
            // The whole body is read before the status is checked, and its lines are joined
            // without separators.
            InputStream is = entity.getContent();
            BufferedReader is_r = new BufferedReader(new InputStreamReader(is,
                    "UTF-8"));
            String xmlString = "";
            while ((xmlString = is_r.readLine()) != null) {
                xmlString1 += xmlString;

            }
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The JSON body is turned into a User so birthday, gender, name and login can be
                // read from it.
                User user = JSONParser.getInstance().getUser(xmlString1);

                // get the birthday and the gender of the user
                String birthday = user.getBirthday();
                Log.e("birthday", "" + birthday);
                String gender = user.getGender();
                Log.e("gender", "" + gender);
                email = user.getLogin();

                // The name is committed on its own before the age is worked out, so a missing or
                // badly formatted birthday that throws below does not lose it.
                try {
                    SharedPreferences.Editor edit = myPrefs.edit();
                    // A String that stores the user's name from Facebook
                    if (user.getName() != null && user.getName().length() > 1) {
                        edit.putString("MyFacebookName", user.getName());
                        edit.commit();
                    }

                    // get the age of the user based on his birthday
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "MM/dd/yyyy");
                    // The age is the current year minus the birth year parsed in MM/dd/yyyy form,
                    // with month and day ignored; a null birthday makes parse throw, and MyAge is
                    // then left unchanged.
                    int age = new Date().getYear()
                            - dateFormat.parse(birthday).getYear();
                    // store the age of the Facebook user
                    edit.putInt("MyAge", age);
                    edit.commit();
                } catch (Exception e) {

                }
                try {
                    // the stored gender value is always -1
                    int mygender = -1;
                    // MyGender is written only when Facebook returned a non-empty gender;
                    // otherwise the stored value is left as it was.
                    if (gender != null && gender.length() > 0) {
                        SharedPreferences.Editor edit = myPrefs.edit();
                        // store the gender of the Facebook user
                        edit.putInt("MyGender", mygender);
                        edit.commit();
                    }
                } catch (Exception e) {

                }

            } else {
                // Any non-200 answer yields null, and the profile values are not touched.
                return null;
            }
            return email;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Registers a new account with email and password; on success it stores the login and the
     * hashed password, but no token or credential, so the user is not signed in by this call.
     */
    public Object inscriptionYalaAuthSync(String email, String password) {
        Object object = null;

        DefaultHttpClient httpclient = getNewHttpClient();

        try {
            // first retrieve the id and secret of the app
            getAppIdYalaAuth();

            String appId = getMyPrefs().getString("appId", null);
            String appSecret = getMyPrefs().getString("appSecret", null);

            if (appId == null || appId.length() < 2 || appSecret == null || appSecret.length() < 2) {
                // if we have not received the appId or appSecret from server
                // then use build values
                Build b = Build.getInstance();
                appId = b.getA12();
                appSecret = b.getA13();
            }

            String uri = "https://auth.example" + "/yoauth/" + getLanguage()+ "/apps/" + appId + "/users";
            HttpPost httpost = new HttpPost(uri);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            // The same password is sent as its confirmation, since the form asks for both fields.
            nameValuePairs.add(new BasicNameValuePair("confirmPassword", password));
            nameValuePairs.add(new BasicNameValuePair("from", "mobile"));
            nameValuePairs.add(new BasicNameValuePair("appSecret", appSecret));
            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httpost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String content = getContentFromHttpResponse(response);

                LoginResponse lr = JSONParser.getInstance().getLoginParams(content);
                // Success is decided by the parsed flag alone; the reply carries no session values
                // to check here.
                if (lr.isSuccess()) {
                    SharedPreferences.Editor ed = getMyPrefs().edit();
                    ed.putString("MyLogin", email);
                    String storedPassword = DBManager.hashPassword(email, password);
                    ed.putString("MyPassword", storedPassword);
                    ed.putString(email+".password", storedPassword);
                    ed.commit();
                    object = REGISTRAION_SUCCESS;
                    httpclient.getConnectionManager().shutdown();
                } else {
                    object = JSONParser.getInstance().getErrorMessage(YoauthErrorCodes.SIGNUP_REQUEST, content, context);
                    httpclient.getConnectionManager().shutdown();
                }

            } else {
                object = new ErrorMessage(YoauthErrorCodes.SIGNUP_REQUEST, response
                        .getStatusLine().getStatusCode(), response
                        .getStatusLine().getReasonPhrase());
                httpclient.getConnectionManager().shutdown();
            }

        } catch (ConnectTimeoutException e) {
            object = new ErrorMessage(YoauthErrorCodes.SIGNUP_REQUEST, YoauthErrorCodes.CONNECTION_TIMEOUT_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (IOException e) {

            object = new ErrorMessage(YoauthErrorCodes.SIGNUP_REQUEST, YoauthErrorCodes.CONNECTION_ERROR, context);
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            object = new ErrorMessage(YoauthErrorCodes.SIGNUP_REQUEST, YoauthErrorCodes.yoathUnknowErreur, context);
            httpclient.getConnectionManager().shutdown();
        }
        return object;

    }

    /**
     * Reads the response body as UTF-8 line by line and joins the lines without separators; on any
     * failure it returns whatever was read so far, which is "" when nothing was read.
     */
    @Override
    public String getContentFromHttpResponse(HttpResponse response) {

        String content = "";
        try {
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            BufferedReader is_r = new BufferedReader(new InputStreamReader(is,
                    "UTF-8"));
            String tempString = "";
            while ((tempString = is_r.readLine()) != null) {
                content += tempString;
            }
        } catch (Exception e) {

        }
        return content;
    }

}
