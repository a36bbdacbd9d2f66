/*
 * Tests SupportManager against StubServers: reading the support form, sending a filled ticket, and
 * fetching the legal-notice and coming-soon pages with a cached copy. Each test first calls
 * Host.newProcess, then gives YalaApplication the Robolectric application context, and only then
 * takes the SupportManager singleton. Every manager call reports into a Host.Answer, which the
 * test reads with await before making the next call.
 */
package com.vallenix.artist.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.vallenix.artist.AppTestRunner;
import com.vallenix.artist.Host;
import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.model.utils.SupportField;
import com.vallenix.artist.utils.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** Job 15: the support form and ticket, legal notices and the coming-soon page. */
@RunWith(AppTestRunner.class)
public class SupportManagerTest {

    private SupportManager support;

    @Before
    public void setUp() throws Exception {
        // The context is handed to YalaApplication before SupportManager.getInstance, so the
        // manager is only obtained once the application has a context.
        Host.newProcess();
        YalaApplication.getInstance().setContext(RuntimeEnvironment.getApplication());
        support = SupportManager.getInstance();
    }

    @Test
    public void theFormIsReadAndATicketCarriesItsValues() throws Exception {
        Host.Answer form = new Host.Answer();
        support.getSupport(form);
        @SuppressWarnings("unchecked")
        ArrayList<SupportField> fields = (ArrayList<SupportField>) form.await();
        List<String> names = new ArrayList<String>();
        for (SupportField field : fields) {
            names.add(field.getName() + ":" + field.getType());
        }
        // The fields come back as name:type pairs in form order. The setValue calls below rely on
        // that order: index 0 is the subject, 1 the description, 2 the e-mail and 3 the device.
        assertEquals(List.of("subject:System", "description:System", "email:TextCustom", "device:TextCustom"), names);

        fields.get(0).setValue("No sound");
        // The description holds <, > and &, which the ticket must carry escaped as &lt;, &gt; and
        // &amp; (checked further down).
        fields.get(1).setValue("Tracks stop after <1> second & more");
        fields.get(2).setValue("fan@mail.example");
        fields.get(3).setValue("phone");
        // The operator name has a space and an ampersand. In the ticket's Carrier entry the space
        // becomes an underscore and the ampersand is escaped, as the last assertion checks.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("Zain & Co");
        Host.Answer sent = new Host.Answer();
        support.sendRequestToZendesk(fields, sent);
        assertEquals(Constants.OK, sent.await());
        // The ticket this test sent is the last one StubServers recorded.
        String ticket = StubServers.tickets().get(StubServers.tickets().size() - 1);
        assertTrue(ticket, ticket.contains("<subject>No sound</subject>"));
        assertTrue(ticket, ticket.contains("<description>Tracks stop after &lt;1&gt; second &amp; more</description>"));
        // The e-mail goes in as a custom ticket field with id 21, and its value follows on the
        // next line.
        assertTrue(ticket, ticket.contains("<ticket-field-id>21</ticket-field-id>\n<value>fan@mail.example</value>"));
        assertTrue(ticket, ticket.contains("OS:Android") && ticket.contains("Language:en") && ticket.contains("Carrier:Zain_&amp;_Co"));
    }

    @Test
    public void legalNoticesAndComingSoonAreCachedForTheNextCall() throws Exception {
        Host.Answer legal = new Host.Answer();
        support.getLegalNotices(legal);
        String path = (String) legal.await();
        // The page is saved in the app's cache directory under a name that carries the language,
        // here en.
        assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "legalnotices_en.html").getPath(), path);
        assertTrue(Files.readString(new File(path).toPath()).contains("Legal notices"));

        Host.Answer soon = new Host.Answer();
        support.getCommingSoon(soon);
        assertTrue(Files.readString(new File((String) soon.await()).toPath()).contains("Coming soon"));

        // The server is down: the copy kept is served, then the refresh fails.
        StubServers.setUnreachable(true);
        Host.Answer cached = new Host.Answer();
        support.getLegalNotices(cached);
        assertEquals(path, cached.await());
        // The cached path is the first answer. The failed refresh is a second answer on the same
        // Host.Answer, so the test waits until answers reaches 2 before it reads the error.
        Host.waitFor(() -> cached.answers == 2);
        assertEquals(Integer.valueOf(Constants.CONNECTION_ERROR), cached.error);
    }
}
