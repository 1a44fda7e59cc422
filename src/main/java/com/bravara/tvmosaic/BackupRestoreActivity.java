/*
 * Backs up the server installation to a timestamped zip in the backup folder, and restores from a
 * file the user picks in BackupSelectionActivity. The state field gates requests: it becomes ready
 * in setupViews, switches to backup or restore while a request runs, and returns to ready on any
 * data or status reply. startBackup and startRestore act only in the ready state. The client's
 * replies arrive through onData and onStatus, which hand them to the UI thread, where the state
 * chooses which result to show.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravara.dvblink_common.BinaryData;
import com.bravara.dvblink_common.StatusCode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BackupRestoreActivity extends BaseActivity2 {
    private static final String TAG = "BackupRestoreActivity";
    private static final int SELECT_BACKUP_REQUEST = 1000;
	/**
	 * NONE until the views are set up, READY when idle, and BACKUP or RESTORE while the matching
	 * client call is pending.
	 */
	private enum BackupState {STATE_NONE, STATE_BACKUP, STATE_RESTORE, STATE_READY};
	private BackupState state = BackupState.STATE_NONE;

    private void setupLinks() {
    	RelativeLayout category = (RelativeLayout) findViewById(R.id.backup_restore_settings);
    	RelativeLayout categoryLayout = (RelativeLayout)category.findViewById(R.id.backup_restore_category);
    	setupCategory(categoryLayout, ResourceKeys.SettingsBackupRestore, ResourceKeys.SettingsBackupRestoreDesc);
    	
    	category = (RelativeLayout) findViewById(R.id.backup_restore_settings);
    	setupActionLink(category, R.id.backup_link, ResourceKeys.SettingsBackup, ResourceKeys.SettingsBackupDesc, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startBackup();
			}
		});
    	
    	// The restore link starts BackupSelectionActivity for a result, which onActivityResult
    	// handles.
    	setupLink(category, R.id.restore_link, ResourceKeys.SettingsRestore, ResourceKeys.SettingsRestoreDesc, BackupSelectionActivity.class, SELECT_BACKUP_REQUEST);
    }
    
    private void startBackup() {
    	try {
			// Ignored unless a client exists and no other request is pending. Any exception from
			// the call is only printed.
			if (null != client && state == BackupState.STATE_READY) {
				showOrHideProgress(true);
				state = BackupState.STATE_BACKUP;
				client.backupInstallation();
	    	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    private void showBackupResult() {
    	state = BackupState.STATE_READY;
    	closeProgress();
    	
        // A result that is not BinaryData, including null, gets no message beyond the progress
        // being closed.
        if (pendingResult != null && pendingResult instanceof BinaryData) {
        	BinaryData backupData = (BinaryData)pendingResult;
        	boolean success = false;
        	String msg = "";
        	// The pattern yields fourteen digits, year through seconds, so backup file names sort
        	// by creation time.
        	String datestr = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        	String fileName = "tvmosaic_backup_" + datestr + ".zip";
        	File f = new File(BackupFolders.getBackupFolder(this) + File.separator + fileName);
        	
            byte[] data = backupData.getXStream();
            
            // A null payload leaves success false, so failure is reported and no file is kept.
            if (null != data) {
            	BufferedOutputStream stream;
				try {
					stream = new BufferedOutputStream(new FileOutputStream(f));
					stream.write(data);
					stream.flush();
					stream.close();
					success = true;
				} catch (IOException e) {
					success = false;
					e.printStackTrace();
				}
            }
            
            if (success) {
                // The success message is formatted with the full path of the written file.
                msg = String.format(this.settings.translate(ResourceKeys.BackupSuccess), f.getAbsolutePath());
            } else {
                msg = this.settings.translate(ResourceKeys.BackupFailed);
                // Removes any partly written file left by a failed write.
                f.delete();
            }
            new AlertDialog.Builder(this.context).setTitle(this.settings.translate(ResourceKeys.DlgTitleInfo)).setMessage(msg).setPositiveButton(this.settings.translate(ResourceKeys.DlgButtonOk), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                }
            }).show();
        }
    }

    private void showRestoreResult() {
    	state = BackupState.STATE_READY;
    	closeProgress();
        new AlertDialog.Builder(this.context).setTitle(this.settings.translate(ResourceKeys.DlgTitleInfo)).setMessage(this.settings.translate(ResourceKeys.RestoreSuccess)).setPositiveButton(this.settings.translate(ResourceKeys.DlgButtonOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            }
        }).show();
    }
    
    private void startRestore(BinaryData backupData) {
    	try {
			if (null != client && state == BackupState.STATE_READY) {
				showOrHideProgress(true);
				state = BackupState.STATE_RESTORE;
				client.restoreInstallation(backupData);
	    	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

    @Override
    public void onStatus(String clientId, StatusCode status) {
        // Stores the status for showError and runs it on the UI thread, where the toast and
        // progress are handled.
        lastStatus = status;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError();
            }
        });
    }

    @Override
    public void onData(String clientId, Object result) {
        // pendingResult is set before posting so the runnable can read it. The state at the time
        // the runnable runs decides which result is shown; a reply that arrives in the ready state
        // is ignored.
        pendingResult = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (state == BackupState.STATE_BACKUP) {
            		showBackupResult();
            	} else if (state == BackupState.STATE_RESTORE){
            		showRestoreResult();
            	}
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Handles only a confirmed pick from BackupSelectionActivity, which returns the file's
        // absolute path in the "filename" extra.
        if (reqCode == SELECT_BACKUP_REQUEST && resultCode == RESULT_OK) {
        	byte[] backupData = null;
        	boolean success = true;
        	String filename = data.getStringExtra("filename");
        	File f = new File(filename);
        	// The buffer is sized from the file length cast to int and filled by a single read
        	// call.
        	backupData = new byte[(int)f.length()];
        	try {
				BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(f));
				inputStream.read(backupData, 0, backupData.length);
				inputStream.close();
			} catch (FileNotFoundException e) {
				success = false;
				e.printStackTrace();
			} catch (IOException e) {
				success = false;
				e.printStackTrace();
			}
			
			BinaryData backup = new BinaryData();
			// The restore starts only if the file was read and setContent accepts the bytes as a
			// zip; otherwise a failure dialog is shown.
			if (success && backup.setContent(backupData, "application/zip")) {
				startRestore(backup);
			} else {
		        new AlertDialog.Builder(this.context).setTitle(this.settings.translate(ResourceKeys.DlgTitleInfo)).setMessage(settings.translate(ResourceKeys.RestoreFailed)).setPositiveButton(this.settings.translate(ResourceKeys.DlgButtonOk), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int i) {
		            }
		        }).show();
			}
        }
    }

    @Override
    public void onDestroy() {
        // Stops the client and clears the reference, so startBackup and startRestore no longer
        // act.
        if (client != null) {
        	client.stop();
        }
        client = null;
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.backup_restore_activity;
    }

    @Override
    protected void setupViews() {
        setupLinks();
        
        titleView.setText(settings.translate(ResourceKeys.SettingsAdvancedPageTitle));
        // From here on, backup and restore requests are accepted.
        state = BackupState.STATE_READY;
        super.setupViews();
    }

    public void showError() {
    	// Any status reply resets the state to ready and closes the progress, which ends a pending
    	// backup or restore as far as the screen is concerned.
    	state = BackupState.STATE_READY;
    	closeProgress();
        if (settings != null) {
            Toast.makeText(this, String.format("%s", settings.getStatusMessage(lastStatus)), Toast.LENGTH_SHORT).show();
        }
    }
}
