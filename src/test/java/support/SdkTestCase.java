package support;

import com.obratix.android.ObraTix;

import org.junit.After;
import org.junit.Before;

import standin.SdkServer;

/**
 * A test of the game SDK: the SDK server stand-in started and the SDK initialized against it.
 */
public abstract class SdkTestCase {
    protected SdkServer server;
    protected ObraTix sdk;
    protected final Calls calls = new Calls();

    @Before
    public void startSdk() throws Exception {
        server = new SdkServer();
        sdk = Sdk.start(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
