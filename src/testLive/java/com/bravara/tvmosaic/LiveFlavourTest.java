/*
 * Runs the live build on a simulated box with a d-pad and no touch screen. start drives the splash
 * screen through the storage permission, starts the USB monitor service from the intent the splash
 * issued, and then starts the local test server on the port the app checks. The core's state is
 * read back from a text file and matched as text. USB devices are temp files registered with the
 * shadow USB manager, and OpenedDevice opens such a file when a connection's descriptor is asked
 * for. The store tests set the installer or bind a billing service of their own, then read the
 * last dialog's message.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.View;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.IInAppBillingService;
import com.bravara.tvserver.TvServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * The live flavour on a TV box (d-pad, no touch screen): the core on the device, USB tuners and the
 * Plus upgrade. All live tests share this one config, as the native core loads in one class loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "notouch-dpad", shadows = LiveFlavourTest.OpenedDevice.class)
public class LiveFlavourTest {
	/**
	 * The one application that permissions, services, USB devices and preferences are set on.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private TvServer server;
	/**
	 * Set by start and destroyed after the test, together with the server.
	 */
	private ServiceController<UsbMonitorService> core;

	/** An opened USB device's descriptor: of its device node, the file its name gives here. */
	@Implements(UsbDeviceConnection.class)
	public static class OpenedDevice extends ShadowUsbDeviceConnection {
		@RealObject
		UsbDeviceConnection connection;
		ParcelFileDescriptor node;

		@Implementation
		protected int getFileDescriptor() throws Exception {
			// The device comes from the real connection's mDevice field, and its name is the temp
			// file's path made by plugIn.
			UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
			// The descriptor is held in the shadow so the opened file stays referenced while its
			// number is in use.
			node = ParcelFileDescriptor.open(new File(device.getDeviceName()), ParcelFileDescriptor.MODE_READ_WRITE);
			return node.getFd();
		}
	}

	/** The device's id, from which the Plus marker's name is made. */
	@Before
	public void device() {
		// A fixed device id keeps the marker's name the same on every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9c2a7e5b1d4086");
	}

	@After
	public void stop() {
		// Both checks cover tests that never reached start.
		if (core != null)
			core.destroy();
		if (server != null)
			server.stop();
	}

	@Test
	public void startUnpacksTheAssetsStartsTheCoreWithoutPlusAndOpensTheGuideOnTheLocalServer() throws Exception {
		SplashActivity splash = start();
		// Starting unpacks the scanner data into the shared folder, whose version file holds 1.
		assertEquals("1", Files.readString(new File(BackupFolders.getSharedFolder(app), "scanners/version").toPath()).trim());
		// No USB device is plugged in and no upgrade is owned, so the state has only the started
		// and standby lines.
		assertEquals("started 1\nstandby 0\n", coreState());
		GuideActivity guide = follow(splash);
		// Waits until the guide has a current programme for every channel on the server.
		waitFor(() -> guide.getCurrentPrograms().size() == server.channels.getEntryCount());
		assertEquals(Boolean.TRUE, server.epgUpdates);
	}

	@Test
	public void deniedPermissionClosesTheApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A denial finishes the splash and starts no service.
		permissionAnswered(splash, PackageManager.PERMISSION_DENIED);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aTunerTheCoreAcceptsIsAddedAndRemovedAndTheCoreFollowsTheScreen() throws Exception {
		// Only the id pair named in this property counts as a tuner, so the second device is left
		// out of the core's state.
		System.setProperty("tvmosaic.tuners", "0x2040:0x0265");
		UsbDevice tuner = plugIn(0x2040, 0x0265);
		plugIn(0x1234, 0x0001); // not a tuner
		start();
		// A regular expression: vendor and product appear in decimal (0x2040 = 8256, 0x0265 =
		// 613), then 0, a number matched by \d+, and the node path.
		String added = "device 8256 613 0 \\d+ " + tuner.getDeviceName() + "\n";
		assertCore("started 1\nstandby 0\n" + added);
		// Screen off puts the core in standby and drops its device lines, and screen on adds the
		// tuner back.
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertCore("started 1\nstandby 1\n");
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertCore("started 1\nstandby 0\n" + added);
		// Detaching the tuner removes its line.
		broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, tuner));
		assertCore("started 1\nstandby 0\n");
	}

	@Test
	public void aTunerPluggedInLaterIsHandedToTheCoreThroughTheAttachEntryPoint() throws Exception {
		System.setProperty("tvmosaic.tuners", "0x2040:0x0265");
		start();
		// Both devices are plugged in after start, so only the attach activity hands either of
		// them over.
		UsbDevice other = plugIn(0x1234, 0x0001), tuner = plugIn(0x2040, 0x0265);
		Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		// The attach activity finishes at once, and for a non-tuner the core gains nothing.
		assertTrue(Robolectric.buildActivity(UsbAttachActivity.class, attached.putExtra(UsbManager.EXTRA_DEVICE, other)).setup().get().isFinishing());
		// Idling runs the work posted by the activity before the state file is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertCore("started 1\nstandby 0\n");
		// The same intent is reused; putExtra replaces the earlier device with the tuner.
		Robolectric.buildActivity(UsbAttachActivity.class, attached.putExtra(UsbManager.EXTRA_DEVICE, tuner)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertCore("started 1\nstandby 0\ndevice 8256 613 0 \\d+ " + tuner.getDeviceName() + "\n");
	}

	@Test
	public void aPurchaseMadeInTheStoreWritesTheMarkerAndOpensBackupAndRestore() throws Exception {
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
		// The purchase is recorded before the upgrade screen asks. The unpaid test skips this step
		// and gets the store's error.
		PurchasingService.recordPurchase(app, LiveFileStore.appName);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PlusUpgradeActivity plus = askTheStore(settings, R.id.plus_purchase_link);
		assertEquals(plus.settings.translate(ResourceKeys.PlusPurchaseOk), shownMessage());
		// A successful purchase writes the marker file.
		assertTrue(LiveFileStore.storedFileExists(app, LiveFileStore.appName));

		// OK on the message finishes the upgrade screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(plus.isFinishing());
		// The settings screen gets the upgrade's canceled result, and the upgrade row is hidden
		// now that the marker exists.
		shadowOf(settings).receiveResult(new Intent(settings, PlusUpgradeActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, settings.findViewById(R.id.plus_upgrade).getVisibility());
		// With device management stored as on, the advanced screen shows the backup and restore
		// link.
		app.getSharedPreferences(AppPaths.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString("device_management", "true").commit();
		AdvancedSettingsActivity advanced = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, advanced.findViewById(R.id.backup_restore_link).getVisibility());
	}

	@Test
	public void anUnpaidPurchaseShowsTheStoresErrorAndWritesNoMarker() throws Exception {
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
		PlusUpgradeActivity plus = askTheStore(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.plus_purchase_link);
		// The expected message is the translated error format with 1 and 0 filled in.
		assertEquals(String.format(plus.settings.translate(ResourceKeys.PlusPurchaseError), 1, 0), shownMessage());
		assertFalse(LiveFileStore.storedFileExists(app, LiveFileStore.appName));
	}

	@Test
	public void aRestoreFromAPlayStoreThatOwnsNothingShowsItsAnswerAndLeavesNoProgress() throws Exception {
		Binder binder = new Binder();
		// The interface is attached to a plain Binder. Its purchase list answers OK with an empty
		// item list.
		binder.attachInterface(new IInAppBillingService() {
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle owned = new Bundle();
				owned.putInt("RESPONSE_CODE", GoogleBillingChecker.RESPONSE_OK);
				owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
				return owned;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				return null; // not asked here
			}

			public IBinder asBinder() {
				return binder;
			}
		}, "com.android.vending.billing.IInAppBillingService");
		// Binding with this action and package returns the binder above in place of a real
		// service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), binder);
		PlusUpgradeActivity plus = askTheStore(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.plus_restore_link);
		// An OK answer that owns nothing is shown as a failed check.
		assertEquals(plus.settings.translate(ResourceKeys.PlusPurchaseCheckFailed), shownMessage());
		// Once the answer is shown, no progress dialog may still be showing.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** Settings → upgrade (shown while Plus isn't owned), then the store's link given; the store has answered. */
	private static PlusUpgradeActivity askTheStore(SettingsActivity settings, int link) throws Exception {
		// Fails unless the upgrade row is shown.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.plus_upgrade).getVisibility());
		settings.findViewById(R.id.plus_upgrade).performClick();
		PlusUpgradeActivity plus = follow(settings);
		plus.findViewById(link).performClick();
		// Passes over the progress dialog and stops at the dialog that carries the store's answer.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return plus;
	}

	private static String shownMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The system asked for the storage permission, and the user answered. */
	private void permissionAnswered(SplashActivity splash, int answer) {
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		// The first permission asked must be storage, and only a grant is recorded on the app
		// before the result is passed.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
		if (answer == PackageManager.PERMISSION_GRANTED)
			shadowOf(app).grantPermissions(asked);
		splash.onRequestPermissionsResult(100, asked, new int[] { answer });
	}

	/**
	 * Launches the app, grants the storage permission, starts the service it started as the system
	 * would, then the local server; returns once the splash has gone on to the start screen.
	 */
	private SplashActivity start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		permissionAnswered(splash, PackageManager.PERMISSION_GRANTED);
		// The splash only asked for the service to start. buildService creates it from that intent
		// and delivers one start command.
		core = Robolectric.buildService(UsbMonitorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The server listens on the port that LocalServerChecker gives, where the app looks for
		// it.
		server = TvServer.start("", "", new LocalServerChecker().getServerPort());
		waitFor(splash::isFinishing);
		return splash;
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast to the registered receivers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The core's state file: the lines given, then the Plus markers passed. */
	private void assertCore(String lines) throws Exception {
		// The whole state must match the lines given, followed by zero or more plus lines. On a
		// mismatch the state itself is the failure message.
		assertTrue(coreState(), coreState().matches(lines + "(plus .*\n)*"));
	}

	private String coreState() throws Exception {
		return Files.readString(new File(BackupFolders.getPrivateFolder(app), "database/core.txt").toPath());
	}

	/** A USB device plugged in, its node a file here, the app allowed to use it. */
	private UsbDevice plugIn(int vendor, int product) throws Exception {
		// An empty temp file serves as the device node. Its path becomes the device name that
		// OpenedDevice opens.
		File node = File.createTempFile("usb", null, app.getCacheDir());
		UsbDevice device = new UsbDevice.Builder(node.getPath(), vendor, product, 0, 0, 0, "maker", "tuner", "1.0",
				new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
		// Passing true also grants the app permission for the device.
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		return device;
	}

	/** Launches the activity the given one started last, from its Intent, as the system would. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		// The intent names the class to build, and setup takes it through create, start and
		// resume. The cast to T is unchecked.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	/** Runs the main looper until the condition holds, as replies arrive. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of idling and 10 ms sleeps, about ten seconds plus idle time, before
		// the final check fails with "timed out".
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
