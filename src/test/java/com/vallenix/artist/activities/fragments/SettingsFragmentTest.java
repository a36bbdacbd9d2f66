/*
 * Robolectric tests of the settings screen, which each test opens from the action bar menu through
 * openSettings. They drive the language chooser, the Facebook post switch and the sign-out
 * confirmation. Each one checks both the views and the state behind them: the language in
 * DataManager, the Facebook trigger flag, and the credentials in "MyPreferences". The language
 * test follows the activity that Host.next hands over after the first one finishes. The Facebook
 * test logs a Facebook user in before settings are opened, so the switch has an account to post
 * for.
 */
package com.vallenix.artist.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.managers.YoauthAuthenticationManager;
import com.vallenix.artist.utils.SharedPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fm.elissa.R;
import stubs.server.StubServers;

/** Job 10: settings. */
@RunWith(AppTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The private "MyPreferences" file; the sign-out test seeds credentials in it before launch
     * and reads it back afterwards.
     */
    private SharedPreferences prefs;

    /**
     * Each test starts from Host.newProcess, and only then takes the preferences handle it will
     * seed or check.
     */
    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Opens the side menu, taps the settings entry, and runs Host for 300 ms so the fragment is
     * attached before it is looked up by tag; if it is not attached yet, findFragmentByTag gives
     * null and getView throws.
     */
    private static View openSettings(MainActivity main) throws Exception {
        main.findViewById(R.id.actionbar_menu_btn).performClick();
        main.findViewById(R.id.menu_user_settings_btn).performClick();
        Host.run(300);
        return main.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView();
    }

    /**
     * Works for buttons too, since Button extends TextView; any other view type throws
     * ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingArabicRestartsTheScreenInArabic() throws Exception {
        MainActivity main = Host.launch();
        View settings = openSettings(main);
        // Before any choice the language button shows English and the version row shows "1.0".
        assertEquals("English", text(settings, R.id.settings_language_btn));
        assertEquals("1.0", text(settings, R.id.settings_version_value_textview));

        settings.findViewById(R.id.settings_language_btn).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("Choose the language", ((TextView) chooser.findViewById(R.id.popup_options_title)).getText().toString());
        ListView languages = (ListView) chooser.findViewById(R.id.popupdialog_items_list);
        // performItemClick needs a row view, so the adapter builds row 1 itself; position 1 and id
        // 1 pick the second language, which the later checks show is Arabic.
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        // The choice finishes the running activity instead of relabelling it in place.
        assertTrue(main.isFinishing());

        // The restarted activity already holds the settings fragment, so it is found by tag
        // without going through the menu again.
        MainActivity arabic = (MainActivity) Host.next(main);
        View restarted = arabic.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView();
        assertEquals("العربية", text(restarted, R.id.settings_language_btn));
        // The stored language code is "ar", which the menu labels and the API path below both
        // follow.
        assertEquals("ar", DataManager.getInstance().getLanguage());
        arabic.findViewById(R.id.actionbar_menu_btn).performClick();
        Host.run(100);
        assertTrue(Host.texts(arabic.findViewById(R.id.menu_listview)).containsAll(java.util.List.of("مفضلاتي", "رنا", "الأغاني")));

        Host.tapMenu(arabic, "الأغاني");
        // The songs entry must ask for tracks under the "/ar/artists/" path, so the language
        // reaches the requests and not only the labels.
        Host.waitFor(() -> StubServers.requests().stream().anyMatch(r -> r.startsWith("GET api.example /ar/artists/")));
    }

    @Test
    public void theFacebookSwitchKeepsItsStateAndPostsPlays() throws Exception {
        // The user's token "fb-settings" is the access_token the play post must carry below.
        StubServers.addFacebookUser("fb-settings", "5151", "settings@mail.example", "Nour", "Saad");
        MainActivity main = Host.launch();
        Host.Answer facebook = new Host.Answer();
        YoauthAuthenticationManager.getInstance().loginFacebookYalaAuth("fb-settings", facebook);
        // The login has to finish before settings are opened.
        facebook.await();
        View settings = openSettings(main);
        // A single tap turns the switch on.
        settings.findViewById(R.id.settings_social_post_on_facebook_btn).performClick();
        assertTrue(DataManager.getInstance().isTriggerFacebookActivated());

        // Leaving for Tracks and coming back rebuilds the settings view, so the "on" image must
        // come from the stored flag and not from the old view.
        Host.tapMenu(main, "Tracks");
        settings = openSettings(main);
        assertEquals(R.drawable.settings_switch_on_btn, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageButton) settings.findViewById(R.id.settings_social_post_on_facebook_btn)).getDrawable()).getCreatedFromResId());

        // With the switch on, a track played is posted to the user's Facebook.
        Host.tapMenu(main, "Tracks");
        ListView tracks = (ListView) main.findViewById(R.id.tracksListView);
        // Waits for the eight tracks the stub serves before tapping one by name.
        Host.waitFor(() -> Host.names(tracks).size() == 8);
        Host.tapRow(tracks, "Cedar");
        Host.waitFor(() -> SharedPlayer.getInstance().isPlaying());
        // The track plays for 3000 ms of Host time, and playNext then ends it; the post is only
        // awaited after that.
        Host.run(3000);
        SharedPlayer.getInstance().playNext();
        // Any action name before ":play" is accepted, but the token and the track id 1004 must
        // both be in the request.
        Host.waitFor(() -> StubServers.requests().stream().anyMatch(
                r -> r.matches("GET graph\\.facebook\\.com /me/[^/?]+:play\\?access_token=fb-settings&.*/tracks/1004")));
    }

    @Test
    public void signingOutAsksThenClearsTheCredentials() throws Exception {
        // commit writes at once, so the launched app already holds these credentials.
        prefs.edit().putString("MyCredentials", "creds-settings").putString("MyPassword", "pw").commit();
        MainActivity main = Host.launch();
        View settings = openSettings(main);
        Button account = (Button) settings.findViewById(R.id.settings_logout_btn);
        assertEquals("Sign out", account.getText().toString());

        // Cancelling the first confirmation must leave the credentials untouched.
        account.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to sign out?", ((TextView) ask.findViewById(R.id.confirm_message_textview)).getText().toString());
        ((Button) ask.findViewById(R.id.cancel_btn)).performClick();
        assertEquals("creds-settings", prefs.getString("MyCredentials", ""));

        account.performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn)).performClick();
        // Because the fallback here is null, getting "" proves the key now holds an empty string
        // and was not removed.
        assertEquals("", prefs.getString("MyCredentials", null));
        assertTrue(main.isFinishing());
        // After confirming, the activity finishes and the last dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
