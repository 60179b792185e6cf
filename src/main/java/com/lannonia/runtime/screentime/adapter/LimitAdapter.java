/*
 * Shows one row per AppLimit, resolving the app's icon and label from its package name through
 * PackageManager at bind time and formatting the stored limit as hours and minutes. A tapped row
 * hands its AppLimit to a listener set with setOnItemClickedListener. When a package is not
 * installed, the lookups fall back to no icon and a blank name instead of aborting the bind. The
 * list passed to the constructor is held by reference, so the caller must notify the adapter after
 * changing it.
 */
package com.lannonia.runtime.screentime.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.data.AppLimit;

import java.util.ArrayList;

public class LimitAdapter extends RecyclerView.Adapter<LimitAdapter.ViewHolder> {

    private ArrayList<AppLimit> limits = new ArrayList<>();
    private Context context;

    public LimitAdapter(Context context,ArrayList<AppLimit> limits) {
        this.context = context;
        this.limits = limits;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_limit, parent, false);
        return new LimitAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Declared final so the click handler below can capture this row's AppLimit.
        final AppLimit appLimit =limits.get(position);

        Drawable icon = null;
        try {
            // The package may have been uninstalled; if so, the icon is cleared, so none is left
            // over from a recycled row.
            icon = context.getPackageManager().getApplicationIcon(appLimit.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.icon.setImageDrawable(icon);

        // With an integer value of 135 this gives 135 / 60 = 2 and 135 % 60 = 15, shown as "2 hour
        // 15 min"; the remainder always lands in the minutes part.
        holder.time.setText(appLimit.getTime()/60+" hour "+appLimit.getTime()%60+" min");

        // Taken from the application context; it performs the same kind of package lookup as the
        // icon query above.
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        String nameapp = " ";
        try {
            // A failed lookup leaves the name blank, not the text of an earlier bind of this
            // holder.
            applicationInfo = packageManager.getApplicationInfo(appLimit.getPackageName(), PackageManager.GET_META_DATA);
            nameapp  = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.nameApp.setText(nameapp);

        // Each bind replaces the listener on the row, so a recycled holder always reports the
        // AppLimit it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener != null) {
                    onItemClickedListener.onItemClick(appLimit);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return limits.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameApp, time;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            nameApp = itemView.findViewById(R.id.tvName);
            time = itemView.findViewById(R.id.time);

            // The font is loaded from assets once per holder through the adapter's context, and
            // the same Typeface is applied to both text views.
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Quicksand-Regular.ttf");
            nameApp.setTypeface(type);
            time.setTypeface(type);
        }
    }

    /**
     * Null until setOnItemClickedListener is called; while it is null, taps on rows do nothing.
     */
    public LimitAdapter.OnItemClickedListener onItemClickedListener;

    public interface OnItemClickedListener {
        public void onItemClick(AppLimit appLimit);
    }

    public void setOnItemClickedListener(LimitAdapter.OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }
}
