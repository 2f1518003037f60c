/*
 * Lists candidate navigation routes, with routeIds giving the row order and the map giving each
 * route's path by id. Each row shows the path's label, total time, length and the traffic lights
 * summed over its steps. One row at a time is marked selected. A tap stores its position, redraws
 * every row and reports the position to the page-select listener. setData only stores references,
 * so the caller must notify the adapter.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.navi.NaviUtils;

import java.util.List;
import java.util.Map;

public class RouteListAdapter extends RecyclerView.Adapter<RouteListAdapter.RouteListHolder> {
    private int[] routeIds;
    private Map<Integer, AMapNaviPath> map;

    private OnPageSelectListener onPageSelectListener;

    /**
     * Starts at 0, so the first route is shown selected; setData does not reset it.
     */
    private int selectPosition = 0;

    public void setOnPageSelectListener(OnPageSelectListener onPageSelectListener) {
        this.onPageSelectListener = onPageSelectListener;
    }

    public void setData(Map<Integer, AMapNaviPath> map, int[] routeIds) {
        this.map = map;
        this.routeIds = routeIds;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @NonNull
    @Override
    public RouteListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_navigation_info, parent, false);
        return new RouteListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RouteListHolder holder, int position) {

        // The route id at this row is looked up in the map. A path missing from the map skips the
        // whole bind, including the click listener.
        AMapNaviPath path = map.get(routeIds[holder.getAdapterPosition()]);
        if (path != null) {
            Context context = holder.itemView.getContext();

            holder.tvLabel.setText(path.getLabels());
            holder.tvAllTime.setText(NaviUtils.formatTime(path.getAllTime()));
            String length = NaviUtils.formatLength(context, path.getAllLength());

            // Lights are summed over all steps. Example: steps with 2, 0 and 3 lights give 5,
            // which is shown next to the length; a total of 0 shows the length alone.
            int sumLight = 0;
            List<AMapNaviStep> steps = path.getSteps();
            for (AMapNaviStep step : steps) {
                sumLight += step.getTrafficLightNumber();
            }

            if (sumLight > 0) {
                holder.tvLength.setText(String.format(context.getString(
                        R.string.format_length_and_light), length, sumLight));
            } else {
                holder.tvLength.setText(length);
            }

            // The selected flag is set both ways because holders are recycled and could still
            // carry an earlier state.
            if (position == selectPosition) {
                holder.itemContent.setSelected(true);
            } else {
                holder.itemContent.setSelected(false);
            }

            holder.itemContent.setOnClickListener((View v) -> {
                // The whole list is redrawn so that the row selected before rebinds and loses its
                // selected state.
                selectPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (onPageSelectListener != null) {
                    onPageSelectListener.onPageSelected(selectPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return routeIds != null ? routeIds.length : 0;
    }

    class RouteListHolder extends RecyclerView.ViewHolder {
        LinearLayout itemContent;
        TextView tvLabel;
        TextView tvLength;
        TextView tvAllTime;

        public RouteListHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            tvLength = itemView.findViewById(R.id.all_length);
            tvAllTime = itemView.findViewById(R.id.all_time);
            tvLabel = itemView.findViewById(R.id.route_label);
        }
    }

    public interface OnPageSelectListener {
        void onPageSelected(int position);
    }
}
