/*
 * Tests choosing a server. Discovery is pointed at the loopback address, and a running test server
 * is told to answer it, so the list shows a manual-entry row first and the found server second.
 * The chosen server is read back from the app state. Credentials are entered in a parameter form
 * whose result is handed back to the selection screen, and an unreachable server is typed in by
 * hand. open keeps the activity controller so the After method can pause and stop the screen.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.bravara.dvblink_common.ServerSettings;
import com.bravara.tvserver.TvServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerSelectionActivityTest extends AppTest {
	private ActivityController<ServerSelectionActivity> controller;

	private ServerSelectionActivity open() {
		// Only a running server can answer discovery. The manual-entry test clears server first,
		// so nothing answers.
		if (server != null)
			server.management.answerDiscovery();
		setPreference("discovery_address", "127.0.0.1");
		controller = Robolectric.buildActivity(ServerSelectionActivity.class).setup();
		return controller.get();
	}

	@After
	public void stopDiscovery() {
		// Relies on open having set the controller. Pausing and stopping the screen ends the
		// discovery it started.
		controller.pause().stop();
	}

	/** Picks the first server found by discovery and waits for the credentials form it asks for. */
	private ParamContainerActivity chooseFound(ServerSelectionActivity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.server_list);
		// The list has two rows: the manual-entry row and the one server found.
		waitFor(() -> list.getAdapter().getCount() == 2);
		tap(list, 1);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return follow(screen);
	}

	private static void signIn(ServerSelectionActivity screen, ParamContainerActivity form, String user, String password) {
		ListView rows = (ListView) form.findViewById(R.id.param_list);
		// Form rows 0 and 1 take the user name and password, and row 2 confirms.
		tap(rows, 0);
		type(user);
		tap(rows, 1);
		type(password);
		tap(rows, 2);
		returnResult(form, screen);
	}

	@Test
	public void aServerFoundOnLoopbackIsChosen() throws Exception {
		// A server without credentials is chosen with one tap and no form.
		server = TvServer.start("", "");
		ServerSelectionActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.server_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		tap(list, 1);
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		ServerSettings chosen = screen.appState.getServerSettings();
		assertEquals("Loopback TV Server", chosen.serverName);
		// The saved address and streaming port are those of the test server.
		assertEquals("127.0.0.1:" + server.port(), chosen.serverAddress + ":" + chosen.baseStreamingPort);
	}

	@Test
	public void aServerNeedingCredentialsGetsThem() throws Exception {
		server = TvServer.start("user", "secret");
		ServerSelectionActivity screen = open();
		signIn(screen, chooseFound(screen), "user", "secret");
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		ServerSettings chosen = screen.appState.getServerSettings();
		assertEquals("user:secret@" + server.port(), chosen.userName + ":" + chosen.password + "@" + chosen.baseStreamingPort);
	}

	@Test
	public void aWrongPasswordAsksAgainAndCancellingKeepsThePreviousServer() throws Exception {
		// The port of a first server, stopped at once, is what the app state must still hold after
		// the new choice is cancelled.
		int previous = startServer().port();
		server.stop();
		server = TvServer.start("user", "secret");
		ServerSelectionActivity screen = open();
		signIn(screen, chooseFound(screen), "user", "wrong");
		// A wrong password shows the incorrect-login toast and starts the credentials form again.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(screen.settings.translate(ResourceKeys.IncorrectLoginInfoMsg), ShadowToast.getTextOfLatestToast());
		ParamContainerActivity again = follow(screen);
		// Cancelling the second form is delivered to the selection screen as a canceled result.
		shadowOf(screen).receiveResult(again.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals(previous, screen.appState.getServerSettings().baseStreamingPort);
	}

	@Test
	public void aServerThatDoesNotAnswerIsOfferedAndRefused() throws Exception {
		server = TvServer.start("user", "secret");
		// The port of a server that has been started and stopped gives an address where nothing
		// answers.
		int silent = server.port();
		server.stop();
		server = null;
		ServerSelectionActivity screen = open();
		// Row 0 is manual entry, where the address and port are typed.
		tap((ListView) screen.findViewById(R.id.server_list), 0);
		ServerManualParamsActivity manual = follow(screen);
		manual.findViewById(R.id.server_address).performClick();
		type("127.0.0.1");
		manual.findViewById(R.id.server_port).performClick();
		type(String.valueOf(silent));
		manual.findViewById(R.id.confirm_server).performClick();
		returnResult(manual, screen);
		// The wait passes over the progress dialog shown while the server is checked and stops at
		// the error dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.settings.translate(ResourceKeys.ServerCheckError), shadowOf(ask).getMessage().toString());
		// Refusing the offered server leaves the stored server address empty.
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", screen.appState.getServerSettings().serverAddress);
	}
}
