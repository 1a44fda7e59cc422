/*
 * Runs requests to a DeviceService one at a time and passes each reply to an overridable hook. A
 * request method proceeds only when a client exists and the state is idle. It records which
 * request is pending, shows progress and sends a query. Replies come back through onData or
 * onStatus, which hand work to the UI thread with runOnUiThread. There onData picks a process
 * method from the pending state, and that method returns to idle, hides progress and calls the
 * hook. The fields state, pendingResult and pendingSourceId are shared between the request side
 * and the reply side.
 */
package com.bravara.tvmosaic;

import android.util.Log;
import android.widget.Toast;

import com.bravara.dvblink_common.ChannelConfig;
import com.bravara.dvblink_common.ChannelList;
import com.bravara.dvblink_common.ChannelMatchInfo;
import com.bravara.dvblink_common.ChannelMatchMap;
import com.bravara.dvblink_common.ChannelRef;
import com.bravara.dvblink_common.DataCallback;
import com.bravara.dvblink_common.DeviceService;
import com.bravara.dvblink_common.EpgChannel;
import com.bravara.dvblink_common.EpgChannels;
import com.bravara.dvblink_common.EpgChannelsConfig;
import com.bravara.dvblink_common.EpgChannelsConfig2;
import com.bravara.dvblink_common.EpgChannels2;
import com.bravara.dvblink_common.EpgSources;
import com.bravara.dvblink_common.FavoriteChannels2;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.StatusCode;

import java.util.ArrayList;

class EpgSetProvider implements DataCallback
{
	private static final String TAG = "EPGSetProvider";
	private BaseActivity activity;
	private DeviceService client;
	
	/**
	 * STATE_NONE means the constructor could not build a client. Each request state is an offset
	 * from STATE_IDLE, for example STATE_GET_EPG is 1003, so the states stay distinct.
	 */
	private static int STATE_NONE = -1;
	private static int STATE_IDLE = 1000;
	private static int STATE_GET_CHANNELS = STATE_IDLE + 1;
	private static int STATE_GET_SOURCES = STATE_IDLE + 2;
	private static int STATE_GET_EPG = STATE_IDLE + 3;
	private static int STATE_GET_CHANNEL_CONFIG = STATE_IDLE + 4;
	private static int STATE_SET_CHANNEL_CONFIG = STATE_IDLE + 5;
	private static int STATE_MATCH_CHANNELS = STATE_IDLE + 6;
	/**
	 * Every request method checks for STATE_IDLE, so while one reply is pending any further
	 * request is ignored rather than queued.
	 */
	private int state = STATE_NONE;
	/**
	 * Set by onStatus before it posts the runnable, so the toast can read the latest code.
	 */
	private StatusCode status = StatusCode.STATUS_OK;
	/**
	 * Holds the source id of the EPG request in flight, so onEpgChannels can tell which source the
	 * reply belongs to.
	 */
	private String pendingSourceId = "";
	/**
	 * Written by onData on the calling thread and read by a process method on the UI thread, then
	 * cleared after dispatch.
	 */
	private Object pendingResult;
	
	private void processChannels()
	{
		try
		{
			// The state goes back to idle before the hook runs, so the hook can start the next
			// request.
			state = STATE_IDLE;
			activity.showOrHideProgress(false);
			// A reply of any other type reaches onChannels as null.
			onChannels(pendingResult instanceof ChannelList ? (ChannelList) pendingResult : null);
		}
		catch (Exception e)
		{
			Log.e(TAG, "processChannels", e);
		}
	}

	/**
	 * Unlike processChannels, a reply that is not EpgSources is dropped and the hook is not
	 * called.
	 */
	private void processEpgSources()
	{
		try
		{
			state = STATE_IDLE;
			activity.showOrHideProgress(false);
			if (pendingResult != null && pendingResult instanceof EpgSources)
				onEpgSources((EpgSources) pendingResult);
		}
		catch (Exception e)
		{
			Log.e(TAG, "processEPGSources", e);
		}
	}
	
	private void processEpgChannels()
	{
		try
		{
			state = STATE_IDLE;
			activity.showOrHideProgress(false);
			// The id passed to requestEpg goes with the reply. A reply that is not EpgChannels
			// arrives as null.
			onEpgChannels(pendingSourceId, pendingResult instanceof EpgChannels ? (EpgChannels) pendingResult : null);
			pendingSourceId = "";
		}
		catch (Exception e)
		{
			Log.e(TAG, "processEPGChannels", e);
		}
	}
	
	private void processGetChannelConfig()
	{
		try
		{
			state = STATE_IDLE;
			activity.showOrHideProgress(false);
			// A reply of any other type is passed to the hook as null.
			onChannelConfig(pendingResult instanceof EpgChannelsConfig ? (EpgChannelsConfig) pendingResult : null);
		}
		catch (Exception e)
		{
			Log.e(TAG, "processGetEPGChannelConfig", e);
		}
	}
	
	private void processSetChannelConfig()
	{
		try
		{
			state = STATE_IDLE;
			activity.showOrHideProgress(false);
			// Any non-null reply counts as success, and its content is not inspected.
			if (pendingResult != null)
				onSetConfigDone();
		}
		catch (Exception e)
		{
			Log.e(TAG, "processSetEPGChannelConfig", e);
		}
	}


	private void processMatchChannels()
	{
		try
		{
			state = STATE_IDLE;
			activity.showOrHideProgress(false);
			// Only a ChannelMatchMap reply reaches onMatchResult.
			if (pendingResult != null && pendingResult instanceof ChannelMatchMap)
				onMatchResult((ChannelMatchMap) pendingResult);
		}
		catch (Exception e)
		{
			Log.e(TAG, "processMatchEPGChannels", e);
		}
	}

	/**
	 * Each hook below is empty here and runs on the UI thread after the state is back to idle.
	 */
	protected void onSetConfigDone()
	{
		// override me
	}

	protected void onChannelConfig(EpgChannelsConfig channelsConfig)
	{
		// override me
		
	}

	protected void onMatchResult(ChannelMatchMap matchResult)
	{
		// override me
	}

	protected void onEpgSources(EpgSources sources)
	{
		// override me
		
	}

	protected void onChannels(ChannelList channels)
	{
		// override me
		
	}

	protected void requestEpg(String sourceId)
	{
		// Ignored when there is no client or another request is pending.
		if (client != null && state == STATE_IDLE)
		{
			pendingSourceId  = sourceId;
			state = STATE_GET_EPG;
			activity.showOrHideProgress(true);
			EpgChannels2 query = new EpgChannels2(sourceId);
			client.getEpgChannels(query);
		}
	}

	protected void onEpgChannels(String sourceId, EpgChannels epgChannels)
	{
		// override
	}

	/**
	 * Each service id is wrapped in a ChannelRef, in list order, and sent with the EPG source to
	 * match against.
	 */
	protected void requestMatchChannels(String epgSourceId, ArrayList<String> servicesIds)
	{
		if (client != null && state == STATE_IDLE)
		{
			state = STATE_MATCH_CHANNELS;
			activity.showOrHideProgress(true);
			ChannelMatchInfo query = new ChannelMatchInfo();
			ArrayList<ChannelRef> refs = query.channels.getXStream();
			for (String id : servicesIds)
				refs.add(new ChannelRef(id));
			query.epgSourceId = epgSourceId;
			client.matchEpgChannels(query);
		}
	}

	/**
	 * Each id becomes an EpgChannel with a null second argument. The reply reaches
	 * onChannelConfig.
	 */
	protected void requestChannelConfig(ArrayList<String> epgChannelIds)
	{
		if (client != null && state == STATE_IDLE)
		{
			state = STATE_GET_CHANNEL_CONFIG;
			activity.showOrHideProgress(true);
			EpgChannelsConfig2 query = new EpgChannelsConfig2();
			ArrayList<EpgChannel> channels = query.getXStream();
			for (String id : epgChannelIds)
				channels.add(new EpgChannel(id, null));
			client.getEpgChannelConfig(query);
		}
	}

	/**
	 * Sends getAllChannels; its reply goes to onChannels.
	 */
	protected void requestChannels()
	{
		if (client != null && state == STATE_IDLE)
		{
			activity.showOrHideProgress(true);
			state = STATE_GET_CHANNELS;
			FavoriteChannels2 query = new FavoriteChannels2();
			client.getAllChannels(query);
		}
	}
	
	/**
	 * If the DeviceService constructor or setDataFilter throws, client is set to null and the
	 * state stays STATE_NONE. Every request then does nothing.
	 */
	public EpgSetProvider(BaseActivity activity, ServerSettings settings, String dataFilter)
	{
		this.activity = activity;
		try
		{
			client = new DeviceService(settings, this);
			client.setDataFilter(dataFilter);
			// The state becomes idle only after both client calls succeed.
			state = STATE_IDLE;
		}
		catch (Exception e)
		{
			client = null;
			Log.e(TAG, "Init", e);
		}
		
	}

	@Override
	public void onStatus(String id, StatusCode statusCode)
	{
		// Any status, even OK, resets to idle and shows a toast. The pending source id is lost.
		status = statusCode;
		pendingSourceId = "";
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				state = STATE_IDLE;
				activity.showOrHideProgress(false);
				if (activity.settings != null)
					Toast.makeText(activity, String.format("%s", activity.settings.getStatusMessage(status)), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * If no request is pending when a reply arrives, for example because onStatus already reset
	 * the state, the runnable throws "unknown state" on the UI thread.
	 */
	@Override
	public void onData(String id, final Object result)
	{
		pendingResult = result;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (state == STATE_GET_SOURCES)
					processEpgSources();
				else if (state == STATE_GET_CHANNELS)
					processChannels();
				else if (state == STATE_GET_EPG)
					processEpgChannels();
				else if (state == STATE_GET_CHANNEL_CONFIG)
					processGetChannelConfig();
				else if (state == STATE_SET_CHANNEL_CONFIG)
					processSetChannelConfig();
				else if (state == STATE_MATCH_CHANNELS)
					processMatchChannels();
				else
					throw new RuntimeException("unknown state");
				// The result is cleared after the hook returns, so hooks must keep anything they
				// need from it.
				pendingResult = null;
			}
		});
	}

	/**
	 * Copies each config into the query in the given order. The reply reaches onSetConfigDone
	 * through processSetChannelConfig.
	 */
	protected void requestSetChannelConfig(ArrayList<ChannelConfig> configs)
	{
		if (client != null && state == STATE_IDLE)
		{
			state = STATE_SET_CHANNEL_CONFIG;
			activity.showOrHideProgress(true);
			EpgChannelsConfig query = new EpgChannelsConfig();
			ArrayList<ChannelConfig> channels = query.getXStream();
			for (ChannelConfig config : configs)
				channels.add(config);
			client.setEpgChannelConfig(query);
		}
	}

	/**
	 * Sends getEpgSources; its reply goes to onEpgSources.
	 */
	protected void requestEpgSources()
	{
		// Does nothing without a client or while another request is pending.
		if (client != null && state == STATE_IDLE)
		{
			activity.showOrHideProgress(true);
			state = STATE_GET_SOURCES;
			client.getEpgSources();
		}
	}
}
