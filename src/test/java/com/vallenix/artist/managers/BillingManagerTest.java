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
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Likable;
import com.vallenix.artist.model.Like;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.billing.Article;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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

    private static Like like(Likable likable, String action) {
        likable.setLiked(action.equals("like"));
        Like like = new Like();
        like.setId(likable.getId());
        like.setType(likable.getType());
        like.setLikable(likable);
        BillingManager.getInstance_2().setLike(null, like, action);
        return like;
    }

    @Test
    public void likesAreKeptListedInFavouritesOrderAndDropped() throws Exception {
        Video video = new Video();
        video.setTrackId("2001");
        Track track = new Track();
        track.setTrackId("1001");
        Album album = new Album();
        album.setAlbumId("102");
        like(video, "like");
        like(track, "like");
        like(album, "like");
        assertTrue(DBManager.getInstance().isLiked("1001"));

        Host.Answer answer = new Host.Answer();
        BillingManager.getInstance_2().getSavedLikes(answer);
        @SuppressWarnings("unchecked")
        ArrayList<Like> likes = (ArrayList<Like>) answer.await();
        Collections.sort(likes, new Like());
        List<String> seen = new ArrayList<String>();
        for (Like like : likes) {
            seen.add(like.getType() + ":" + like.getId());
            assertTrue(like.getLikable().isLiked());
        }
        assertEquals(List.of("album:102", "track:1001", "video:2001"), seen);
        assertEquals("Ya Leil", ((Track) likes.get(1).getLikable()).getTrackName());
        assertEquals("Cedar Songs", ((Album) likes.get(0).getLikable()).getAlbumName());

        like(track, "unlike");
        assertFalse(DBManager.getInstance().isLiked("1001"));
        Host.Answer after = new Host.Answer();
        BillingManager.getInstance_2().getSavedLikes(after);
        assertEquals(2, ((ArrayList<?>) after.await()).size());

        // Offline, the likes kept here.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Host.Answer offline = new Host.Answer();
        BillingManager.getInstance_2().getSavedLikes(offline);
        assertEquals(2, ((ArrayList<?>) offline.await()).size());
    }

    @Test
    public void theUnpaidUserHasNoDownloadsLeft() throws Exception {
        // Before the config arrives, and after: an article, never null, with the limit reached.
        Article article = BillingManager.getInstance_2().getCurrentArticle();
        assertNotNull(article);
        assertTrue(DBManager.getInstance().hasReachedDownloadsLimit(null));
        Host.waitFor(() -> BillingManager.getInstance_2().getCurrentFacet() != null);

        BillingManager billing = BillingManager.getInstance_2();
        assertEquals("LB", billing.getCountryCode());
        assertFalse(billing.isSponsored());
        assertFalse(billing.isCurrentArticlePremium());
        assertEquals(0, billing.getCurrentArticle().getRemainingDownloads());
        assertFalse(billing.getCurrentArticle().isValide());
        assertTrue(DBManager.getInstance().hasReachedDownloadsLimit(null));
        assertEquals("text", billing.correctShareLink("text"));
    }
}
