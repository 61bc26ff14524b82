package treasuremap.treasuremap.map.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.List;

import treasuremap.treasuremap.R;

/**
 * Rows of the place search in the send form: the place's name over its address (the snippet), in
 * the order of the list the map keeps (its click handler indexes that same list). When a search
 * finds nothing the map adds one place without coordinates whose snippet is the "no result"
 * notice; that row shows the notice alone.
 */
public class LocationAdapter extends BaseAdapter {

    private Context context;
    private List<PoiItem> list;

    public LocationAdapter(Context context, List<PoiItem> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The map hands over a new list after each search, so the reference is replaced.
     */
    public void updateData(List<PoiItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_location, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.item_location_title);
        TextView address = (TextView) convertView.findViewById(R.id.item_location_address);
        PoiItem item = list.get(position);
        if (item.getLatLonPoint() == null) {
            title.setText(item.getSnippet());
            title.setGravity(Gravity.CENTER);
            address.setVisibility(View.GONE);
        } else {
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            String snippet = item.getSnippet();
            address.setText(snippet);
            address.setVisibility(snippet == null || snippet.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }
}
