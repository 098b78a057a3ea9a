package com.talverel.gps.data.info.dp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter for the GNSS satellite list: one row per svid, with its constellation, elevation and
 * azimuth taken from the same index of the other lists.
 */
public class SatelliteListRecyclerViewAdapter extends RecyclerView.Adapter<SatelliteListRecyclerViewAdapter.ViewHolder> {
    // Names of the GnssStatus constellation types, by their values.
    private static final String[] CONSTELLATIONS = {"Unknown", "GPS", "SBAS", "GLONASS", "QZSS", "BeiDou", "Galileo", "IRNSS"};

    private ArrayList<Integer> svids;
    /**
     * All four lists must be at least as long as svids. getItemCount counts only svids, and a
     * shorter list throws on bind.
     */
    private ArrayList<Float> azimuths, elevations, types;

    private LayoutInflater mInflater;
    Activity mctx;

    // The caller's lists are kept, not copied, so the caller refreshes the rows by changing them
    // and notifying the adapter.
    SatelliteListRecyclerViewAdapter(Activity context, ArrayList<Integer> svids, ArrayList<Float> azimuths,
                                     ArrayList<Float> elevations, ArrayList<Float> types) {
        this.mInflater = LayoutInflater.from(context);
        this.svids = svids;
        this.azimuths = azimuths;
        this.elevations = elevations;
        this.types = types;
        this.mctx = context;
    }

    @Override
    public SatelliteListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = mInflater.inflate(R.layout.satellite_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SatelliteListRecyclerViewAdapter.ViewHolder holder, int position) {
        // Types are kept as floats and cut to int, so 5.0f shows "BeiDou"; out-of-range values
        // show "Unknown".
        int type = types.get(position).intValue();

        // Concatenating with "" makes a String, since setText(int) would read the number as a
        // resource id.
        holder.svid.setText(svids.get(position) + "");
        holder.type.setText(type >= 0 && type < CONSTELLATIONS.length ? CONSTELLATIONS[type] : CONSTELLATIONS[0]);
        // Degrees are shown as the raw float text, as CustomRecyclerViewAdapter writes them.
        holder.elevation.setText(elevations.get(position) + "°");
        holder.azimuth.setText(azimuths.get(position) + "°");
    }

    @Override
    public int getItemCount() {
        return svids.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView svid, type, elevation, azimuth;

        ViewHolder(View itemView) {
            super(itemView);
            svid = itemView.findViewById(R.id.svid);
            type = itemView.findViewById(R.id.type);
            elevation = itemView.findViewById(R.id.elevation);
            azimuth = itemView.findViewById(R.id.azimuth);
        }
    }
}
