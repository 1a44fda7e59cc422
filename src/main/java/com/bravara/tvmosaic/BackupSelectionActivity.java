/*
 * Lists the files in the backup folder and returns the chosen file's absolute path to the caller.
 * The adapter reads the folder once, when it is created. Tapping a row puts the path in the
 * "filename" extra of the launching intent, sets RESULT_OK and finishes. Leaving by back keeps the
 * RESULT_CANCELED result set in onCreate.
 */
package com.bravara.tvmosaic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.DateTimeUtils;

import java.io.File;
import java.util.ArrayList;

public class BackupSelectionActivity extends BaseActivity {
	private static final String TAG = "BackupSelectionActivity";
	private ListView backupList;
	private BackupFileAdapter backupAdapter;
	
	public class BackupFileAdapter extends BaseAdapter {
		private ArrayList<File> files = new ArrayList<File>();
		private LayoutInflater inflater;
		private FileClickHandler clickHandler = new FileClickHandler();
		
		BackupFileAdapter() {
			inflater = getLayoutInflater();
			File backupFolder = BackupFolders.getBackupFolder(context);
	        File[] backupFiles = backupFolder.listFiles();
	        if (backupFiles == null) {
	        	backupFiles = new File[0];
	        }
	        // Subfolders are skipped; listFiles returns null if the folder cannot be read, and
	        // that is treated as an empty folder.
	        for (int i = 0; i < backupFiles.length; i++) {
	        	if (backupFiles[i].isFile()) {
	        		files.add(backupFiles[i]);	
	        	}
	        }
			// The toast checks the raw listing, so a folder that holds only subfolders shows an
			// empty list without the toast.
			if (backupFiles.length == 0) {
				Toast.makeText(context, settings.translate(ResourceKeys.NoBackupFilesFound), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (null == v) {
				v = inflater.inflate(R.layout.settings_link_layout, parent, false);
			}
			
			File file = files.get(position);
			TextView title = (TextView) v.findViewById(R.id.title_text);
			title.setText(file.getName());
			// lastModified is in milliseconds, the formatters take seconds
			long time = file.lastModified() / 1000;
			TextView desc = (TextView) v.findViewById(R.id.desc_text);
			desc.setText(DateTimeUtils.formatDate(BackupSelectionActivity.this.context, time) + ", " + DateTimeUtils.formatTime(BackupSelectionActivity.this.context, time));

			// This path is what the click handler returns to the caller.
			v.setTag(file.getAbsolutePath());
			v.setOnClickListener(clickHandler);
			
			return v;
		}
		
		private class FileClickHandler implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				String filepath = (String)v.getTag();;
				// The intent that started this activity is reused to carry the result back.
				Intent intent = getIntent();
				intent.putExtra("filename", filepath);
				setResult(RESULT_OK, intent);
				finish();				
			}			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.backup_selection_activity);
        TextView header = (TextView) findViewById(R.id.head_bar);
        header.setText(settings.translate(ResourceKeys.SettingsAdvancedPageTitle));
        RelativeLayout category = (RelativeLayout) findViewById(R.id.backup_selection_category);

        TextView title = (TextView) category.findViewById(R.id.category_text);
        title.setText(settings.translate(ResourceKeys.BackupSelection));
        title = (TextView) category.findViewById(R.id.category_desc);
        title.setText(settings.translate(ResourceKeys.BackupSelectionDesc));
        View main = findViewById(R.id.backup_selection_activity);
        backupList = (ListView) main.findViewById(R.id.backup_list);
        backupAdapter = new BackupFileAdapter();
        backupList.setAdapter(backupAdapter);
        backupList.setItemsCanFocus(true);
        // Cancelled is the default result; only a row click replaces it.
        setResult(RESULT_CANCELED, getIntent());
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Events other than key-down are consumed. Back finishes with the default cancelled
        // result, and every key returns false.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (KeyHelper.isBackKey(keyCode, event)) {
            finish();
        }
        return false;
    }
}
