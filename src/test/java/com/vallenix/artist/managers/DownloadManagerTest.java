package com.vallenix.artist.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallenix.artist.Host;
import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.model.Track;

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
        Host.waitFor(() -> BillingManager.getInstance_2().getCurrentFacet() != null);
        int requestsBefore = StubServers.requests().size();
        Track track = new Track();
        track.setTrackId("1004");
        track.setAudio(true);

        DownloadManager.getInstance().addTrackToDownloadingList(track);
        Host.run(300);

        assertTrue(DownloadManager.getInstance().getDownloadQueue().isEmpty());
        assertTrue(DownloadManager.getInstance().getWaitingDownloadsQueue().isEmpty());
        assertFalse(DBManager.getInstance().isTrackDownloading(track));
        assertEquals(requestsBefore, StubServers.requests().size());
    }
}
