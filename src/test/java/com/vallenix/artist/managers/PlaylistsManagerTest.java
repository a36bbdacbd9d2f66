/*
 * Tests PlaylistsManager's playlist editing on the server and its local downloads list. Each call
 * answers through a Host.Answer: edits answer an UpdateObject whose message is an OK code from
 * Constants, or KO when refused, and whose updated object is the playlist. Each test instance uses
 * its own random CREDS, so one test's playlists never show in another's list; open reloads a
 * playlist's tracks to check what the server holds. The last test shows that offline listing
 * answers from local data and sends no request.
 */
package com.vallenix.artist.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.vallenix.artist.Host;
import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.PlayList;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.utils.UpdateObject;
import com.vallenix.artist.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.vallenix.artist.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** Job 13: playlists, kept by the stand-in under the user's credentials. */
@RunWith(AppTestRunner.class)
public class PlaylistsManagerTest {

    // The stand-in keeps its playlists for the whole run: each test is its own user.
    private final String CREDS = "creds-" + UUID.randomUUID();

    /**
     * The manager singleton, fetched in setUp after the application context is set.
     */
    private PlaylistsManager playlists;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        YalaApplication.getInstance().setContext(RuntimeEnvironment.getApplication());
        playlists = PlaylistsManager.getInstance();
    }

    private static Track track(String id) {
        Track track = new Track();
        track.setTrackId(id);
        return track;
    }

    /**
     * Reloads the tracks of the playlist passed in; the later checks read playlist.getTracks() on
     * that same object, so they rely on the load filling it.
     */
    private PlayList open(PlayList playlist) throws Exception {
        Host.Answer answer = new Host.Answer();
        playlists.getPlayListTracks(playlist, CREDS, answer);
        return (PlayList) answer.await();
    }

    /**
     * Track ids in the order the playlist holds them.
     */
    private static List<String> ids(PlayList playlist) {
        List<String> ids = new ArrayList<String>();
        for (Track track : playlist.getTracks()) {
            ids.add(track.getTrackId());
        }
        return ids;
    }

    @Test
    public void aPlaylistIsCreatedFilledOrderedRenamedAndDeleted() throws Exception {
        Host.Answer created = new Host.Answer();
        playlists.createPlayList("Road trip", CREDS, created);
        UpdateObject update = (UpdateObject) created.await();
        assertEquals(Constants.OK_CREATION_PLAYLIST, update.getUpdateMessage());
        // The created playlist comes back inside the update, and each later call needs it.
        PlayList playlist = (PlayList) update.getUpdatedObject();

        Host.Answer added = new Host.Answer();
        // Three tracks go in one call, then one more on its own.
        playlists.addTracksToPlayList(new ArrayList<Track>(List.of(track("1001"), track("1004"), track("1006"))), playlist, CREDS, added);
        assertEquals(Constants.OK_ADD_TRACKS_TO_PLAYLIST, ((UpdateObject) added.await()).getUpdateMessage());
        Host.Answer one = new Host.Answer();
        playlists.addTrackToPlayList(track("1008"), playlist, CREDS, one);
        assertEquals(Constants.OK_ADD_TRACK_TO_PLAYLIST, ((UpdateObject) one.await()).getUpdateMessage());
        // The tracks added together go as a set, in no given order.
        assertEquals(Set.of("1001", "1004", "1006", "1008"), new HashSet<String>(ids(open(playlist))));
        // The single addition sits last, at index 3, even though the batch before it has no set
        // order.
        assertEquals("1008", playlist.getTracks().get(3).getTrackId());
        assertEquals("Ahlan", playlist.getTracks().get(3).getTrackName());
        // Its lyrics flags come from the feed: Ahlan has none, Ya Leil has Arabic.
        assertFalse(playlist.getTracks().get(3).isLyricsAr() || playlist.getTracks().get(3).isLyricsEn());
        assertTrue(playlist.getTracks().stream().anyMatch(t -> t.getTrackId().equals("1001") && t.isLyricsAr()));

        Host.Answer removed = new Host.Answer();
        playlists.removeTrackFromPlayList(track("1004"), playlist, CREDS, removed);
        // A removal answers the removed Track, not an UpdateObject.
        assertEquals("1004", ((Track) removed.await()).getTrackId());

        List<String> reversed = ids(open(playlist));
        assertEquals(3, reversed.size());
        Collections.reverse(reversed);
        // Both the expected ids and the playlist's own tracks are reversed: ordrePlayListTracks
        // sends the playlist's current order, so [1001, 1006, 1008] goes out as [1008, 1006,
        // 1001], and a reload must give exactly that.
        Collections.reverse(playlist.getTracks());
        Host.Answer ordered = new Host.Answer();
        playlists.ordrePlayListTracks(playlist, CREDS, ordered);
        assertEquals(Constants.OK_PLAYLIST_ORDRED, ((UpdateObject) ordered.await()).getUpdateMessage());
        assertEquals(reversed, ids(open(playlist)));

        Host.Answer renamed = new Host.Answer();
        playlists.renamePlaylist(playlist, CREDS, "Summer & road", renamed);
        assertEquals(Constants.OK_RENAME_PLAYLIST, ((UpdateObject) renamed.await()).getUpdateMessage());
        Host.Answer list = new Host.Answer();
        playlists.getPlayLists(CREDS, list, true);
        ArrayList<?> mine = (ArrayList<?>) list.await();
        assertEquals(1, mine.size());
        // The "&" in the new name comes back unchanged in the list.
        assertEquals("Summer & road", ((PlayList) mine.get(0)).getPlayListName());
        // The count shows three tracks after the removal.
        assertEquals(3, ((PlayList) mine.get(0)).getTracksCount());

        Host.Answer deleted = new Host.Answer();
        playlists.deletePlayList(playlist, CREDS, deleted);
        assertEquals(Constants.OK_DELETE_PLAYLIST, ((UpdateObject) deleted.await()).getUpdateMessage());
        Host.Answer empty = new Host.Answer();
        playlists.getPlayLists(CREDS, empty, true);
        // After deletion the user's list is empty.
        assertTrue(((ArrayList<?>) empty.await()).isEmpty());
    }

    @Test
    public void playlistsFromAnAlbumOrTracksAndTheDownloadsList() throws Exception {
        Album album = new Album();
        album.setAlbumId("102");
        Host.Answer fromAlbum = new Host.Answer();
        playlists.createPlayListByAlbum(album, CREDS, fromAlbum);
        // A playlist made from album 102 answers its own OK code.
        assertEquals(Constants.OK_CREATION_PLAYLIST_FROM_ALBUM, ((UpdateObject) fromAlbum.await()).getUpdateMessage());

        Host.Answer fromTracks = new Host.Answer();
        playlists.createPlayListByTracks("Best of", new ArrayList<Track>(List.of(track("1001"), track("1007"))), CREDS, fromTracks);
        PlayList bestOf = (PlayList) ((UpdateObject) fromTracks.await()).getUpdatedObject();
        // Tracks given at creation go as a set, like a batch addition.
        assertEquals(Set.of("1001", "1007"), new HashSet<String>(ids(open(bestOf))));

        Host.Answer list = new Host.Answer();
        playlists.getPlayLists(CREDS, list, true);
        ArrayList<?> mine = (ArrayList<?>) list.await();
        // The album's playlist is listed first, as "Cedar Songs" with 3 tracks.
        assertEquals("Cedar Songs", ((PlayList) mine.get(0)).getPlayListName());
        assertEquals(3, ((PlayList) mine.get(0)).getTracksCount());

        // Another user sees none of them.
        Host.Answer others = new Host.Answer();
        playlists.getPlayLists("someone-else", others, true);
        // Other credentials see an empty list, not these playlists.
        assertTrue(((ArrayList<?>) others.await()).isEmpty());

        Host.Answer downloads = new Host.Answer();
        playlists.getDownloadingTracks(downloads);
        PlayList downloading = (PlayList) downloads.await();
        // The downloads list has id "0" and starts empty.
        assertEquals("0", downloading.getPlayListId());
        assertEquals(0, downloading.getTracksCount());

        // A track being downloaded, and one downloaded for another playlist only, are listed by name.
        Track qalbi = track("1009");
        qalbi.setTrackName("Qalb'i");
        // Both names carry an apostrophe, and they must come back unchanged from local storage.
        DBManager.getInstance().addTrackToDownloadingList(qalbi, false);
        Track cedar = track("1010");
        cedar.setTrackName("Cedar's Song");
        PlayList road = new PlayList();
        road.setPlayListId("77");
        DBManager.getInstance().addTrackToDownloadedTracksList(cedar, road, false);
        // The removal acts on the downloads playlist object, yet the track must still be listed
        // below.
        DBManager.getInstance().removeTrackFromPlaylist(downloading, cedar);
        Host.Answer again = new Host.Answer();
        playlists.getDownloadingTracks(again);
        Set<String> names = new HashSet<String>();
        for (Track each : ((PlayList) again.await()).getTracks()) {
            names.add(each.getTrackName());
        }
        assertEquals(Set.of("Qalb'i", "Cedar's Song"), names);
    }

    @Test
    public void aRefusedEditComesBackAsKo() throws Exception {
        PlayList missing = new PlayList();
        missing.setPlayListId("9999");
        Host.Answer renamed = new Host.Answer();
        playlists.renamePlaylist(missing, CREDS, "x", renamed);
        assertEquals(Constants.KO, ((UpdateObject) renamed.await()).getUpdateMessage());
    }

    @Test
    public void offlineOnlyPlaylistsWithDownloadsAreListedAndTheServerIsNotAsked() throws Exception {
        Host.Answer created = new Host.Answer();
        playlists.createPlayList("Offline mix", CREDS, created);
        created.await();

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        int requests = StubServers.requests().size();
        Host.Answer offline = new Host.Answer();
        playlists.getPlayLists(CREDS, offline, true);
        assertTrue(((ArrayList<?>) offline.await()).isEmpty());
        // Offline, no playlist without downloads is listed, and the request count is unchanged, so
        // the server was not asked.
        assertEquals(requests, StubServers.requests().size());
    }
}
