/*
 * Binds ParkingZone items to list rows. Each row shows the zone's active icon and coloured name,
 * the bolded price label, and the block-price line when the zone has one. Rows are recycled
 * through a ZoneViewHolder stored as the view's tag. The holder finds its TextViews on first use
 * and caches them.
 */
package lt.renvobex.mcity.palanga.Parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

public class ZoneAdapter extends ArrayAdapter<ParkingZone> {
    private LayoutInflater inflater;
    /**
     * Row layout; it must contain views with the ids title, min_price and hour_price.
     */
    private int layoutResId;

    public ZoneAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ZoneViewHolder holder;

        // A new row is inflated and given a holder as its tag; a recycled row reads back the
        // holder it was given earlier.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ZoneViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ZoneViewHolder) convertView.getTag();
        }

        ParkingZone zone = getItem(position);

        // The zone icon goes on the title as its left compound drawable.
        holder.getTitleView().setCompoundDrawablesWithIntrinsicBounds(zone.getActiveIconRes(),0,0,0);

        String zoneTitle = MyApplication.getInstance().getString(zone.getNameRes());
        holder.getTitleView().setText(zoneTitle);
        holder.getTitleView().setTextColor(MyApplication.getInstance().getResources().getColor(zone.getColorRes()));

        holder.getHourPriceView().setText(AppUtils.styleBoldPrefix(zone.getPriceLabel()));
        // An empty duration label hides the second price line. The else branch sets it visible
        // again, because a recycled row may have been hidden for an earlier zone.
        if (zone.getDurationLabel().equals("")) {
            holder.getMinPriceView().setVisibility(View.GONE);
        }else {
            holder.getMinPriceView().setVisibility(View.VISIBLE);
            holder.getMinPriceView().setText(AppUtils.styleBoldPrefix(zone.getDurationLabel()));
        }

        return convertView;
    }

    /**
     * Looks up each view only on first access and keeps it, so recycled rows skip repeated
     * findViewById calls.
     */
    class ZoneViewHolder{
        private View rootView;
        private TextView titleView;
        private TextView minPriceView;
        private TextView hourPriceView;

        ZoneViewHolder(View base){
            this.rootView = base;
        }

        TextView getTitleView(){
            if(titleView == null)
                this.titleView = (TextView) rootView.findViewById(R.id.title);

            return titleView;
        }

        TextView getMinPriceView(){
            if(minPriceView == null)
                this.minPriceView = (TextView) rootView.findViewById(R.id.min_price);

            return minPriceView;
        }

        TextView getHourPriceView(){
            if(hourPriceView == null)
                this.hourPriceView = (TextView) rootView.findViewById(R.id.hour_price);

            return hourPriceView;
        }
    }
}
