/*
 * Binds a channel list into equal-width cards for a RecyclerView and keeps one highlighted
 * selection index. Card width comes from dividing the screen width by an odd visible count, and
 * onAttachedToRecyclerView installs a ChannelLayoutManager offset by half that many card slots.
 * Selection moves through selectNext, selectPrevious, selectChannel or a click. Each of these
 * rebinds rows so that bold type and text size follow selectedIndex, and scrolls the list. Moves
 * and clicks also report to the ChannelSelectionListener. The adapter must be attached before any
 * selection call, since recyclerView is set only there.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.dvblink_common.ChannelList;

public class ChannelAdapter extends RecyclerView.Adapter {

    /**
     * Applied to every card's container on bind; setEnabled rebinds all rows so the new flag
     * reaches each one.
     */
    private boolean enabled = true;
    /**
     * Position of the highlighted card; bindChannelView compares each position against it to pick
     * bold type, larger text and the selected padding.
     */
    private int selectedIndex = 0;
    /**
     * Odd after construction, so one card sits in the middle of the visible run.
     */
    private int visibleCount = 0;
    private Context context;
    private RecyclerView recyclerView;
    private ChannelList channels;
    private ChannelSelectionListener listener;

    public ChannelAdapter(Context context, ChannelList channels, int visibleCount) {
        this.context = context;
        this.channels = channels;

        // Rounds an even count up to the next odd one, e.g. 4 becomes 5, while 5 stays 5.
        this.visibleCount = visibleCount % 2 == 0? visibleCount + 1 : visibleCount;
        // Uses the constructor argument, not the adjusted field. With 4 or 5 the integer division
        // gives a start index of 2, capped by the channel count.
        this.selectedIndex = Math.min((int) Math.floor(visibleCount / 2), channels.getEntryCount());
    }

    /**
     * Reads the display width in pixels from the resources' metrics, not the RecyclerView's own
     * width.
     */
    protected static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Steps by exactly one in the sign of delta, whatever its size. Both the old and the new row
     * are notified so they rebind with their new styling. The new index is floored at 0 before
     * scrolling and calling onChannelChanged. Callers bound the move first, as selectNext and
     * selectPrevious do.
     */
    private void moveSelection(int delta) {
        int lastSelection = selectedIndex;
        selectedIndex += delta > 0 ? 1 : -1;
        notifyItemChanged(lastSelection);
        int newSelection = Math.max(selectedIndex, 0);
        notifyItemChanged(newSelection);

        recyclerView.smoothScrollToPosition(newSelection);
        if (listener != null) {
            listener.onChannelChanged(newSelection);
        }
    }

    @Override
    public int getItemCount() {
        return channels.getEntryCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateChannelView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChannelView((ChannelViewHolder)holder, position);
    }

    public interface ChannelSelectionListener {
        public void onChannelChanged(int index);
        public void onChannelClicked(int index);
    }

    /**
     * Caches the card, its name label and the clickable container found in player_channel_layout.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView nameText;
        LinearLayout container;

        ChannelViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.channel_container);
            nameText = (TextView) itemView.findViewById(R.id.name);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            // The click listener first rebinds the previous selection so it loses its highlight.
            // It then moves the selection to this card's adapter position and scrolls there if the
            // position changed. onChannelClicked fires even when the card was already selected.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelAdapter.this.notifyItemChanged(selectedIndex);
                    int newIndex = ChannelViewHolder.this.getAdapterPosition();
                    if (newIndex != selectedIndex){
                        selectedIndex = newIndex;
                        ChannelAdapter.this.notifyItemChanged(selectedIndex);
                        recyclerView.smoothScrollToPosition(selectedIndex);
                    }
                    if (listener != null){
                        listener.onChannelClicked(selectedIndex);
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

        int columns = visibleCount;
        ChannelLayoutManager manager = new ChannelLayoutManager(context);
        // Slot width is the integer screen width per column plus the half-card margin. For a 1920
        // px screen and 5 columns that is 384 plus the margin, and the offset is 2 such slots.
        int width = (int)Math.floor(getScreenWidth(context) / columns) + context.getResources().getDimensionPixelOffset(R.dimen.play_live_channel_half_card_margin);
        manager.setOffset((int) Math.floor(columns / 2) * width);
        recyclerView.setLayoutManager(manager);
    }

    public void bindChannelView(ChannelViewHolder holder, int position) {
        boolean selected = selectedIndex == position;
        holder.nameText.setText(channels.getEntry(position).channelName);
        holder.nameText.setTypeface(null, selected? Typeface.BOLD: Typeface.NORMAL);
        holder.nameText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                selected
                ? context.getResources().getDimension(R.dimen.play_live_channel_text_selected)
                : context.getResources().getDimension(R.dimen.play_live_channel_text)
        );
        int padding = selected? context.getResources().getDimensionPixelOffset(R.dimen.play_live_channel_text_selected_padding) : context.getResources().getDimensionPixelOffset(R.dimen.play_live_channel_text_padding);
        holder.nameText.setPadding(0, padding, 0, 0);

        holder.container.setSelected(selected);
        holder.container.setEnabled(enabled);

        // Card width is the screen share per visible card minus the full card margin, e.g. 1920 /
        // 5 = 384 minus that margin. It is set on every bind so recycled views get it too.
        int width = (int) Math.floor(getScreenWidth(context) / visibleCount) - context.getResources().getDimensionPixelOffset(R.dimen.play_live_channel_card_margin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.container.setLayoutParams(params);
    }

    public void setChannelSelectionListener(ChannelSelectionListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public ChannelViewHolder inflateChannelView(ViewGroup parent, final int viewType) {
        View channelView = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_channel_layout, parent, false);
        return new ChannelViewHolder(channelView);
    }

    public void selectNext(){
        // Stops at the last index, e.g. once selectedIndex is 9 with 10 channels.
        if(selectedIndex + 1 > channels.getEntryCount() - 1)
            return;
        moveSelection(1);
    }

    public void selectPrevious(){
        // Stops at index 0.
        if(selectedIndex < 1)
            return;
        moveSelection(-1);
    }

    public void selectChannel(int index){
        // Clamps the request into 0 to count minus 1, e.g. 15 becomes 9 and -3 becomes 0 with 10
        // channels. Unlike moves and clicks, this does not call the listener.
        selectedIndex = Math.min(Math.max(index, 0), channels.getEntryCount() - 1);
        notifyItemChanged(selectedIndex);
        recyclerView.scrollToPosition(selectedIndex);
        recyclerView.smoothScrollToPosition(selectedIndex);
    }
}
