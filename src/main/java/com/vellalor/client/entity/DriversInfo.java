/*
 * Plain data holder for one driver record. Every property is a String with a getter and setter
 * whose names keep the underscore form of the field, for example getDriver_portrait_url for
 * driver_portrait_url. Coordinates, ratings, weights and flags are all kept as text, so any caller
 * that needs a number or a boolean has to parse it.
 */
package com.vellalor.client.entity;

// Driver/knight/car driver as stored under drivers/<id> and its online node.
public class DriversInfo {

    private String id;
    private String name;
    private String mobile;
    /**
     * Latitude and longitude are stored as strings; unlike OrderInfo, no point helper is provided
     * here.
     */
    private String latitude;
    private String longitude;
    private String driver_portrait_url;
    private String experience;
    private String stars;
    /**
     * The is_ flags are strings, and this class defines no meaning for their values.
     */
    private String is_crown;
    private String is_full_time;
    private String is_share_order;
    /**
     * Both weights are text with no unit or comparison given here.
     */
    private String real_weight;
    private String allow_weight;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getDriver_portrait_url() { return driver_portrait_url; }
    public void setDriver_portrait_url(String driver_portrait_url) { this.driver_portrait_url = driver_portrait_url; }
    public String getExperience() { return experience; }
    public void setExperience(String experience) { this.experience = experience; }
    public String getStars() { return stars; }
    public void setStars(String stars) { this.stars = stars; }
    public String getIs_crown() { return is_crown; }
    public void setIs_crown(String is_crown) { this.is_crown = is_crown; }
    public String getIs_full_time() { return is_full_time; }
    public void setIs_full_time(String is_full_time) { this.is_full_time = is_full_time; }
    public String getIs_share_order() { return is_share_order; }
    public void setIs_share_order(String is_share_order) { this.is_share_order = is_share_order; }
    public String getReal_weight() { return real_weight; }
    public void setReal_weight(String real_weight) { this.real_weight = real_weight; }
    public String getAllow_weight() { return allow_weight; }
    public void setAllow_weight(String allow_weight) { this.allow_weight = allow_weight; }
}
