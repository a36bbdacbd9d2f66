/*
 * Tests DownloadManager's queueing against BillingManager's quota. An unpaid user's track is
 * refused before any request goes out. A paid user, seeded with credentials and waited on until
 * the article has downloads left, gets one running download at a time, with later tracks in a
 * waiting queue in the order added. A track already queued is dropped by id, and a reordered
 * playlist requeues only its audio tracks. The failure callback is what moves the queue along,
 * since no stream here can finish.
 */
package com.vallenix.artist.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vallenix.artist.Host;
import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.model.PlayList;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.vallenix.artist.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** Job 16: downloads stay behind the billing quota. */
@RunWith(AppTestRunner.class)
public class DownloadManagerTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        YalaApplication.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theUnpaidUserCannotDownloadATrack() throws Exception {
        // Waits for the facet so the refusal follows from the loaded quota.
        Host.waitFor(() -> BillingManager.getInstance().getCurrentFacet() != null);
        // The request count before the attempt; it must be unchanged after the refusal.
        int requestsBefore = StubServers.requests().size();
        Track track = new Track();
        track.setTrackId("1004");
        track.setAudio(true);

        DownloadManager.getInstance().addTrackToDownloadingList(track);
        // Gives any queued work 300 ms to start before the queues are checked.
        Host.run(300);

        assertTrue(DownloadManager.getInstance().getDownloadQueue().isEmpty());
        assertTrue(DownloadManager.getInstance().getWaitingDownloadsQueue().isEmpty());
        assertFalse(DBManager.getInstance().isTrackDownloading(track));
        assertEquals(requestsBefore, StubServers.requests().size());
    }

    /**
     * A bare track with only its id set.
     */
    private static Track track(String id) {
        Track track = new Track();
        track.setTrackId(id);
        return track;
    }

    @Test
    public void aPaidUsersTracksAreQueuedOnceAndDownloadedOneAfterTheOther() throws Exception {
        // Paid mode and the "creds-dl" credentials are set before the quota is awaited; the
        // credentials reappear in the stream request below.
        StubServers.setPaid(true);
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("MyCredentials", "creds-dl").commit();
        Host.waitFor(() -> BillingManager.getInstance().getCurrentArticle().getRemainingDownloads() > 0);
        DownloadManager downloads = DownloadManager.getInstance();
        List<String> failed = new ArrayList<String>();

        Track first = track("1004");
        downloads.addTrackToDownloadingList(first);
        // Registered after the first track is added and only for it, so just that track's failure
        // is recorded.
        downloads.registerDownloadCallbackForTrack(null, first, new DownloadManager.DownloadThreadCallback() {
            public void onDownloadStart(PlayList playlist, Track track) {
            }

            public void onDownloadProgress(PlayList playlist, Track track, double progress) {
            }

            public void onDownloadFinished(PlayList playlist, Track track) {
            }

            public void onDownloadStopped(PlayList playlist, Track track) {
            }

            public void onDownloadFailure(PlayList playlist, Track track) {
                failed.add(track.getTrackId());
            }
        });
        // While the first downloads, more tracks join the same list and wait; the same track again does not.
        downloads.addTrackToDownloadingList(track("1006"));
        // new String makes a distinct object with the same value, so duplicates are caught by id
        // value and not by reference.
        downloads.addTrackToDownloadingList(track(new String("1004")));
        downloads.addTracksToDownloadingList(new ArrayList<Track>(List.of(track("1007"))));
        // Only the first track is running.
        assertEquals(1, downloads.getDownloadQueue().size());
        List<String> waiting = new ArrayList<String>();
        for (DownloadManager.DownloadThread thread : downloads.getWaitingDownloadsQueue()) {
            waiting.add(thread.getTrack().getTrackId());
        }
        // The waiting tracks keep the order they were added in: the single track first, then the
        // list.
        assertEquals(List.of("1006", "1007"), waiting);

        // The streams come chunked, with no length: each download ends as a failure and frees its
        // place for the next, which asks for its stream with the user's credentials.
        Host.waitFor(() -> failed.contains("1004") && downloads.getDownloadQueue().stream().noneMatch(t -> t.getTrack() == first));
        // The next download's stream request carries the credentials seeded above.
        Host.waitFor(() -> StubServers.requests().contains("GET api.example /streams/1006/audio.mp3?mobile=0&yala_credentials=creds-dl"));

        // A reordered playlist queues its audio tracks again, not its videos.
        PlayList mix = new PlayList();
        mix.setPlayListId("78");
        Video video = new Video();
        video.setTrackId("2001");
        // The Video goes into the Track list, so the check below keeps it out by type.
        mix.setTracks(new ArrayList<Track>(List.of(video, track("1001"))));
        downloads.playlistReordered(mix);
        assertTrue(downloads.getWaitingDownloadsQueue().stream().anyMatch(t -> t.getTrack().getTrackId().equals("1001")));
        assertTrue(downloads.getWaitingDownloadsQueue().stream().noneMatch(t -> t.getTrack() instanceof Video));
    }
}
