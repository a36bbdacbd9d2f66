/*
 * Tests DataManager's loaders against the stub server. Each load goes through a Host.Answer, whose
 * await blocks until the callback, after which its data, error and answers count are read. It
 * covers album paging and the adapter's "No result" row, and the different empty answer each
 * loader gives: a placeholder video, empty lyrics, a null search result, or an error for an empty
 * radio. It also checks the error codes for a refused request and for an unreachable server.
 */
package com.vallenix.artist.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.vallenix.artist.Host;
import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.adapters.HomeAlbumsAdapter;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Lyrics;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.utils.Constants;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.vallenix.artist.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import fm.elissa.R;
import stubs.server.StubServers;

/** The data layer's rules: the page asked for, and what each load answers when nothing is found. */
@RunWith(AppTestRunner.class)
public class DataManagerTest {

    /**
     * The English artist instance that the album and track loads in these tests are made for.
     */
    private final Artist artist = Artist.getInstance("en");

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        YalaApplication.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void albumsOfThePageAskedAndAnEmptyPageSaysNoResult() throws Exception {
        // The second page of three albums is empty.
        HomeAlbumsAdapter adapter = new HomeAlbumsAdapter(RuntimeEnvironment.getApplication(), false);
        Host.Answer secondPage = new Host.Answer();
        // The stub holds three albums, so the page asked for here lies past them; it answers an
        // empty list rather than an error.
        DataManager.getInstance().getArtistAlbums(artist, secondPage, adapter, 0, 2, "new");
        assertTrue(((ArrayList<?>) secondPage.await()).isEmpty());

        // An artist without albums: an empty list, and the loader row says so.
        HomeAlbumsAdapter empty = new HomeAlbumsAdapter(RuntimeEnvironment.getApplication(), false);
        // The header takes position 0, so the loader row read below sits at position 1.
        empty.addHeader();
        Artist other = new Artist();
        // No albums are served for the id "0000".
        other.setArtistId("0000");
        Host.Answer none = new Host.Answer();
        DataManager.getInstance().getArtistAlbums(other, none, empty, 0, 1, "new");
        assertTrue(((ArrayList<?>) none.await()).isEmpty());
        // With no convertView and no parent the row is built fresh, showing the adapter's state
        // after the empty answer.
        TextView loader = (TextView) empty.getView(1, null, null).findViewById(R.id.loading_textview);
        assertEquals("No result", loader.getText().toString());
    }

    @Test
    public void eachLoadAnswersItsOwnWayWhenNothingIsFound() throws Exception {
        // No videos: one video without id, which the music screen reads as "none".
        Host.Answer videos = new Host.Answer();
        DataManager.getInstance().getArtistVideosById("0000", videos, "new");
        ArrayList<?> empty = (ArrayList<?>) videos.await();
        // The list is not empty: it holds one Video whose id is null.
        assertEquals(1, empty.size());
        assertNull(((Video) empty.get(0)).getId());

        // No lyrics in that language, or no track: an empty text.
        Track habibi = new Track();
        habibi.setTrackId("1002");
        Host.Answer english = new Host.Answer();
        DataManager.getInstance().getTrackLyrics(habibi, english, "en");
        assertEquals("", ((Lyrics) english.await()).getLyrics());
        Host.Answer noTrack = new Host.Answer();
        // A null track still gets an answer instead of an exception.
        DataManager.getInstance().getTrackLyrics(null, noTrack, "ar");
        assertEquals("", ((Lyrics) noTrack.await()).getLyrics());

        // A search that finds nothing answers null, once.
        Host.Answer nothing = new Host.Answer();
        DataManager.getInstance().search("zz", 0, false, nothing);
        nothing.await();
        assertNull(nothing.data);
        // answers counts the callbacks; 1 shows no second answer follows the null one.
        assertEquals(1, nothing.answers);

        // A radio without tracks is an error.
        Artist other = new Artist();
        other.setArtistId("0000");
        Host.Answer radio = new Host.Answer();
        DataManager.getInstance().getSmartRadio(other, radio);
        radio.await();
        // An artist without tracks gives UNKNOWN_ERROR rather than an empty radio.
        assertEquals(Integer.valueOf(Constants.UNKNOWN_ERROR), radio.error);
    }

    @Test
    public void aServerThatRefusesOrCannotBeReachedGivesTheErrorCode() throws Exception {
        Album unknown = new Album();
        unknown.setAlbumId("999");
        Host.Answer refused = new Host.Answer();
        DataManager.getInstance().getAlbumById(unknown, refused);
        refused.await();
        // The unknown album 999 is answered by the server, so the code is DATA_PARSING_ERROR and
        // not CONNECTION_ERROR.
        assertEquals(Integer.valueOf(Constants.DATA_PARSING_ERROR), refused.error);

        StubServers.setUnreachable(true);
        Host.Answer unreachable = new Host.Answer();
        DataManager.getInstance().getAllTracksByArtist(artist, unreachable, "new");
        unreachable.await();
        assertEquals(Integer.valueOf(Constants.CONNECTION_ERROR), unreachable.error);
        // A failed connection is answered once.
        assertEquals(1, unreachable.answers);
    }
}
