package com.bravara.tvmosaic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.Schedules;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.XmlSerializer;
import com.bravara.tvserver.TvServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the TV server stand-in, points the app's server setting at it, and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set only by startServer, so it stays null in tests that never start one.
	 */
	protected TvServer server;

	protected TvServer startServer() throws Exception {
		server = TvServer.start("user", "secret");
		ServerSettings settings = new ServerSettings();
		settings.serverAddress = "127.0.0.1";
		settings.baseStreamingPort = server.port();
		settings.userName = "user";
		settings.password = "secret";
		// The app reads its server connection from this preference, as XML.
		setPreference("server_settings", XmlSerializer.toXml(settings));
		return server;
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	protected static void setPreference(String key, Object value) {
		// commit writes before returning, so an activity started next reads the value.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppPaths.PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit().putString(key, value.toString()).commit();
	}

	/** Launches the activity the given one started last, from its Intent, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) {
		// Each call takes the intent off the queue, so repeated calls follow successive launches.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		return (T) Robolectric.buildActivity(next.getComponent() == null ? null : classOf(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the app as a user does; returns the start screen it opens after its one-second wait. */
	protected static <T extends Activity> T startApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moves the paused main looper's clock on one second so the splash screen's timer fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return follow(splash);
	}

	/** The app started on the guide (its default start screen), once every channel's programmes have come. */
	protected GuideActivity startGuide() throws InterruptedException {
		GuideActivity guide = startApp();
		waitLoaded(guide);
		return guide;
	}

	protected void waitLoaded(GuideActivity guide) throws InterruptedException {
		// Loaded means one programme list per server channel and no guide request still pending.
		waitFor(() -> guide.getCurrentPrograms().size() == server.channels.getEntryCount()
				&& guide.pendingRequestState == GuideActivity.requestCodeIdle);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	protected static void returnResult(Activity from, Activity to) {
		// Delivers the result to the receiving activity's onActivityResult.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Clicks a row of the list as the user taps it. */
	protected static void tap(ListView list, int position) {
		// getView builds a new row outside the list, so this runs the row's own click listener,
		// not the list's item listener.
		list.getAdapter().getView(position, null, list).performClick();
	}

	/** Types into the open text dialog and presses OK. */
	protected static void type(String text) {
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.input_line)).setText(text);
		input.findViewById(R.id.button_ok).performClick();
	}

	/** Presses a button of the dialog shown last. */
	protected static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Runs the work the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an action by its id in the action pane shown last. */
	protected static void chooseAction(int actionId) {
		ListView actions = popup().findViewById(R.id.action_pane_items_list);
		for (int i = 0; i < actions.getAdapter().getCount(); i++)
			if (actions.getAdapter().getItemId(i) == actionId) {
				actions.performItemClick(null, i, actionId);
				return;
			}
		throw new AssertionError("no action " + actionId);
	}

	/** Clicks the row that shows this text in the pane (actions or options) shown last. */
	protected static void pick(String label) {
		// The options pane is tried first, then the actions pane.
		ListView list = popup().findViewById(R.id.action_options_pane_items_list);
		if (list == null)
			list = popup().findViewById(R.id.action_pane_items_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (shows(list.getAdapter().getView(i, null, list), label)) {
				// Matched on the exact text of any TextView within the row, searched depth first.
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no row " + label);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView)
			return text.equals(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The schedules the server holds. */
	protected Schedules schedules() throws Exception {
		return XmlSerializer.fromXml(server.commands.get(DataProvider.GET_SCHEDULES).handle(""), Schedules.class);
	}

	/** Runs the main looper until the condition holds, as server replies arrive. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(5, condition);
	}

	/** The same for at least this many seconds, for a screen that waits on a timer of its own. */
	protected static void waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
		// Up to seconds * 100 rounds of 10 ms; waitFor(5) allows 500 rounds, about five seconds
		// plus looper time. The real sleep lets server threads answer.
		for (int i = 0; i < seconds * 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle, so a condition met during the final round still passes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
