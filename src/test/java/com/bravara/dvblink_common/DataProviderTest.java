/*
 * Drives DataProvider against one local TvServer shared by the class, which accepts user "user"
 * with password "secret". Each test checks which StatusCode a request leaves in the CommandResult
 * passed to the client.
 */
package com.bravara.dvblink_common;

import static org.junit.Assert.assertEquals;

import com.bravara.tvserver.TvServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataProviderTest {
	private static TvServer server;
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh result.
	 */
	private final CommandResult result = new CommandResult();

	@BeforeClass
	public static void startServer() throws Exception {
		server = TvServer.start("user", "secret");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A DataProvider built from ServerSettings as the app builds it, answering on this thread. */
	private DataProvider client(int port, String password) throws Exception {
		ServerSettings settings = new ServerSettings();
		settings.serverAddress = "127.0.0.1";
		settings.baseStreamingPort = port;
		settings.userName = "user";
		settings.password = password;
		DataProvider dp = new DataProvider(settings, result);
		dp.setAsync(true);
		return dp;
	}

	/**
	 * The timeout fails the test instead of letting a hung request block the run.
	 */
	@Test(timeout = 20000)
	public void wrongPasswordIsUnauthorisedAndLaterRequestsStillReachTheServer() throws Exception {
		DataProvider dp = client(server.port(), "wrong");
		for (int i = 0; i < 3; i++) {
			// Clearing status each round makes each assertion check that round's reply, showing a
			// rejected login does not stop later requests.
			result.status = null;
			dp.getServerInfo(new PlaceholderServerInfo());
			assertEquals(StatusCode.STATUS_UNAUTHORISED, result.status);
		}
	}

	@Test
	public void serverStatusCodeReachesOnStatus() throws Exception {
		client(server.port(), "secret").executeCommand(new XmlCommand(DataProvider.SERVICE_UUID, "no_such_command", ""));
		assertEquals(StatusCode.STATUS_NOT_IMPLEMENTED, result.status);
	}

	@Test
	public void unreachablePortGivesConnectionError() throws Exception {
		// Stopping the server at once yields a port it no longer serves.
		TvServer gone = TvServer.start("user", "secret");
		gone.stop();
		client(gone.port(), "secret").getServerInfo(new PlaceholderServerInfo());
		assertEquals(StatusCode.STATUS_CONNECTION_ERROR, result.status);
	}
}
