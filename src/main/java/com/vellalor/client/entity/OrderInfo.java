/*
 * Data holder for one order. Almost every property is a String with a getter and setter;
 * price_difference is the only number. There are four coordinate pairs: sender, reciever, buy and
 * list. Each pair has setters only and is read back as an AMap LatLonPoint through getSenderPoint,
 * getRecieverPoint, getBuyPoint and getListPoint, which all go through the private point helper.
 * Driver and car-driver positions stay plain strings with ordinary getters. Because all fields
 * default to null except price_difference, which defaults to 0.0, callers must handle properties
 * that were never set.
 */
package com.vellalor.client.entity;

import com.amap.api.services.core.LatLonPoint;

// A driver, errand or car order as the server and the sync tree hold it.
public class OrderInfo {

    /**
     * id and order_id are separate properties; nothing in this class links them.
     */
    private String id;
    private String order_id;
    private String order_type;
    private String status;
    private String created_at;
    private String time;
    private String address_label;
    private String distance;
    private String driving_charge;
    private String waiting_charge;
    private String waiting_time;
    private String front_money;
    private String pay_style;
    private String online_pay_status;
    private String driver_id;
    /**
     * These positions are exposed only as strings, not as points.
     */
    private String driver_latitude;
    private String driver_longitude;
    private String cardriver_id;
    private String cardriver_latitude;
    private String cardriver_longitude;
    private String reject_driver_id;
    private String knight_id;
    private String knight_type;
    private String reject_knight_id;
    private String subtotal;
    private String good_weight;
    private String good_charge;
    /**
     * A primitive double, so an unset value reads as 0.0, not null.
     */
    private double price_difference;
    private String is_share_order;
    private String is_time_order;
    private String sender_address;
    /**
     * Sender coordinates have no plain getter; getSenderPoint reads them.
     */
    private String sender_lat;
    private String sender_lng;
    private String reciever_address;
    private String reciever_lat;
    private String reciever_lng;
    private String buy_address;
    private String buy_lat;
    private String buy_lng;
    private String list_address;
    private String list_content;
    private String list_time;
    private String list_lat;
    private String list_lng;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOrder_id() { return order_id; }
    public void setOrder_id(String order_id) { this.order_id = order_id; }
    public String getOrder_type() { return order_type; }
    public void setOrder_type(String order_type) { this.order_type = order_type; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getAddress_label() { return address_label; }
    public void setAddress_label(String address_label) { this.address_label = address_label; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
    public String getDriving_charge() { return driving_charge; }
    public void setDriving_charge(String driving_charge) { this.driving_charge = driving_charge; }
    public String getWaiting_charge() { return waiting_charge; }
    public void setWaiting_charge(String waiting_charge) { this.waiting_charge = waiting_charge; }
    public String getWaiting_time() { return waiting_time; }
    public void setWaiting_time(String waiting_time) { this.waiting_time = waiting_time; }
    public String getFront_money() { return front_money; }
    public void setFront_money(String front_money) { this.front_money = front_money; }
    public String getPay_style() { return pay_style; }
    public void setPay_style(String pay_style) { this.pay_style = pay_style; }
    public String getOnline_pay_status() { return online_pay_status; }
    public void setOnline_pay_status(String online_pay_status) { this.online_pay_status = online_pay_status; }
    public String getDriver_id() { return driver_id; }
    public void setDriver_id(String driver_id) { this.driver_id = driver_id; }
    public String getDriver_latitude() { return driver_latitude; }
    public void setDriver_latitude(String driver_latitude) { this.driver_latitude = driver_latitude; }
    public String getDriver_longitude() { return driver_longitude; }
    public void setDriver_longitude(String driver_longitude) { this.driver_longitude = driver_longitude; }
    public String getCardriver_id() { return cardriver_id; }
    public void setCardriver_id(String cardriver_id) { this.cardriver_id = cardriver_id; }
    public String getCardriver_latitude() { return cardriver_latitude; }
    public void setCardriver_latitude(String cardriver_latitude) { this.cardriver_latitude = cardriver_latitude; }
    public String getCardriver_longitude() { return cardriver_longitude; }
    public void setCardriver_longitude(String cardriver_longitude) { this.cardriver_longitude = cardriver_longitude; }
    public String getReject_driver_id() { return reject_driver_id; }
    public void setReject_driver_id(String reject_driver_id) { this.reject_driver_id = reject_driver_id; }
    public String getKnight_id() { return knight_id; }
    public void setKnight_id(String knight_id) { this.knight_id = knight_id; }
    public String getKnight_type() { return knight_type; }
    public void setKnight_type(String knight_type) { this.knight_type = knight_type; }
    public String getReject_knight_id() { return reject_knight_id; }
    public void setReject_knight_id(String reject_knight_id) { this.reject_knight_id = reject_knight_id; }
    public String getSubtotal() { return subtotal; }
    public void setSubtotal(String subtotal) { this.subtotal = subtotal; }
    public String getGood_weight() { return good_weight; }
    public void setGood_weight(String good_weight) { this.good_weight = good_weight; }
    public String getGood_charge() { return good_charge; }
    public void setGood_charge(String good_charge) { this.good_charge = good_charge; }
    public double getPrice_difference() { return price_difference; }
    public void setPrice_difference(double price_difference) { this.price_difference = price_difference; }
    public String getIs_share_order() { return is_share_order; }
    public void setIs_share_order(String is_share_order) { this.is_share_order = is_share_order; }
    public String getIs_time_order() { return is_time_order; }
    public void setIs_time_order(String is_time_order) { this.is_time_order = is_time_order; }
    public String getSender_address() { return sender_address; }
    public void setSender_address(String sender_address) { this.sender_address = sender_address; }
    /**
     * Setting one half of a pair alone leaves getSenderPoint returning null until the other half
     * is set.
     */
    public void setSender_lat(String sender_lat) { this.sender_lat = sender_lat; }
    public void setSender_lng(String sender_lng) { this.sender_lng = sender_lng; }
    public String getReciever_address() { return reciever_address; }
    public void setReciever_address(String reciever_address) { this.reciever_address = reciever_address; }
    public void setReciever_lat(String reciever_lat) { this.reciever_lat = reciever_lat; }
    public void setReciever_lng(String reciever_lng) { this.reciever_lng = reciever_lng; }
    public String getBuy_address() { return buy_address; }
    public void setBuy_address(String buy_address) { this.buy_address = buy_address; }
    public void setBuy_lat(String buy_lat) { this.buy_lat = buy_lat; }
    public void setBuy_lng(String buy_lng) { this.buy_lng = buy_lng; }
    public String getList_address() { return list_address; }
    public void setList_address(String list_address) { this.list_address = list_address; }
    public String getList_content() { return list_content; }
    public void setList_content(String list_content) { this.list_content = list_content; }
    public String getList_time() { return list_time; }
    public void setList_time(String list_time) { this.list_time = list_time; }
    public void setList_lat(String list_lat) { this.list_lat = list_lat; }
    public void setList_lng(String list_lng) { this.list_lng = list_lng; }

    /**
     * Returns null if either string is null or empty. Otherwise both are parsed with
     * Double.parseDouble, latitude first, and text that is not numeric throws
     * NumberFormatException. Example: ("30.5", "114.3") gives a point at 30.5, 114.3, while
     * ("30.5", "") gives null.
     */
    private static LatLonPoint point(String lat, String lng) {
        if (lat == null || lng == null || lat.isEmpty() || lng.isEmpty()) return null;
        return new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng));
    }

    /**
     * Each call builds a new point from the current strings, so later setter calls show up on the
     * next call. Callers must check the result for null.
     */
    public LatLonPoint getSenderPoint() { return point(sender_lat, sender_lng); }
    public LatLonPoint getRecieverPoint() { return point(reciever_lat, reciever_lng); }
    public LatLonPoint getBuyPoint() { return point(buy_lat, buy_lng); }
    public LatLonPoint getListPoint() { return point(list_lat, list_lng); }
}
