/*
 * Binds a list of HistoryRecord to RecyclerView rows. onCreateViewHolder inflates item_history,
 * and ViewHolder looks up its two text views once. onBindViewHolder fills them and sets a tap that
 * starts EditHistoryActivity with the record's id under "sp_id".
 */
package app.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.speech.core.model.HistoryRecord;

import com.sydatro.multiply.R;
import com.sydatro.multiply.calculator.EditHistoryActivity;

import java.util.List;

/**
 * A row per saved note, its text and time; a tap opens the note on the edit screen.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private final List<HistoryRecord> records;

    /**
     * The list is kept as given, not copied, so the row count and contents follow it; after
     * changing it the caller has to notify the adapter.
     */
    public HistoryAdapter(List<HistoryRecord> records) {
        this.records = records;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final HistoryRecord record = records.get(position);
        holder.speechText.setText(record.getSpeechText());
        holder.timestamp.setText(record.getTimestamp());
        // The listener is set again on each bind, so a recycled row opens the record it now shows,
        // not the one it was first built for.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), EditHistoryActivity.class);
            intent.putExtra("sp_id", record.getId());
            view.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView speechText;
        final TextView timestamp;

        ViewHolder(View itemView) {
            super(itemView);
            speechText = itemView.findViewById(R.id.tv_speech_text);
            timestamp = itemView.findViewById(R.id.tv_timestamp);
        }
    }
}
