/*
 * Mutable holder with one getter and setter pair per field. It pairs a reward id with a longitude
 * and latitude, an integer media type and three string fields named extra, image and video. It
 * does no parsing or checking, and unset fields keep their Java defaults.
 */
package treasuremap.treasuremap.rewards.bean;

public class RewardApplies {
    /**
     * A bare int code; nothing in this class limits its values.
     */
    private int apply_media_type;
    /**
     * Coordinates default to 0.0 when unset, which can't be told apart from a real zero
     * coordinate.
     */
    private double apply_longitude;
    private double apply_latitude;
    private String apply_extra;
    private String apply_image;
    private String apply_video;
    /**
     * Kept as a String, like the id fields that the parsing beans in this package read from JSON.
     */
    private String reward_id;

    public String getReward_id() {
        return reward_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    public double getApply_longitude() {
        return apply_longitude;
    }

    public void setApply_longitude(double apply_longitude) {
        this.apply_longitude = apply_longitude;
    }

    public double getApply_latitude() {
        return apply_latitude;
    }

    public void setApply_latitude(double apply_latitude) {
        this.apply_latitude = apply_latitude;
    }

    public int getApply_media_type() {
        return apply_media_type;
    }

    public void setApply_media_type(int apply_media_type) {
        this.apply_media_type = apply_media_type;
    }

    public String getApply_extra() {
        return apply_extra;
    }

    public void setApply_extra(String apply_extra) {
        this.apply_extra = apply_extra;
    }

    public String getApply_image() {
        return apply_image;
    }

    public void setApply_image(String apply_image) {
        this.apply_image = apply_image;
    }

    public String getApply_video() {
        return apply_video;
    }

    public void setApply_video(String apply_video) {
        this.apply_video = apply_video;
    }
}
