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
import com.vallenix.artist.model.Biography;
import com.vallenix.artist.model.Lyrics;
import com.vallenix.artist.model.Photo;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.vallenix.artist.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import fm.elissa.R;
import stubs.server.StubServers;

@RunWith(AppTestRunner.class)
public class DataManagerTest {

    private final Artist artist = Artist.getInstance("en");

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        YalaApplication.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    private static List<String> names(Object list) {
        List<String> names = new ArrayList<String>();
        for (Object item : (ArrayList<?>) list) {
            names.add(item instanceof Album ? ((Album) item).getAlbumName() : ((Track) item).getTrackName());
        }
        return names;
    }

    @Test
    public void albumsComeInTheOrderAskedAndMarkTheAdapterAnswered() throws Exception {
        HomeAlbumsAdapter adapter = new HomeAlbumsAdapter(RuntimeEnvironment.getApplication(), false);
        Host.Answer newest = new Host.Answer();
        DataManager.getInstance().getArtistAlbums(artist, newest, adapter, 0, 1, "new");
        assertEquals(List.of("Live in Byblos", "Cedar Songs", "Beirut Nights"), names(newest.await()));

        Host.Answer popular = new Host.Answer();
        DataManager.getInstance().getArtistAlbums(artist, popular, adapter, 0, 1, "popular");
        assertEquals(List.of("Cedar Songs", "Beirut Nights", "Live in Byblos"), names(popular.await()));
        Album cedar = (Album) ((ArrayList<?>) popular.data).get(0);
        assertEquals(3, cedar.getTracksCount());
        assertEquals(2013, cedar.getYear());

        // The page asked for: the second page of three albums is empty.
        Host.Answer secondPage = new Host.Answer();
        DataManager.getInstance().getArtistAlbums(artist, secondPage, adapter, 0, 2, "new");
        assertTrue(((ArrayList<?>) secondPage.await()).isEmpty());

        // An artist without albums: an empty list, and the loader row says so.
        HomeAlbumsAdapter empty = new HomeAlbumsAdapter(RuntimeEnvironment.getApplication(), false);
        empty.addHeader();
        Artist other = new Artist();
        other.setArtistId("0000");
        Host.Answer none = new Host.Answer();
        DataManager.getInstance().getArtistAlbums(other, none, empty, 0, 1, "new");
        assertTrue(((ArrayList<?>) none.await()).isEmpty());
        TextView loader = (TextView) empty.getView(1, null, null).findViewById(R.id.loading_textview);
        assertEquals("No result", loader.getText().toString());
    }

    @Test
    public void tracksCarryTheirAlbumArtworkAndLyricsFlags() throws Exception {
        Host.Answer answer = new Host.Answer();
        DataManager.getInstance().getAllTracksByArtist(artist, answer, "popular");
        ArrayList<?> tracks = (ArrayList<?>) answer.await();
        assertEquals(List.of("Cedar", "Ya Leil", "Zahra", "Habibi", "Morning Light", "Ya Leil (Live)", "Sea Road", "Ahlan"), names(tracks));
        Track cedar = (Track) tracks.get(0);
        assertEquals("1004", cedar.getTrackId());
        assertEquals("Cedar Songs", cedar.getAlbumName());
        assertEquals(201, cedar.getDuration());
        assertEquals("http://assets.musicapp.example/albums/102.medium.jpg", cedar.getMediumAlbumPhoto());
        assertTrue(cedar.isLyricsAr() && cedar.isLyricsEn() && !cedar.isLyricsFr());
        assertEquals("http://api.example/streams/1004/audio.mp3?mobile=1&yala_credentials=", cedar.getStreamUrl("", 1));
    }

    @Test
    public void anAlbumComesWithItsTracks() throws Exception {
        Album asked = new Album();
        asked.setAlbumId("101");
        Host.Answer answer = new Host.Answer();
        DataManager.getInstance().getAlbumById(asked, answer);
        Album album = (Album) answer.await();
        assertEquals("101", album.getAlbumId());
        assertEquals(List.of("Ya Leil", "Habibi", "Sea Road"), names(album.getTracks()));
        assertEquals("Beirut Nights", album.getTracks().get(0).getAlbumName());
    }

    @Test
    public void videosPhotosAndBiography() throws Exception {
        Host.Answer videos = new Host.Answer();
        DataManager.getInstance().getArtistVideosById(artist.getArtistId(), videos, "new");
        assertEquals(List.of("Cedar (Clip)", "Ya Leil (Clip)"), names(videos.await()));
        assertTrue(((ArrayList<?>) videos.data).get(0) instanceof Video);

        // No videos: one video without id, which the music screen reads as "none".
        Host.Answer none = new Host.Answer();
        DataManager.getInstance().getArtistVideosById("0000", none, "new");
        ArrayList<?> empty = (ArrayList<?>) none.await();
        assertEquals(1, empty.size());
        assertNull(((Video) empty.get(0)).getId());

        Host.Answer photos = new Host.Answer();
        DataManager.getInstance().getArtistPhotosById(artist.getId(), photos);
        ArrayList<?> list = (ArrayList<?>) photos.await();
        assertEquals(3, list.size());
        assertEquals("http://assets.musicapp.example/photos/3001.large.jpg", ((Photo) list.get(0)).getLargeUrl());

        Host.Answer biography = new Host.Answer();
        DataManager.getInstance().getArtistBiographyById(artist.getArtistId(), biography);
        assertTrue(((Biography) biography.await()).getBiography().startsWith("Rana was born in *Beirut*."));
    }

    @Test
    public void lyricsInTheLanguageAskedOrNone() throws Exception {
        Track yaLeil = new Track();
        yaLeil.setTrackId("1001");
        Host.Answer french = new Host.Answer();
        DataManager.getInstance().getTrackLyrics(yaLeil, french, "fr");
        Lyrics lyrics = (Lyrics) french.await();
        assertTrue(lyrics.getLyrics().startsWith("*Ô nuit*"));
        assertEquals("fr", lyrics.getLanguage());
        assertEquals(yaLeil, lyrics.getTrack());

        Track habibi = new Track();
        habibi.setTrackId("1002");
        Host.Answer english = new Host.Answer();
        DataManager.getInstance().getTrackLyrics(habibi, english, "en");
        assertEquals("", ((Lyrics) english.await()).getLyrics());

        Host.Answer noTrack = new Host.Answer();
        DataManager.getInstance().getTrackLyrics(null, noTrack, "ar");
        assertEquals("", ((Lyrics) noTrack.await()).getLyrics());
    }

    @Test
    public void searchFindsTracksAndVideosWithTheirAlbumsOrNothing() throws Exception {
        Host.Answer answer = new Host.Answer();
        DataManager.getInstance().search("ya%20leil", 0, false, answer);
        ArrayList<?> hits = (ArrayList<?>) answer.await();
        assertEquals(List.of("Ya Leil", "Ya Leil (Live)", "Ya Leil (Clip)"), names(hits));
        Track clip = (Track) hits.get(2);
        assertTrue(clip.isVideo() && !clip.isAudio());
        assertEquals("Beirut Nights", ((Track) hits.get(0)).getAlbum().getAlbumName());
        assertEquals(3, ((Track) hits.get(0)).getAlbum().getTracksCount());

        Host.Answer nothing = new Host.Answer();
        DataManager.getInstance().search("zz", 0, false, nothing);
        nothing.await();
        assertNull(nothing.data);
        assertEquals(1, nothing.answers);
    }

    @Test
    public void smartRadioGivesTracksOfTheArtist() throws Exception {
        Host.Answer answer = new Host.Answer();
        DataManager.getInstance().getSmartRadio(artist, answer);
        assertEquals(8, ((ArrayList<?>) answer.await()).size());

        Artist other = new Artist();
        other.setArtistId("0000");
        Host.Answer none = new Host.Answer();
        DataManager.getInstance().getSmartRadio(other, none);
        none.await();
        assertEquals(Integer.valueOf(Constants.UNKNOWN_ERROR), none.error);
    }

    @Test
    public void aServerThatRefusesOrCannotBeReachedGivesTheErrorCode() throws Exception {
        Album unknown = new Album();
        unknown.setAlbumId("999");
        Host.Answer refused = new Host.Answer();
        DataManager.getInstance().getAlbumById(unknown, refused);
        refused.await();
        assertEquals(Integer.valueOf(Constants.DATA_PARSING_ERROR), refused.error);

        StubServers.setUnreachable(true);
        Host.Answer unreachable = new Host.Answer();
        DataManager.getInstance().getAllTracksByArtist(artist, unreachable, "new");
        unreachable.await();
        assertEquals(Integer.valueOf(Constants.CONNECTION_ERROR), unreachable.error);
        assertEquals(1, unreachable.answers);
    }
}
