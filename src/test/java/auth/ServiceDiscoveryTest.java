/*
 * Checks that the sign-in code's configuration sources read a service configuration from a
 * SignInServer started fresh for each test. Each test builds a ServiceConfigSource, runs its
 * suspending load to completion on the test thread, and compares the endpoints it reports with the
 * server's base URL. One test points discovery at a path with no document and expects the HTTP
 * status to come back as an error. The server is started before and stopped after every test, so
 * no test sees another's state.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.auth.request.HttpStatusAuthError;
import app.logging.TelemetryTracerContainer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import r10.one.auth.AuthSettings;
import r10.one.auth.CatConfiguration;
import r10.one.auth.ServiceConfigSource;
import r10.one.auth.ServiceConfiguration;
import r10.one.auth.internal.ServiceConfigurationDocumentModel;
import server.signin.SignInServer;
import telemetry.DefaultOpenTelemetry;

/**
 * The first step of a member login: the app's sign-in code reads the sign-in service's
 * configuration (through the shared ktor client of AuthSettings) from the local stand-in.
 */
@RunWith(ManifestProvidersRunner.class)
public class ServiceDiscoveryTest {

    private SignInServer service;
    private final TelemetryTracerContainer tracing = new TelemetryTracerContainer(DefaultOpenTelemetry.INSTANCE, false);

    @Before
    public void start() throws Exception {
        // The argument 0 is passed as is; every test reads the address back from service.baseUrl()
        // instead of building it.
        service = SignInServer.start(0);
    }

    @After
    public void stop() {
        service.stop();
    }

    private static ServiceConfiguration load(ServiceConfigSource source) throws InterruptedException {
        // runBlocking turns the suspending load into a plain call: the lambda hands the
        // coroutine's continuation to source.load, and the thread waits until the configuration or
        // the thrown error comes back.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> source.load(cont));
    }

    @Test
    public void openIdDiscoveryGivesTheServiceEndpoints() throws Exception {
        String base = service.baseUrl();
        ServiceConfiguration config = load(new ServiceConfigSource.OpenID(base, AuthSettings.clientLazy.getValue(), tracing));

        // OpenID discovery must give a ServiceConfigurationDocumentModel, because the artifact
        // endpoint checked last is read through that type's extra configuration.
        assertTrue(config instanceof ServiceConfigurationDocumentModel);
        assertEquals(base + "/authorize", config.getAuthorizationEndpoint());
        assertEquals(base + "/token", config.getTokenEndpoint());
        assertEquals(base + "/revoke", config.revokeEndpoint());
        assertEquals(base + "/artifacts",
                ((ServiceConfigurationDocumentModel) config).getCatConfiguration().getArtifactEndpoint());
    }

    @Test
    public void serviceUrlSourceReadsTheServiceDiscovery() throws Exception {
        String base = service.baseUrl();
        // Unlike OpenID, WrappedFromUrl is given no client, and the test expects a
        // CatConfiguration whose baseUrl equals the server's base exactly.
        ServiceConfiguration config = load(new ServiceConfigSource.WrappedFromUrl(base, tracing));

        assertTrue(config instanceof CatConfiguration);
        assertEquals(base, config.baseUrl());
        assertEquals(base + "/token", config.getTokenEndpoint());
        assertEquals(base + "/revoke", config.revokeEndpoint());
    }

    @Test
    public void missingDocumentIsAnHttpStatusError() throws Exception {
        try {
            load(new ServiceConfigSource.OpenID(service.baseUrl() + "/nothing", AuthSettings.clientLazy.getValue(), tracing));
            // Reached only if the load returned normally; fail throws an AssertionError, which is
            // not an Exception, so the catch below does not swallow it.
            fail("a 404 document was read");
        } catch (Exception e) {
            // String.valueOf(e) as the message names the unexpected exception's type when this
            // check fails.
            assertTrue(String.valueOf(e), e instanceof HttpStatusAuthError);
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
    }
}
