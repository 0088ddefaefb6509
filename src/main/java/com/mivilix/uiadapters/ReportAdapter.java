/*
 * Lists report reasons as text rows and passes the tapped row's position to an
 * OnReportClickListener. The caller looks up the reason itself from that position. setListener
 * must be called before any row is tapped, because the click handler calls the listener without a
 * null check.
 */
package com.mivilix.uiadapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.R;
import com.mivilix.model.SimpleText;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<SimpleText> reasons = new ArrayList<>();
    /**
     * Null until setListener is called; the row click calls it directly.
     */
    OnReportClickListener listener;

    public void setListener(OnReportClickListener listener) {
        this.listener = listener;
    }

    public ReportAdapter(List<SimpleText> reasons) {
        this.reasons = reasons;
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SimpleText item = reasons.get(position);
        ReportViewHolder viewHolder = (ReportViewHolder) holder;
        viewHolder.reasonText.setText(item.getText());

        // The position is stored as a tag so a click during a layout pass, when the adapter
        // position is -1, still finds its row.
        viewHolder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item, parent, false);
        return new ReportViewHolder(itemView);
    }

    private class ReportViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView reasonText;

        public ReportViewHolder(View itemView) {
            super(itemView);
            reasonText = itemView.findViewById(R.id.text_report);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAbsoluteAdapterPosition();

                    if (pos < 0) {
                        pos = (int) itemView.getTag();
                    }

                    // Only the position is handed over; it indexes the list given to the
                    // constructor.
                    listener.onReasonSelected(pos);
                }
            });
        }
    }

    /**
     * Callback for a chosen reason; position is an index into the constructor's reasons list.
     */
    public interface OnReportClickListener {
        void onReasonSelected(int position);
    }
}
