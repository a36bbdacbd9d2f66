/*
 * Tests YoauthAuthenticationManager's registration, log-in, forgotten password, activation mail,
 * and Facebook log-in and binding against StubServers. It checks both the answers each call
 * reports and what it leaves behind: credentials and names in the "MyPreferences"
 * SharedPreferences, and users in DBManager's database. Every call is asynchronous and reports
 * into a Host.Answer; awaiting each answer before the next call keeps the steps in order. Each
 * test instance uses a random e-mail, so its first registration is never refused as an address
 * already in use.
 */
package com.vallenix.artist.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallenix.artist.Host;
import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.model.utils.YoauthErrorCodes.ErrorMessage;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.vallenix.artist.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** Job 14: sign-in against the sign-in stand-in. */
@RunWith(AppTestRunner.class)
public class YoauthAuthenticationManagerTest {

    /**
     * The random UUID makes the address new for each test instance.
     */
    private final String email = "fan-" + UUID.randomUUID() + "@mail.example";
    private SharedPreferences prefs;
    private YoauthAuthenticationManager auth;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        YalaApplication.getInstance().setContext(RuntimeEnvironment.getApplication());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        auth = YoauthAuthenticationManager.getInstance();
    }

    /** Registers the account, then logs in with it: the log-in's answer. */
    private Object registerAndLogIn(String login, String password) throws Exception {
        Host.Answer registered = new Host.Answer();
        auth.inscriptionYalaAuth(login, password, registered);
        // The registration answer is awaited but not checked, so the log-in only starts after the
        // registration has answered. A failed registration would show up as a failed log-in.
        registered.await();
        Host.Answer loggedIn = new Host.Answer();
        auth.loginYalaAuth(login, password, loggedIn);
        return loggedIn.await();
    }

    @Test
    public void registeredUserLogsInAndAWrongPasswordIsRefused() throws Exception {
        Host.Answer registered = new Host.Answer();
        auth.inscriptionYalaAuth(email, "s3cret!", registered);
        assertEquals(YoauthAuthenticationManager.REGISTRAION_SUCCESS, registered.await());

        Host.Answer again = new Host.Answer();
        auth.inscriptionYalaAuth(email, "other", again);
        // Registering an address a second time answers with an ErrorMessage rather than
        // REGISTRAION_SUCCESS.
        assertEquals("This e-mail address is already used", ((ErrorMessage) again.await()).getError_message());

        Host.Answer wrong = new Host.Answer();
        auth.loginYalaAuth(email, "guess", wrong);
        assertEquals("Wrong password", ((ErrorMessage) wrong.await()).getError_message());
        // A refused log-in stores no credentials, so MyCredentials stays at its default "".
        assertEquals("", prefs.getString("MyCredentials", ""));

        Host.Answer loggedIn = new Host.Answer();
        auth.loginYalaAuth(email, "s3cret!", loggedIn);
        assertEquals(YoauthAuthenticationManager.LOGIN_SUCCESS, loggedIn.await());
        // The length check only shows that something was stored, not what form it takes.
        assertTrue(prefs.getString("MyCredentials", "").length() > 2);
        assertEquals(email, prefs.getString("MyLogin", ""));
        // A successful log-in also writes the user into the local database, where it can be found
        // by login.
        assertEquals(email, DBManager.getInstance().getUserLogin(email).getLogin());

        Host.Answer unknown = new Host.Answer();
        auth.loginYalaAuth("nobody@mail.example", "x", unknown);
        assertEquals("Unknown user", ((ErrorMessage) unknown.await()).getError_message());

        // A quote in the e-mail or password is kept as typed; the password is kept only hashed.
        String quoted = "o'neil-" + email;
        assertEquals(YoauthAuthenticationManager.LOGIN_SUCCESS, registerAndLogIn(quoted, "it's mine"));
        assertEquals(quoted, DBManager.getInstance().getUserLogin(quoted).getLogin());
        String database = RuntimeEnvironment.getApplication().getDatabasePath(DBManager.DATABASE_NAME).getPath();
        // Reads the column straight from the SQLite file, bypassing DBManager, to see the raw
        // stored value. The login is bound as a query argument, so its quote needs no escaping.
        try (Cursor stored = SQLiteDatabase.openDatabase(database, null, SQLiteDatabase.OPEN_READONLY)
                .rawQuery("SELECT user_pass FROM " + DBHelper.USER_TABLE_KEY + " WHERE user_name=?", new String[] { quoted })) {
            assertTrue(stored.moveToNext());
            assertNotEquals("it's mine", stored.getString(0));
        }
        // DBManager matches the password as typed: "it's mine" finds the user, and the same text
        // without the quote finds none.
        assertEquals(quoted, DBManager.getInstance().getUserByLoginAndPass(quoted, "it's mine").getLogin());
        assertNull(DBManager.getInstance().getUserByLoginAndPass(quoted, "its mine"));
        // Neither password, the quoted one or the first, appears as the value of any preference.
        assertFalse(prefs.getAll().containsValue("it's mine") || prefs.getAll().containsValue("s3cret!"));
    }

    @Test
    public void forgottenPasswordAndActivationMailReachTheService() throws Exception {
        Host.Answer registered = new Host.Answer();
        auth.inscriptionYalaAuth(email, "s3cret!", registered);
        registered.await();

        Host.Answer lost = new Host.Answer();
        auth.forgetPasswordYoauth(email, lost);
        assertEquals(YoauthAuthenticationManager.FORGET_PASSWORD_SUCCESS, lost.await());

        Host.Answer resend = new Host.Answer();
        auth.resendConfirmationEmail(email, resend);
        assertEquals(YoauthAuthenticationManager.ACTIVATION_EMAIL_SUCCESS, resend.await());

        Host.Answer unknown = new Host.Answer();
        auth.resendConfirmationEmail("nobody@mail.example", unknown);
        // An address with no account gives an ErrorMessage with code 607.
        assertEquals(607, ((ErrorMessage) unknown.await()).getError_code());
    }

    @Test
    public void facebookLogInAndBinding() throws Exception {
        // Gives StubServers a Facebook token that resolves to id 4242, this test's e-mail and a
        // first and last name.
        StubServers.addFacebookUser("fb-token-1", "4242", email, "Lina", "Haddad");
        Host.Answer facebook = new Host.Answer();
        auth.loginFacebookYalaAuth("fb-token-1", facebook);
        assertEquals(YoauthAuthenticationManager.LOGIN_FACEBOOK_SUCCESS, facebook.await());
        // The stored Facebook name is the first and last name joined by one space.
        assertEquals("Lina Haddad", prefs.getString("MyFacebookName", ""));
        assertEquals(email, prefs.getString("MyLogin", ""));

        String other = "other-" + email;
        // Logging in as the second account replaces the token in MyYalamobapiToken that the
        // binding calls below send.
        registerAndLogIn(other, "pw");
        // The Facebook account already belongs to the first account.
        Host.Answer taken = new Host.Answer();
        auth.bindingYalaAuth("fb-token-1", prefs.getString("MyYalamobapiToken", ""), taken, email);
        // The message names the Facebook account's e-mail and the account that is logged in now.
        assertEquals("The Facebook account " + email + " is already linked to an account other than " + other,
                ((ErrorMessage) taken.await()).getError_message());

        StubServers.addFacebookUser("fb-token-2", "4343", other, "Sami", "Khoury");
        Host.Answer bound = new Host.Answer();
        auth.bindingYalaAuth("fb-token-2", prefs.getString("MyYalamobapiToken", ""), bound, other);
        assertEquals(YoauthAuthenticationManager.BINDING_SUCCESS, bound.await());
        // A successful binding stores the bound Facebook id, 4343 here.
        assertEquals("4343", prefs.getString("facebook_id", ""));
    }
}
