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
        unknown.setTrackId("0");
        Host.Answer refused = new Host.Answer();
        StatsManager.getInstance().sendTrackDuration(unknown, 10, "creds-stats", refused);
        refused.await();
        assertEquals(Integer.valueOf(5), refused.error);
    }
}
