/*
 * Fills a program info pane from a VideoInfo and paints a rectangle behind it. Callers choose the
 * mode. showProgram switches to simple mode, where refresh shows only the program name and blanks
 * the other views. showProgramDetails stores a language resolver and switches to full mode, where
 * refresh fills the name, the icons, an episode line and a schedule line. Both setters store the
 * program and channel before calling refresh, which reads only those fields. Child views are
 * looked up by id on every refresh, so the inflated layout must contain them.
 */
package com.bravara.tvmosaic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.VideoInfo;

import java.util.Locale;

public class ProgramDetails extends RelativeLayout {
    Paint paint;
    Rect bounds = new Rect();
    protected String channelName;
    protected VideoInfo program;
    protected boolean simpleMode = true;
    protected float progress = 0;
    protected AssetLanguageBundle resolver;

    public ProgramDetails(Context context) {
        super(context);
    }

    public ProgramDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramDetails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("DefaultLocale")
    public void refresh()
    {
        // Simple mode never touches the resolver, so it works after showProgram, which leaves the
        // resolver unset.
        if (simpleMode) {
            showTitle();
            return;
        }

        // Any exception in the steps below is caught, so views updated before it keep their new
        // values.
        try {

            TextView tv = (TextView) findViewById(R.id.program_name);
            tv.setText(program.name == null ? "" : program.name);
            ImageView iv = (ImageView) findViewById(R.id.hd_icon);
            iv.setVisibility(program.hdtv?VISIBLE:INVISIBLE);
            iv = (ImageView) findViewById(R.id.premiere_repeat_icon);
            // When both flags are set, the repeat icon wins over the premiere icon.
            if (program.repeat || program.premiere) {
                iv.setImageResource(program.repeat ? R.drawable.tvm_icon_repeat : R.drawable.tvm_icon_premiere);
                iv.setVisibility(VISIBLE);
            }else{
                iv.setVisibility(INVISIBLE);
            }

            // texts[0] starts as the subtitle and texts[1] as the season/episode part, where a
            // zero number counts as unknown and is skipped; for example, subtitle "Pilot" with
            // season 2 and episode 5 gives "Pilot  |  Season 2, Episode 5" with translated words.
            String texts[] = new String[2];
            texts[0] = program.subname == null ? "" : program.subname;
            texts[1] = "";
            if (program.seasonNum != 0){
                texts[1] += String.format("%s %d", resolver.translate(ResourceKeys.Season), program.seasonNum);
            }
            if (program.episodeNum != 0){
                if (program.seasonNum != 0)
                    texts[1] += ", ";
                texts[1] += String.format("%s %d", resolver.translate(ResourceKeys.Episode), program.episodeNum);
            }
            // Without a subtitle the line is just the season/episode text, and it is empty if that
            // is empty too.
            if (texts[0].isEmpty())
                texts[0] += texts[1];
            else if (!texts[1].isEmpty())
                texts[0] += "  |  " + texts[1];
            tv = (TextView) findViewById(R.id.program_desc_line_1);
            tv.setText(texts[0]);

            String dateText;
            // A start on the current day shows the translated word for today instead of a
            // formatted date.
            if (DateTimeUtils.isToday(program.startTime))
                dateText = resolver.translate(ResourceKeys.Today);
            else
                dateText = DateTimeUtils.formatDate(getContext(), program.startTime);
            String startText = DateTimeUtils.formatTime(getContext(), program.startTime);
            String endText = DateTimeUtils.formatTime(getContext(), program.startTime + program.duration);
            // Duration is divided by 60 and truncated, so it is taken as seconds: 5430 gives 90
            // minutes. The end time adds the same value to the start time.
            int minutes = (int) (program.duration / 60.0);
            String durationText = String.format(Locale.getDefault(), "%s %d %s", resolver.translate(ResourceKeys.Duration), minutes, resolver.translate(ResourceKeys.Minute));
            // without a start time only the duration (if any) is shown
            if (program.startTime > 0)
                texts[0] = channelName + "  |  " + dateText + "  |  " + startText + " - " + endText + "  |  " + durationText;
            else if (program.duration > 0)
                texts[0] = durationText;
            else
                texts[0] = "";
            // texts[0] is reused here to hold the second line's text.
            tv = (TextView) findViewById(R.id.program_desc_line_2);
            tv.setText(texts[0]);

            tv = (TextView) findViewById(R.id.program_long_description);
            tv.setText(program.shortDesc == null?"":program.shortDesc);

            // Requests a redraw so onDraw repaints the background for the new content.
            invalidate();
        }catch (Exception e){
        }
    }

    public void showProgram(VideoInfo prg, String channel)
    {
        simpleMode = true;
        channelName = channel;
        program = prg;
        refresh();
    }

    public void showProgramDetails(VideoInfo prg, String channel, float progress, boolean canRecord, boolean canWatch, AssetLanguageBundle lang)
    {
        simpleMode = false;
        resolver = lang;

        channelName = channel;
        this.progress = progress;
        program = prg;
        refresh();
    }

    /**
     * Sets only the title, blanks the three text lines and hides both icons; INVISIBLE keeps their
     * layout space, so the pane does not shift.
     */
    public void showTitleOnly(String title)
    {
        try {
            TextView tv = (TextView) findViewById(R.id.program_name);
            tv.setText(title == null ? "" : title);
            tv = (TextView) findViewById(R.id.program_desc_line_1);
            tv.setText("");
            tv = (TextView) findViewById(R.id.program_desc_line_2);
            tv.setText("");
            tv = (TextView) findViewById(R.id.program_long_description);
            tv.setText("");
            ImageView iv = (ImageView) findViewById(R.id.hd_icon);
            iv.setVisibility(INVISIBLE);
            iv = (ImageView) findViewById(R.id.premiere_repeat_icon);
            iv.setVisibility(INVISIBLE);
        }catch (Exception e){
        }
    }

    @SuppressLint("DefaultLocale")
    public void showTitle()
    {
        // Runs outside showTitleOnly's try block, so program must already be set.
        showTitleOnly(program.name);
    }

    /**
     * Blanks the title as well, leaving the pane empty.
     */
    public void clear()
    {
        showTitleOnly("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The Paint is created on first draw and reused for later draws.
        if (paint == null)
            paint = new Paint();

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.program_pane_bkg));
        // Dimension values are truncated to whole pixels; the filled rectangle runs from these
        // offsets to the view's full width and height, leaving the strips left of and above it
        // unpainted.
        int yOffset = (int)getContext().getResources().getDimension(R.dimen.program_pane_top_offs);
        int leftEdge = (int)getContext().getResources().getDimension(R.dimen.guide_left_edge_offset);
        bounds.set(leftEdge, yOffset, getWidth(), getHeight());
        paint.setColor(ContextCompat.getColor(getContext(), R.color.channel_item_bkg_selected));
        canvas.drawRect(bounds, paint);
    }
}
