/*
 * Tests StatsManager's reports. A track-duration report the server refuses must reach the error
 * callback. A download report for a sponsored user must carry advertising mode and the sponsor's
 * name. setUp starts each test from Host.newProcess and gives YalaApplication the application
 * context.
 */
package com.vallenix.artist.managers;

import static org.junit.Assert.assertEquals;

import com.vallenix.artist.Host;
import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.model.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.vallenix.artist.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

@RunWith(AppTestRunner.class)
public class StatsManagerTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        YalaApplication.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aDurationTheServerRefusesIsAnError() throws Exception {
        Track unknown = new Track();
        // Track id "0" is one the server refuses.
        unknown.setTrackId("0");
        Host.Answer refused = new Host.Answer();
        StatsManager.getInstance().sendTrackDuration(unknown, 10, "creds-stats", refused);
        refused.await();
        assertEquals(Integer.valueOf(5), refused.error);
    }

    @Test
    public void aSponsoredDownloadStatNamesItsSponsor() throws Exception {
        StubServers.setSponsor("Cedar Bank");
        // The download stat is sent only once BillingManager reports the sponsor.
        Host.waitFor(() -> BillingManager.getInstance().isSponsored());
        Track track = new Track();
        track.setTrackId("1004");
        StatsManager.getInstance().sendTrackDownloaded(track, "creds-stats");
        // The sponsor name is form-encoded, so "Cedar Bank" appears as "Cedar+Bank".
        Host.waitFor(() -> StubServers.requests()
                .contains("POST api.example /downloads/1004/stats.xml?yala_credentials=creds-stats&mode=advertising&sponsor=Cedar+Bank"));
    }
}
