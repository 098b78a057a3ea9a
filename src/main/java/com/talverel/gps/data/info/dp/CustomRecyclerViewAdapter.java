/*
 * Feeds a RecyclerView with one row per GpsSatellite from the list handed to the constructor,
 * showing its PRN, signal strength, whether it is used in the fix, elevation and azimuth. The
 * adapter keeps the caller's list reference rather than a copy, so later edits to that list appear
 * once the adapter is notified. Rows are inflated in onCreateViewHolder, their child views are
 * looked up once in ViewHolder, and onBindViewHolder only writes values into those cached views.
 */
package com.talverel.gps.data.info.dp;

import android.app.Activity;
import android.location.GpsSatellite;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CustomRecyclerViewAdapter extends RecyclerView.Adapter<CustomRecyclerViewAdapter.ViewHolder>{
    private List<GpsSatellite> satellites = new ArrayList<>();

    private LayoutInflater mInflater;
    Activity mctx;

    // data is passed into the constructor
    CustomRecyclerViewAdapter(Activity context, List<GpsSatellite> satellites) {
        this.mInflater = LayoutInflater.from(context);
        // The list is stored as given; getItemCount and onBindViewHolder read it directly, so it
        // must not be null.
        this.satellites = satellites;
        this.mctx = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public CustomRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.custom_table_detail_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final CustomRecyclerViewAdapter.ViewHolder holder, int position) {
        GpsSatellite gpsSatellite = satellites.get(position);

        float azimuth = gpsSatellite.getAzimuth();
        float elevation = gpsSatellite.getElevation();
        boolean user = gpsSatellite.usedInFix();
        int ids = gpsSatellite.getPrn();
        float snr = gpsSatellite.getSnr();

        holder.ids.setText(ids + "");
        // SNR is truncated to an int for the bar, e.g. 37.8 becomes 37; the bar clamps values
        // beyond its own range.
        holder.Progress.setProgress((int) snr);
        // Satellites used in the current position fix get the tick image; every other satellite
        // gets the failure image.
        if (user == true){
            holder.isfix.setImageResource(R.drawable.boolen_tru);
        }else {
            holder.isfix.setImageResource(R.drawable.fail);
        }
        // Degree text comes straight from float concatenation, so an elevation of 45 shows as
        // "45.0°".
        holder.elevation.setText(elevation + "°");
        holder.azimuth.setText(azimuth + "°");
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return satellites.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView ids, elevation, azimuth;
        ProgressBar Progress;
        ImageView isfix;

        ViewHolder(View itemView) {
            super(itemView);
            ids = itemView.findViewById(R.id.ids);
            Progress = itemView.findViewById(R.id.Progress);
            isfix = itemView.findViewById(R.id.isfix);
            elevation = itemView.findViewById(R.id.elevation);
            azimuth = itemView.findViewById(R.id.azimuth);
        }
    }
}
