/*
 * Shows a list of AppInfo entries as rows with a name, an icon and an add button, and passes the
 * tapped row's AppInfo to a listener the caller registers. Rows are inflated from item_allow, and
 * each holder applies the asset font once when it is created. The constructor keeps a reference to
 * the caller's list rather than copying it, so the caller must notify the adapter after changing
 * that list.
 */
package com.lannonia.runtime.screentime.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.data.AppInfo;

import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

    private Context context;
    private ArrayList<AppInfo> listApp = new ArrayList<>();
    /**
     * Public, and also set through setOnItemClickedListener; while it is null, taps on the add
     * button do nothing.
     */
    public OnItemClickedListener onItemClickedListener;

    public interface OnItemClickedListener {
        public void onItemClick(AppInfo app);
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }


    public AppAdapter(Context context, ArrayList<AppInfo> listApp) {
        this.listApp = listApp;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allow, parent, false);
        return new AppAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The click handler closes over this AppInfo rather than the position, so a tap reports
        // the item bound at the last bind of this holder.
        final AppInfo appInfo = listApp.get(position);
        holder.tvNameApp.setText(appInfo.getAppname());
        holder.imIcon.setImageDrawable(appInfo.getIcon());
        // Set on every bind because holders are recycled between rows.
        holder.imAdd.setImageResource(R.drawable.add);
        holder.imAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener != null) {
                    onItemClickedListener.onItemClick(appInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listApp.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imAdd, imIcon;
        TextView tvNameApp;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imAdd = itemView.findViewById(R.id.imAdd);
            imIcon = itemView.findViewById(R.id.imIcon);
            tvNameApp = itemView.findViewById(R.id.tvNameApp);
            // Reads the font through the outer adapter's context, so the constructor must have set
            // it before the first holder is built; this load runs once per holder, not once per
            // bind.
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Quicksand-Regular.ttf");
            tvNameApp.setTypeface(type);
        }
    }
}
