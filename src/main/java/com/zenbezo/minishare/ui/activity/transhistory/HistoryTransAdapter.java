/*
 * Binds a list of UpdateItem transfer records to rows showing a formatted time, a label built from
 * the peer name, the peer name and the file. The owning dialog fills the public records list
 * directly and calls notifyDataSetChanged. There is one view type: onCreateViewHolder delegates to
 * createViewHolder, and onBindViewHolder reads the record at each position.
 */
package com.zenbezo.minishare.ui.activity.transhistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.event.job.AppHelper;
import app.model.UpdateItem;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryTransAdapter extends RecyclerView.Adapter {

    public List<UpdateItem> records;

    public Context context;
    public String peerName;

    public HistoryTransAdapter(Context context, String peerName) {
        records = new ArrayList<>();
        this.context = context;
        this.peerName = peerName;
    }

    public ViewHolder createViewHolder(ViewGroup parent) {
        // Inflating with a null parent means the row root's layout parameters from the XML are not
        // resolved against the RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item_dialog, null));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UpdateItem item = records.get(position);
        // new Date treats timestamp as milliseconds since the epoch, and AppHelper.formatChatTime
        // turns that into the shown text.
        viewHolder.dateView.setText(AppHelper.formatChatTime(new Date(item.timestamp)));
        // Code 1 uses the send-from string and code 2 uses the receive-from label followed by the
        // receive-from string, both formatted with peerName. Any other code leaves the label with
        // whatever text the recycled row last held.
        if (item.code == 1) {
            viewHolder.fromLabelView.setText(context.getString(R.string.trans_records_item_send_from, peerName));
        } else if (item.code == 2) {
            String receiveStr = context.getString(R.string.trans_records_item_receiver_from, peerName);
            viewHolder.fromLabelView.setText(context.getText(R.string.trans_records_item_receiver_from_label) + receiveStr);
        }
        viewHolder.fromView.setText(peerName);
        viewHolder.titleView.setText(item.file);

        // Only the last row hides the line below it. With 3 records, position 2 hides it and
        // positions 0 and 1 show it. Both branches are needed because rows are recycled across
        // positions.
        if (position == getItemCount() - 1) {
            viewHolder.lineDownView.setVisibility(View.GONE);
        } else {
            viewHolder.lineDownView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does no repeated
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public DmTextView dateView;
        public DmTextView fromLabelView;
        public DmTextView fromView;
        public DmTextView titleView;
        public View lineDownView;

        public ViewHolder(View itemView) {
            super(itemView);
            dateView = (DmTextView) itemView.findViewById(R.id.history_item_date);
            fromLabelView = (DmTextView) itemView.findViewById(R.id.history_item_from_label);
            fromView = (DmTextView) itemView.findViewById(R.id.history_item_from);
            titleView = (DmTextView) itemView.findViewById(R.id.history_item_title);
            lineDownView = itemView.findViewById(R.id.line_down);
        }
    }
}
