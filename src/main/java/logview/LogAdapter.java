/*
 * Keeps a growing list of EGLog entries and shows each one as a row with time, tag and content
 * text. addLog appends an entry and tells the RecyclerView about the one new position. Binding
 * reads entries by position from the same list.
 */
package logview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eg.international.idr285.R;

import java.util.ArrayList;
import java.util.List;

public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {

    private List<EGLog> logList = new ArrayList<>();

    /**
     * Appends to the end and signals only that slot, so with three entries the new one lands at
     * index 3 and earlier rows are not rebound.
     */
    public void addLog(EGLog egLog) {
        logList.add(egLog);
        notifyItemInserted(logList.size() - 1);
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log, parent, false);
        return new LogViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        EGLog currentLog = logList.get(position);
        holder.tvTime.setText(currentLog.getTime());
        holder.tvTag.setText(currentLog.getTag());
        holder.tvContent.setText(currentLog.getContent());
    }

    @Override
    public int getItemCount() {
        return logList.size();
    }

    /**
     * Looks up the three text views once per row view, so binding only sets their text.
     */
    static class LogViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvTag;
        TextView tvContent;

        LogViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvTag = itemView.findViewById(R.id.tvTag);
            tvContent = itemView.findViewById(R.id.tvContent);
        }
    }
}
