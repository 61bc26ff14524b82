/*
 * Turns two maps keyed by reward id, one of page views and one of reward beans, into the ordered
 * page list that a ViewPager shows. updateData rebuilds the list and an id-to-position table, then
 * tells the pager to refresh. A lone default entry becomes the only page. Otherwise available
 * rewards come first and unavailable ones follow. getRewardIndex uses the table so callers can
 * jump from a reward id to its page, and instantiateItem and destroyItem attach and detach those
 * same view objects.
 */
package treasuremap.treasuremap.map.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import treasuremap.treasuremap.map.TreasureMapFragment;
import treasuremap.treasuremap.map.bean.MapRewardsBean;

public class RewardPagerAdapter extends PagerAdapter {
    private List<View> list = new ArrayList<View>(); //数据
    /**
     * Holds the position in list for each reward id, so it must be rebuilt whenever list is
     * rebuilt.
     */
    private HashMap<String, Integer> rewardIdIndex = new HashMap<>(); //悬赏id对应列表的索引

    /**
     * An unknown id is logged and yields 0, the same as the first page, so callers cannot tell a
     * miss from a hit on page 0.
     */
    public int getRewardIndex(String reward_id) {
        int pos = 0;
        if(rewardIdIndex.containsKey(reward_id)) {
            pos = rewardIdIndex.get(reward_id);
        } else {
            Log.e("RewardPagerAdapter", "reward not exist, reward_id=" + reward_id);
        }

        return pos;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        try {
            ((ViewPager) container).addView(list.get(position), 0);
            return list.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        try {
            ((ViewPager) container).removeView((View) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * beans must be non-null whenever views holds anything besides the default entry, because
     * addView calls beans.containsKey.
     */
    public void updateData(Map<String, View> views, Map<String, MapRewardsBean> beans) {
        map2list(views, beans);
        notifyDataSetChanged();
    }

    /**
     * 地图中的数据是hashmap，转化为list：
     * 只有默认项时只放入默认项；
     * 否则可用的悬赏排在前面，不可用的悬赏排在后面
     */
    private void map2list(Map<String, View> views, Map<String, MapRewardsBean> beans) {
        // Fresh collections replace the old ones, so stale ids never map into the new list.
        list = new ArrayList<>();
        rewardIdIndex = new HashMap<>();

        if(views == null || views.isEmpty())
            return;

        if(views != null && views.size() == 1 && views.containsKey(TreasureMapFragment.Default_Id)) { //只有默认项
            rewardIdIndex.put(TreasureMapFragment.Default_Id, list.size());
            list.add(views.get(TreasureMapFragment.Default_Id));
        } else {
            // Two passes over the same map put available rewards first. Within each group, order
            // follows the map's iteration order. If the order is a (available), b (unavailable), c
            // (available), the list becomes a, c, b and the indices are a=0, c=1, b=2.
            addView(true, views, beans);
            addView(false, views, beans);
        }
    }

    /**
     * 添加点
     */
    private void addView(boolean needAvailable, Map<String, View> views, Map<String, MapRewardsBean> beans) {
        Iterator<String> it = views.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            // Removes the default entry from the caller's views map through the iterator, so it is
            // gone for the second pass and for the caller.
            if(key.equals(TreasureMapFragment.Default_Id)) { //去掉默认项
                it.remove();
                continue;
            }

            View view = views.get(key);
            // A view with no matching bean gets no page and no index.
            if(beans.containsKey(key)) {
                MapRewardsBean bean = beans.get(key);
                if(needAvailable) {
                    if(bean.isAvailable()) { //可用的悬赏
                        // The index is keyed by the bean's own id, not by the map key.
                        rewardIdIndex.put(bean.getId(), list.size());
                        list.add(view);
                    }
                } else {
                    if(!bean.isAvailable()) { //不可用的悬赏
                        rewardIdIndex.put(bean.getId(), list.size());
                        list.add(view);
                    }
                }
            }
        }
    }
}
