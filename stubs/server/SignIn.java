/*
 * Plain stand-in for the sign-in service (auth.example/yoauth) and for the Facebook Graph calls
 * the app makes (graph.facebook.com), part of StubServers. Sign-in is an outside service that is
 * not rebuilt: this one hands out an app id and secret on apps/check.xml, registers an e-mail and
 * password, logs a registered pair in, and refuses anything else with the error codes the app
 * knows (YoauthErrorCodes). The Facebook accounts it knows are those a test's own call adds.
 */
package stubs.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SignIn {

    private static final int INCORRECT_APP_ID = 601, INCORRECT_APP_SECRET = 602, INVALID_EMAIL = 603, EMAIL_ALREADY_USED = 604,
            UNKNOWN_USER = 607, INVALID_TOKEN = 608, INVALID_PASSWORD = 610,
            INCORRECT_FACEBOOK_TOKEN = 651;

    private static final String APP_ID = "rana-mobile";
    private final String appSecret = UUID.randomUUID().toString();

    static class Account {
        int id, facebookId;
        String email, password, firstName = "", lastName = "";
        final String credential = UUID.randomUUID().toString(), mobileToken = UUID.randomUUID().toString();
    }

    static class FacebookUser {
        String id, email, firstName, lastName;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, FacebookUser> facebookTokens = new HashMap<String, FacebookUser>();

    private static final Pattern USERS = Pattern.compile("/yoauth/\\w+/apps(?:/([^/]*))?/users(?:/([^/]+)/(connect|password/lost|confirmation/resend|emailFacebook/update)|/(connect))?");

    synchronized void addFacebookUser(String token, String facebookId, String email, String firstName, String lastName) {
        FacebookUser user = new FacebookUser();
        user.id = facebookId;
        user.email = email;
        user.firstName = firstName;
        user.lastName = lastName;
        facebookTokens.put(token, user);
    }

    synchronized void handle(StubServers.Call call) {
        if (call.host.equals("graph.facebook.com")) {
            graph(call);
            return;
        }
        if (call.path.equals("/yoauth/apps/check.xml") && call.method.equals("GET")) {
            call.xml("<app><appId>" + APP_ID + "</appId><appSecret>" + appSecret + "</appSecret></app>");
            return;
        }
        Matcher m = USERS.matcher(call.path);
        if (!m.matches() || !call.method.equals("POST")) {
            call.notFound();
            return;
        }
        Map<String, String> form = StubServers.form(call.body);
        // An empty or absent app is the build's own, whose blank secret serves only to resend the confirmation.
        boolean buildApp = m.group(1) == null || m.group(1).isEmpty();
        if (buildApp ? !"confirmation/resend".equals(m.group(3)) : !m.group(1).equals(APP_ID)) {
            refuse(call, INCORRECT_APP_ID);
        } else if (!(buildApp ? "" : appSecret).equals(form.get("appSecret"))) {
            refuse(call, INCORRECT_APP_SECRET);
        } else if (m.group(2) == null && m.group(4) == null) {
            register(call, form);
        } else if (m.group(4) != null) {
            connect(call, form);
        } else if (m.group(3).equals("emailFacebook/update")) {
            bind(call, m.group(2), form.get("facebookToken"));
        } else if (!accounts.containsKey(m.group(2))) {
            refuse(call, UNKNOWN_USER);
        } else {
            call.json("{\"success\":true}");
        }
    }

    private static void refuse(StubServers.Call call, int code) {
        call.json("{\"success\":false,\"code\":" + code + "}");
    }

    private void register(StubServers.Call call, Map<String, String> form) {
        String email = form.get("email");
        String password = form.get("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            refuse(call, INVALID_EMAIL);
        } else if (accounts.containsKey(email)) {
            refuse(call, EMAIL_ALREADY_USED);
        } else if (password == null || password.isEmpty() || !password.equals(form.get("confirmPassword"))) {
            refuse(call, INVALID_PASSWORD);
        } else {
            Account account = new Account();
            account.id = accounts.size() + 1;
            account.email = email;
            account.password = password;
            accounts.put(email, account);
            call.json("{\"success\":true,\"id\":" + account.id + ",\"email\":\"" + email + "\"}");
        }
    }

    private void connect(StubServers.Call call, Map<String, String> form) {
        Account account;
        if (form.containsKey("facebookToken")) {
            FacebookUser user = facebookTokens.get(form.get("facebookToken"));
            if (user == null) {
                refuse(call, INCORRECT_FACEBOOK_TOKEN);
                return;
            }
            account = null;
            for (Account each : accounts.values()) {
                if (String.valueOf(each.facebookId).equals(user.id)) {
                    account = each;
                }
            }
            if (account == null) {
                account = accounts.get(user.email);
            }
            if (account == null) {
                account = new Account();
                account.id = accounts.size() + 1;
                account.email = user.email;
                accounts.put(user.email, account);
            }
            account.facebookId = Integer.parseInt(user.id);
            account.firstName = user.firstName;
            account.lastName = user.lastName;
        } else {
            account = accounts.get(form.get("email"));
            if (account == null) {
                refuse(call, UNKNOWN_USER);
                return;
            }
            if (!account.password.equals(form.get("password"))) {
                refuse(call, INVALID_PASSWORD);
                return;
            }
        }
        call.json(login(account));
    }

    private static String login(Account account) {
        return "{\"success\":true,\"id\":" + account.id + ",\"facebook_id\":" + account.facebookId + ",\"email\":\"" + account.email
                + "\",\"yala_credential\":\"" + account.credential + "\",\"mobile_api_token\":\"" + account.mobileToken + "\",\"token\":\""
                + account.mobileToken + "\",\"first_name\":\"" + account.firstName + "\",\"last_name\":\"" + account.lastName + "\"}";
    }

    /** Links the Facebook account of the token to the account whose mobile token is given. */
    private void bind(StubServers.Call call, String mobileToken, String facebookToken) {
        Account account = null;
        for (Account each : accounts.values()) {
            if (each.mobileToken.equals(mobileToken)) {
                account = each;
            }
        }
        FacebookUser user = facebookTokens.get(facebookToken);
        if (account == null) {
            refuse(call, INVALID_TOKEN);
        } else if (user == null) {
            refuse(call, INCORRECT_FACEBOOK_TOKEN);
        } else {
            for (Account each : accounts.values()) {
                if (each != account && String.valueOf(each.facebookId).equals(user.id)) {
                    refuse(call, EMAIL_ALREADY_USED);
                    return;
                }
            }
            account.facebookId = Integer.parseInt(user.id);
            call.json(login(account));
        }
    }

    /** The profile of a token's Facebook account, and the play stories the app posts. */
    private void graph(StubServers.Call call) {
        FacebookUser user = facebookTokens.get(call.param("access_token"));
        if (user == null) {
            call.answer(400, "application/json; charset=utf-8", "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"code\":190}}");
        } else if (call.path.equals("/me")) {
            call.json("{\"id\":\"" + user.id + "\",\"name\":\"" + user.firstName + " " + user.lastName + "\",\"first_name\":\""
                    + user.firstName + "\",\"last_name\":\"" + user.lastName + "\",\"email\":\"" + user.email + "\"}");
        } else if (call.path.startsWith("/me/") && call.path.endsWith(":play")) {
            // This stub answers any method on a path ending in ":play" with a fresh random id and
            // keeps nothing, so a later read returns no such story; the Graph API, by contrast,
            // publishes an action on POST and lists the stored actions on GET.
            call.json("{\"id\":\"" + UUID.randomUUID() + "\"}");
        } else {
            call.notFound();
        }
    }
}
