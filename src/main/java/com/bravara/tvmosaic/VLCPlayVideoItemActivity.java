package com.bravara.tvmosaic;

import android.util.Log;

import com.bravara.dvblink_common.RecordedTv;
import com.bravara.dvblink_common.VideoEntry;
import com.bravara.dvblink_common.XmlSerializer;

/**
 * The recording player for a media library video: the "video_item" extra (VideoEntry XML) gives
 * the URL and the programme text; "resume_position" goes in and comes back as in the parent.
 */
public class VLCPlayVideoItemActivity extends VLCPlayRecordingActivity {

    /**
     * Copies only the VideoEntry fields the parent player reads into a new RecordedTv. A library
     * video has no channel, so the channel name is set to empty.
     */
    @Override
    protected void loadRecording() {
        try {
            VideoEntry item = XmlSerializer.fromXml(getIntent().getStringExtra("video_item"), VideoEntry.class);
            recording = new RecordedTv();
            recording.objectId = item.objectId;
            recording.url = item.url;
            recording.thumbnail = item.thumbnail;
            recording.videoInfo = item.videoInfo;
            recording.channelName = "";
        } catch (Exception e) {
            // On missing or unreadable XML, the error is only logged and recording keeps its
            // earlier value.
            Log.e("Player", "video_item", e);
        }
    }
}
