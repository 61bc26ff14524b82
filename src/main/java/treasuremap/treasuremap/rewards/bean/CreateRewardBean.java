/*
 * Turns a server's JSON reply about a newly created reward into flat fields. The constructor reads
 * "status" first. Only a 200 status leads on to the balance, the nested "reward" object and, when
 * it is present, a "payment" object. Any other status stores only "message", and an empty input
 * string sets status 0 and a fixed error message without parsing anything. Fields that the chosen
 * branch does not set keep their Java defaults of 0, 0f or null.
 */
package treasuremap.treasuremap.rewards.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import treasuremap.treasuremap.tools.JsonParser;

public class CreateRewardBean {
    private int status;
    private String message;
    private String id;
    private int available_radius;
    private int unavailable_radius;
    private String gateway;
    private String method;
    private String order_string;
    private String payment_id;
    private int payment_channel;
    private long deadline;
    private float balance;

    public CreateRewardBean() {
    }

    public CreateRewardBean(String resultJson) {
        // resultJson must be non-null, because isEmpty is called on it directly; only the empty
        // string takes the no-parse path.
        if (resultJson.isEmpty()) {
            this.setStatus(0);
            this.setMessage("解析错误");
        } else {
            JSONObject jsonObject = JSON.parseObject(resultJson);
            this.setStatus(JsonParser.getInt(jsonObject, "status"));
            // The numeric status alone decides whether the reward fields or the message get
            // filled, so on a non-200 reply id, the radii and balance stay at their defaults.
            if (this.getStatus() == 200) {
                this.setBalance(JsonParser.getFloat(jsonObject, "balance"));
                // A 200 reply must contain a "reward" object, because every read below goes
                // through JsonParser, which calls methods on the object it is given.
                JSONObject rewardObject = jsonObject.getJSONObject("reward");
                this.setId(JsonParser.getString(rewardObject, "id"));
                this.setAvailable_radius(JsonParser.getInt(rewardObject, "available_radius"));
                this.setUnavailable_radius(JsonParser.getInt(rewardObject, "unavailable_radius"));
                // The presence of "payment" picks the channel. With it, the channel is 6 and four
                // strings are copied from the payment object. Without it, the channel is 2 and the
                // reward's "deadline" is read instead, so deadline stays 0 whenever a payment
                // object is present.
                if (jsonObject.containsKey("payment")){
                    this.setPayment_channel(6);
                    JSONObject paymentObject = jsonObject.getJSONObject("payment");
                    this.setGateway(JsonParser.getString(paymentObject,"gateway"));
                    this.setMethod(JsonParser.getString(paymentObject,"method"));
                    this.setOrder_string(JsonParser.getString(paymentObject,"order_string"));
                    // payment_id comes from the payment object's own "id" key and is separate from
                    // the reward id read into id.
                    this.setPayment_id(JsonParser.getString(paymentObject,"id"));
                }else {
                    this.setDeadline(JsonParser.getLong(rewardObject, "deadline"));
                    this.setPayment_channel(2);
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getAvailable_radius() {
        return available_radius;
    }

    public void setAvailable_radius(int available_radius) {
        this.available_radius = available_radius;
    }
    public int getUnavailable_radius() {
        return unavailable_radius;
    }

    public void setUnavailable_radius(int unavailable_radius) {
        this.unavailable_radius = unavailable_radius;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getOrder_string() {
        return order_string;
    }

    public void setOrder_string(String order_string) {
        this.order_string = order_string;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public int getPayment_channel() {
        return payment_channel;
    }

    public void setPayment_channel(int payment_channel) {
        this.payment_channel = payment_channel;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }
}
