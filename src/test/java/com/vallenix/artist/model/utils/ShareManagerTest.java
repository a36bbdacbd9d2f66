/*
 * Tests ShareManager.showPopupShare for an album: it must start a chooser titled "Share" whose
 * inner intent's text names the user from MyFirstName, the album, the artist and the album's web
 * link.
 */
package com.vallenix.artist.model.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallenix.artist.Host;
import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.model.Album;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.vallenix.artist.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11, data side: the share chooser's texts. */
@RunWith(AppTestRunner.class)
public class ShareManagerTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        YalaApplication.getInstance().setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the next activity started from the test activity, checks that it is a chooser titled
     * Share, and returns the intent wrapped inside it.
     */
    private Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void anAlbumSharedByANamedUserCarriesTheNameAndTheAlbumsLink() {
        activity.getSharedPreferences("MyPreferences", 0).edit().putString("MyFirstName", "Lina").commit();
        Album album = new Album();
        album.setAlbumId("102");
        album.setAlbumName("Cedar Songs");
        album.setArtistName("Rana");
        ShareManager.showPopupShare(album, activity, activity);
        // The link is the site, the language en, then the album name with its space turned into a
        // hyphen, another hyphen and the album id: "Cedar Songs" with id 102 gives
        // Cedar-Songs-102.
        assertEquals("Lina is listening to Cedar Songs by Rana http://music-site.example/en/albums/Cedar-Songs-102",
                shared().getStringExtra(Intent.EXTRA_TEXT));
    }
}
