/*
 * Checks the Java API client against a local test server started before each test and stopped
 * after it. The tests cover typed services with their details, a refused token, maintenance, an
 * unreachable address and an API error message.
 */
package net.ralnoren.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import net.ralnoren.api.common.exceptions.NitrapiAccessTokenInvalidException;
import net.ralnoren.api.common.exceptions.NitrapiErrorException;
import net.ralnoren.api.common.exceptions.NitrapiHttpException;
import net.ralnoren.api.common.exceptions.NitrapiMaintenanceException;
import net.ralnoren.api.services.Service;
import net.ralnoren.api.services.cloudservers.CloudServer;
import net.ralnoren.api.services.gameservers.Gameserver;
import net.ralnoren.api.services.voiceservers.Voiceserver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.ApiServer;
import standin.StandIn;

public class NitrapiTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void servicesComeBackAsTheirSubclassesWithDetails() throws Exception {
        Nitrapi nitrapi = new Nitrapi(StandIn.TOKEN);
        Service[] services = nitrapi.getServices();

        // The list holds nine services, and the checked indexes come back as the game server,
        // cloud server and voice server subclasses.
        assertEquals(9, services.length);
        assertTrue(services[0] instanceof Gameserver);
        assertTrue(services[2] instanceof CloudServer);
        assertTrue(services[3] instanceof Voiceserver);
        assertEquals("203.0.113.10:10000", services[0].getDetails().getAddress());
        assertEquals(Gameserver.Status.STARTED, ((Gameserver) services[0]).getGameserverStatus());

        // getService returns the same subclass for a single id as the list does.
        Service one = nitrapi.getService(1003);
        assertTrue(one instanceof CloudServer);
        assertEquals(Service.Status.ACTIVE, one.getStatus());
        assertEquals("testuser", nitrapi.getCustomer().getUsername());
    }

    @Test(expected = NitrapiAccessTokenInvalidException.class)
    public void aWrongTokenIsRefused() throws Exception {
        new Nitrapi("wrong-token").getServices();
    }

    @Test(expected = NitrapiMaintenanceException.class)
    public void maintenanceIsReported() throws Exception {
        server.setMaintenance(true);
        // During maintenance, ping fails with the maintenance exception, whatever the token.
        new Nitrapi("no-access-token").ping();
    }

    @Test(expected = NitrapiHttpException.class)
    public void anUnreachableAddressIsAnHttpError() throws Exception {
        int port;
        // Port 0 makes the system pick a free port; closing the socket right away leaves that port
        // with nothing listening, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The system property applies to the whole JVM, and so to later clients too.
        System.setProperty("nitrapi.url", "http://127.0.0.1:" + port + "/");
        new Nitrapi(StandIn.TOKEN).getCustomer();
    }

    @Test
    public void anApiErrorCarriesItsMessage() throws Exception {
        try {
            new Nitrapi(StandIn.TOKEN).getService(4242);
        } catch (NitrapiErrorException e) {
            assertEquals("Service 4242 not found.", e.getMessage());
            return;
        }
        // Getting here means getService threw nothing, so the test fails.
        throw new AssertionError("no error");
    }
}
