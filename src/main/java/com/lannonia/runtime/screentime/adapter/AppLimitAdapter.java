/*
 * Binds AppInfo rows with an icon, a name and a checkbox, and keeps the checked state in each
 * AppInfo so that every bind redraws the checkbox from that flag. A row tap updates the flags and
 * lastCheckedPos, reports the item to the listener whenever it becomes checked, and then refreshes
 * the whole list so the previously checked row loses its tick. lastCheckedPos starts at -1 and is
 * never read back from the incoming flags, so the single-choice rule holds only when no item in
 * the list passed in is already checked.
 */
package com.lannonia.runtime.screentime.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.data.AppInfo;

import java.util.ArrayList;

/**
 * Single-choice list: at most one AppInfo is checked, tracked by lastCheckedPos, and
 * selecting a row reports it to the listener.
 */
public class AppLimitAdapter extends RecyclerView.Adapter<AppLimitAdapter.ViewHolder> {

    private Context context;
    private ArrayList<AppInfo> listApp = new ArrayList<>();
    /**
     * The selection index within this adapter's list; -1 means nothing is selected.
     */
    private int lastCheckedPos = -1;
    /**
     * Public, and also set through setOnItemClickedListener; a null listener means selections are
     * not reported, though the flags still change.
     */
    public AppLimitAdapter.OnItemClickedListener onItemClickedListener;

    public interface OnItemClickedListener {
        public void onItemClick(AppInfo app);
    }

    public void setOnItemClickedListener(AppLimitAdapter.OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public AppLimitAdapter(Context context, ArrayList<AppInfo> listApp) {
        this.listApp = listApp;
        this.context = context;

    }

    @NonNull
    @Override
    public AppLimitAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_limit, parent, false);
        return new AppLimitAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppLimitAdapter.ViewHolder holder, final int position) {
        final AppInfo appInfo = listApp.get(position);
        holder.imIcon.setImageDrawable(appInfo.getIcon());
        holder.tvName.setText(appInfo.getAppname());
        // The checkbox mirrors the stored flag, not any holder state, and that is what lets the
        // full refresh below clear the old row's tick.
        holder.imCheck.setChecked(appInfo.isCheck());
        // The handler captures the position from bind time, which is compared with lastCheckedPos
        // and later used to index listApp.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == lastCheckedPos) { //click vào chính item đang check
                    // Tapping the selected row while its box is ticked clears the selection: the
                    // flag becomes false, lastCheckedPos becomes -1, and the listener is not
                    // called.
                    if (holder.imCheck.isChecked()) { //hủy check
                        appInfo.setCheck(false);
                        holder.imCheck.setChecked(false);
                        lastCheckedPos = -1;
                    } else { //check
                        // Reached when this row is still recorded as the selection but its
                        // checkbox shows unticked, so the tap selects it again and reports it.
                        appInfo.setCheck(true);
                        holder.imCheck.setChecked(true);
                        if (onItemClickedListener != null) {
                            onItemClickedListener.onItemClick(appInfo);
                        }
                        lastCheckedPos = position;
                    }
                } else { //click vào item từ 1 item khác đang check
                    //hủy check
                    if (lastCheckedPos != -1)
                        listApp.get(lastCheckedPos).setCheck(false);
                    //check
                    appInfo.setCheck(true);
                    // Example: with row 1 checked (lastCheckedPos 1), tapping row 4 clears row 1's
                    // flag, sets row 4's, reports row 4 and sets lastCheckedPos to 4; row 1's
                    // checkbox is only unticked by the refresh below.
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onItemClick(appInfo);
                    }
                    holder.imCheck.setChecked(true);
                    lastCheckedPos = position;
                }
                // Rebinds every row so each checkbox is redrawn from its AppInfo flag; without
                // this the row selected before would keep showing its tick.
                AppLimitAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return listApp.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox imCheck;
        ImageView imIcon;
        TextView tvName;
        LinearLayout line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imCheck = itemView.findViewById(R.id.imCheck);
            imIcon = itemView.findViewById(R.id.imIcon);
            tvName = itemView.findViewById(R.id.tvName);
            line = itemView.findViewById(R.id.line);
            // The font is loaded from assets once per holder through the outer adapter's context.
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Quicksand-Regular.ttf");
            tvName.setTypeface(type);
        }
    }
}
