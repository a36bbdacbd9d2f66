/*
 * Tests BillingManager's local likes and its state for an unpaid user. setUp gives each test a
 * fresh random credential in "MyPreferences" and hands YalaApplication the application context
 * before any manager runs. The first test stores a like, takes the network away, and reads the
 * like back. The second test reads the article and facet that arrive with the config.
 */
package com.vallenix.artist.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.vallenix.artist.Host;
import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.model.Like;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.billing.Article;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.vallenix.artist.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9 (likes, data side) and job 18 (billing state). */
@RunWith(AppTestRunner.class)
public class BillingManagerTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Context app = RuntimeEnvironment.getApplication();
        // The stand-in keeps likes for the whole run: each test is its own user.
        app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("MyCredentials", "creds-" + UUID.randomUUID()).commit();
        YalaApplication.getInstance().setContext(app);
    }

    @Test
    public void offlineTheLikesKeptHereAreListed() throws Exception {
        Track track = new Track();
        track.setTrackId("1001");
        track.setLiked(true);
        Like like = new Like();
        like.setId(track.getId());
        like.setType(track.getType());
        like.setLikable(track);
        // The like copies the track's id and type and keeps the track itself, which is marked
        // liked; the action is "like".
        BillingManager.getInstance().setLike(null, like, "like");

        // With no active network, getSavedLikes must answer from what setLike kept.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Host.Answer offline = new Host.Answer();
        BillingManager.getInstance().getSavedLikes(offline);
        ArrayList<?> likes = (ArrayList<?>) offline.await();
        // Exactly one like, so storing it once does not list it twice.
        assertEquals(1, likes.size());
        assertEquals("1001", ((Like) likes.get(0)).getId());
    }

    @Test
    public void theUnpaidUserHasNoDownloadsLeft() throws Exception {
        // Before the config arrives, and after: an article, never null, with the limit reached.
        Article article = BillingManager.getInstance().getCurrentArticle();
        assertNotNull(article);
        // The download limit already counts as reached before the facet arrives.
        assertTrue(DBManager.getInstance().hasReachedDownloadsLimit(null));
        // The remaining checks read config values, so they wait for the facet.
        Host.waitFor(() -> BillingManager.getInstance().getCurrentFacet() != null);

        BillingManager billing = BillingManager.getInstance();
        assertEquals("LB", billing.getCountryCode());
        assertFalse(billing.isSponsored());
        assertFalse(billing.isCurrentArticlePremium());
        assertEquals(0, billing.getCurrentArticle().getRemainingDownloads());
        assertFalse(billing.getCurrentArticle().isValide());
        assertTrue(DBManager.getInstance().hasReachedDownloadsLimit(null));
        // For this user correctShareLink returns the text unchanged.
        assertEquals("text", billing.correctShareLink("text"));
    }
}
