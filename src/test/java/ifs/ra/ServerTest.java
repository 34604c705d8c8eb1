package ifs.ra;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

/**
 * Base of the test classes that run against the stand-in server: starts it before each test
 * (TestSupport.startServer, which also resets the app's state) and stops it after. Set-up of a
 * class's own runs after this one's; its tear-down before the server stops.
 */
public abstract class ServerTest {

    protected StubServer server;
    private Set<Thread> threadsBefore;

    @Before
    public final void startServer() throws IOException {
        threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
        server = TestSupport.startServer();
    }

    @After
    public final void stopServer() throws InterruptedException {
        // The test's server calls still on their way end here, against its own server: a reply
        // coming later would reach the next test's app, in the middle of its start.
        for (Thread call : Thread.getAllStackTraces().keySet())
            if (!threadsBefore.contains(call) && Arrays.stream(call.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("ifs.ra.sync.SyncHandler")))
                call.join(20000);
        server.stop();
    }
}
