package com.vallenix.artist.managers;

import static org.junit.Assert.assertEquals;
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

@RunWith(AppTestRunner.class)
public class StatsManagerTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        YalaApplication.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPlayedDurationReachesTheServer() throws Exception {
        Track track = new Track();
        track.setTrackId("1006");
        Host.Answer answer = new Host.Answer();
        StatsManager.getInstance().sendTrackDuration(track, 123, "creds-stats", answer);
        assertEquals("duration_sent", answer.await());
        assertTrue(StubServers.requests().contains(
                "POST api.example /streams/1006/stats.xml?duration=123&yala_credentials=creds-stats&mode=stream"));

        Track unknown = new Track();
        unknown.setTrackId("0");
        Host.Answer refused = new Host.Answer();
        StatsManager.getInstance().sendTrackDuration(unknown, 10, "creds-stats", refused);
        refused.await();
        assertEquals(Integer.valueOf(5), refused.error);
    }
}
