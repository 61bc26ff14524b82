/*
 * Parses a rewards response. It stores the status and, when the status is not 200, the server
 * message. On 200 it turns each element of the "rewards" array into a MapRewardsBean, in array
 * order.
 */
package treasuremap.treasuremap.map.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import treasuremap.treasuremap.tools.JsonParser;

public class MapRewards {
    private int status;
    private String message;
    private List<MapRewardsBean> list = new ArrayList<MapRewardsBean>();

    public MapRewards() { }

    public MapRewards(String data) {
        // An empty string skips JSON parsing and reports status 0 with a parse-error message and
        // an empty list.
        if(data.isEmpty()) {
            this.setStatus(0);
            this.setMessage("解析错误");
            return;
        }

        JSONObject json = JSON.parseObject(data);

        this.setStatus( JsonParser.getInt(json, "status") );
        if(this.status != 200) {
            this.setMessage( JsonParser.getString(json, "message") );
        } else {
            // Each element is handed over as a JSON string, and MapRewardsBean parses it again.
            JSONArray array = json.getJSONArray("rewards");
            for(int i = 0; i < array.size(); i ++) {
                MapRewardsBean bean = new MapRewardsBean(array.getString(i));
                list.add(bean);
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<MapRewardsBean> getList() {
        return list;
    }

    public void setList(List<MapRewardsBean> list) {
        this.list = list;
    }
}
