package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Sizes and margins are numbers whose units are not defined in this class; primitive fields
 * default to 0 or false.
 */
@XStreamAlias("recording_settings")
public class RecordingSettings extends XmlSerializer {
	/**
	 * Full path to store recording files
	 */
	@XStreamAlias("recording_path")
	public String recordingPath;
	
	/**
	 * Margin to start record before program starts
	 */
	@XStreamAlias("before_margin")
	public int beforeMargin;
	
	/**
	 * Margin to continue record when program ends
	 */
	@XStreamAlias("after_margin")
	public int afterMargin;
	
	/**
	 * Total space to store recordings
	 */
	@XStreamAlias("total_space")
	public long totalSpace;
	
	/**
	 * Free space available to store recordings
	 */
	@XStreamAlias("avail_space")
	public long availSpace;
	
	/**
	 * Check if deleted
	 */
	@XStreamAlias("check_deleted")
	public boolean checkDeleted;

	/**
	 * Disk space auto mode
	 */
	@XStreamAlias("ds_auto_mode")
	public boolean dsAutoMode;

	/**
	 * Manual disk space value
	 */
	@XStreamAlias("ds_man_value")
	public long dsManValue;

	/**
	 * Disk space auto delete
	 */
	@XStreamAlias("auto_delete")
	public boolean autoDelete;
	
	/**
	 * New only algorithm type
	 */
	@XStreamAlias("new_only_algo_type")
	public int newOnlyAlgoType;
	
	/**
	 * Filename pattern
	 */
	@XStreamAlias("filename_pattern")
	public String filenamePattern;
}
