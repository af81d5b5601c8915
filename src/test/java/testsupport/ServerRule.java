package testsupport;

import com.hv.galsarel.stubserver.ApiServer;

import org.junit.rules.ExternalResource;

import api.RadioApi;

/** Starts the stand-in API server for a test and points the app at it. */
public class ServerRule extends ExternalResource {

    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = ApiServer.start(0);
        System.setProperty(RadioApi.API_ROOT_PROPERTY, server.root());
    }

    @Override
    protected void after() {
        System.clearProperty(RadioApi.API_ROOT_PROPERTY);
        server.stop();
    }
}
