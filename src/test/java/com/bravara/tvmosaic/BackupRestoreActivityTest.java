/*
 * Drives the backup and restore screen end to end against a local test server. A backup must leave
 * exactly one file in the backup folder and report that file's path. A restore chosen from the
 * selection list must then bring back a channel that was removed after the backup. The answer
 * helper skips progress dialogs, so each step reads only the final message.
 */
package com.bravara.tvmosaic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BackupRestoreActivityTest extends AppTest {
	/** Waits for the screen's answer dialog (the progress dialog is an AlertDialog too) and returns its text. */
	private static String answer() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Resetting clears the latest dialog, so the next answer call waits for a new dialog
		// instead of returning this one again.
		ShadowAlertDialog.reset();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aBackupIsWrittenAndRestored() throws Exception {
		startServer();
		// Opened as AdvancedSettingsActivity's Backup/Restore link opens it (live flavour with Plus).
		BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
		screen.findViewById(R.id.backup_link).performClick();
		String written = answer();
		File[] files = BackupFolders.getBackupFolder(screen).listFiles();
		assertEquals(1, files.length);
		assertEquals(String.format(screen.settings.translate(ResourceKeys.BackupSuccess), files[0].getAbsolutePath()), written);

		// Dropping one channel after the backup makes the restore observable, because the count
		// only returns to 3 if the backed-up list replaced the server's.
		server.channels.getXStream().remove(0);
		screen.findViewById(R.id.restore_link).performClick();
		BackupSelectionActivity selection = follow(screen);
		ListView list = (ListView) selection.findViewById(R.id.backup_list);
		tap(list, 0);
		returnResult(selection, screen);
		assertEquals(screen.settings.translate(ResourceKeys.RestoreSuccess), answer());
		assertEquals(3, server.channels.getEntryCount());
	}
}
