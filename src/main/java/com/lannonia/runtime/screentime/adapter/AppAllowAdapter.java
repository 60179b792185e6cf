/*
 * Displays AppInfo rows from the same item_allow layout as the add list, but the row button shows
 * the sub drawable, and the tapped row's AppInfo is handed to a registered listener. The list
 * given to the constructor is held by reference, not copied, so the caller must notify the adapter
 * after changing it. Each holder applies the asset font once when it is created, using the
 * adapter's context.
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

public class AppAllowAdapter extends RecyclerView.Adapter<AppAllowAdapter.ViewHolder> {

    private Context context;
    private ArrayList<AppInfo> listApp = new ArrayList<>();
    /**
     * Left null until setOnItemClickedListener is called; while it is null, taps on the row button
     * are dropped.
     */
    public AppAllowAdapter.OnItemClickedListener onItemClickedListener;

    public interface OnItemClickedListener {
        public void onItemClick(AppInfo app);
    }

    public void setOnItemClickedListener(AppAllowAdapter.OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public AppAllowAdapter(Context context, ArrayList<AppInfo> listApp) {
        this.listApp = listApp;
        this.context = context;
    }

    @NonNull
    @Override
    public AppAllowAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allow, parent, false);
        return new AppAllowAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppAllowAdapter.ViewHolder holder, final int position) {
        // The handler captures this item, not the position, so the listener receives whatever
        // AppInfo was bound to this holder most recently.
        final AppInfo appInfo = listApp.get(position);
        holder.tvNameApp.setText(appInfo.getAppname());
        holder.imIcon.setImageDrawable(appInfo.getIcon());
        // Set on every bind so a recycled holder always shows the sub drawable on the imAdd view.
        holder.imAdd.setImageResource(R.drawable.sub);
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
            // Uses the outer adapter's context, which the constructor sets before RecyclerView
            // asks for any holder.
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Quicksand-Regular.ttf");
            tvNameApp.setTypeface(type);
        }
    }
}
