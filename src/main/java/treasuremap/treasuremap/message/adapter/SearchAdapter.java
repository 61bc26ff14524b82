package treasuremap.treasuremap.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.message.bean.SearchBean;

/**
 * Rows of the message search: the reward owner's avatar and nickname and the manifesto, in the
 * order of the list the search screen keeps (its click handler indexes that same list).
 */
public class SearchAdapter extends BaseAdapter {

    private Context context;
    private List<SearchBean> list;

    public SearchAdapter(Context context, List<SearchBean> list) {
        this.context = context;
        this.list = list;
    }

    public void updateData(List<SearchBean> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_search_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.item_search_nickname);
            holder.manifesto = (TextView) convertView.findViewById(R.id.item_search_manifesto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchBean item = list.get(position);
        holder.nickname.setText(item.getNickname());
        holder.manifesto.setText(item.getManifesto());
        ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatar);
        return convertView;
    }

    private static class ViewHolder {
        CircleImageView avatar;
        TextView nickname;
        TextView manifesto;
    }
}
