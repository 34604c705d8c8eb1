package ifs.ra;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;

import stubserver.StubServer;

/**
 * Base of the test classes that run against the stand-in server: starts it before each test
 * (TestSupport.startServer, which also resets the app's state) and stops it after. Set-up of a
 * class's own runs after this one's; its tear-down before the server stops.
 */
public abstract class ServerTest {

    protected StubServer server;
    private final boolean realSpinners;

    protected ServerTest() {
        this(false);
    }

    /** With realSpinners, the server of ReceptionSupport.startServer (spinners that select as Android does). */
    protected ServerTest(boolean realSpinners) {
        this.realSpinners = realSpinners;
    }

    @Before
    public final void startServer() throws IOException {
        server = realSpinners ? ReceptionSupport.startServer() : TestSupport.startServer();
    }

    @After
    public final void stopServer() {
        if (realSpinners) ReceptionSupport.stopServer(server);
        else server.stop();
    }
}
