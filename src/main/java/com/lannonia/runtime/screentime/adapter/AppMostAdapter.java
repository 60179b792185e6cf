/*
 * Lists TimeApp entries with an icon, a name, the last-used date, the foreground time and a bar
 * showing each app's share of the combined foreground time of the whole list. Each bind sums the
 * foreground times over every entry to get that total, then scales the row's own time to a
 * percentage. The date and duration strings come from AppUtil, and the font is applied once per
 * holder when it is created.
 */
package com.lannonia.runtime.screentime.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.lannonia.runtime.screentime.AppUtil;
import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.data.TimeApp;

import java.util.ArrayList;

public class AppMostAdapter extends  RecyclerView.Adapter<AppMostAdapter.ViewHolder>{
    private ArrayList<TimeApp> listTime = new ArrayList<>();
    private Context context;
    public AppMostAdapter(ArrayList<TimeApp> listTime,Context context) {
        this.listTime = listTime;
        this.context = context;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_most, parent, false);
        return new AppMostAdapter.ViewHolder(view);
    }

    /**
     * The bind reads UsageStats getters, which the platform provides from API 21, and this
     * annotation records that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TimeApp timeApp =listTime.get(position);
        // Recomputed from the whole list on each bind, so the percentages always use the list's
        // current contents.
        long sum = 0;
        for (TimeApp temp : listTime) {
            sum += temp.getUsageStats().getTotalTimeInForeground();
        }
        holder.icon.setImageDrawable(timeApp.getIcon());
        holder.name.setText(timeApp.getNameApp());
        // getLastTimeUsed is a timestamp in milliseconds, which AppUtil formats for the label that
        // follows the prefix.
        holder.lastUse.setText("Last: "+ AppUtil.convertDate(timeApp.getUsageStats().getLastTimeUsed()));
        holder.time.setText(AppUtil.converttoTime(timeApp.getUsageStats().getTotalTimeInForeground()));
        // Example: foreground times of 30, 60 and 10 minutes sum to 100 minutes, so the 60-minute
        // row gets 60 / 100 * 100 = 60; the cast to double keeps the fraction, which division of
        // two longs would truncate to 0.
        holder.seekBar.setProgress((int) ((double) timeApp.getUsageStats().getTotalTimeInForeground() / sum * 100));

    }

    @Override
    public int getItemCount() {
        return listTime.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name,lastUse,time;
        ProgressBar seekBar;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.nameApp);
            lastUse = itemView.findViewById(R.id.lastUse);
            time = itemView.findViewById(R.id.tvTime);
            seekBar = itemView.findViewById(R.id.seek);

            // One asset load per holder; the same Typeface is applied to all three text views.
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Quicksand-Regular.ttf");
            name.setTypeface(type);
            lastUse.setTypeface(type);
            time.setTypeface(type);

        }
    }
}
