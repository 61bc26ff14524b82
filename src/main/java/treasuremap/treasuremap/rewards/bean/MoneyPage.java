/*
 * Turns a server's JSON reply into a status, a message and a list of MoneyItem records built from
 * its "reconciliations" array. Only a 200 status fills the list. Any other status stores "message"
 * instead. An empty input string sets status 0 and a fixed error message, and in both of these
 * cases the list stays empty.
 */
package treasuremap.treasuremap.rewards.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import treasuremap.treasuremap.tools.JsonParser;

public class MoneyPage {
    private int status;
    private String message;
    /**
     * Initialised here so that getItems returns an empty list rather than null after an empty or
     * non-200 reply.
     */
    private List<MoneyItem> items = new ArrayList<>();

    public MoneyPage() {
    }


    public MoneyPage(String resultJson) {
        if (resultJson.isEmpty()) {
            this.setStatus(0);
            this.setMessage("解析错误");
        } else {
            JSONObject jsonObject = JSON.parseObject(resultJson);
            this.setStatus(JsonParser.getInt(jsonObject, "status"));
            if (status == 200) {
                // A 200 reply must carry the "reconciliations" array, because the loop calls size
                // on it.
                JSONArray jsonArray = jsonObject.getJSONArray("reconciliations");
                items = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    MoneyItem item = new MoneyItem();
                    // fastjson's getIntValue returns 0 for a missing key, so an absent id, price,
                    // type or expense reads as 0.
                    item.id = object.getIntValue("id");
                    item.price = object.getIntValue("price");
                    // The JSON key "reconciliation_type" is stored in the field type.
                    item.type = object.getIntValue("reconciliation_type");
                    item.expense = object.getIntValue("expense");
                    // created_at arrives as text and is parsed with Long.valueOf. A missing or
                    // non-numeric value throws NumberFormatException and ends the constructor.
                    item.created_at = Long.valueOf(object.getString("created_at"));
                    items.add(item);
                }
            } else {
                this.setMessage(JsonParser.getString(jsonObject, "message"));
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

    public List<MoneyItem> getItems() {
        return items;
    }

    public void setItems(List<MoneyItem> items) {
        this.items = items;
    }

    /**
     * This is a non-static inner class, so each MoneyItem needs an enclosing MoneyPage instance,
     * which is supplied here by creating items inside the constructor.
     */
    public class MoneyItem {
        public int id;
        public int price;
        public int type;
        public int expense;
        public long created_at;
    }
}
