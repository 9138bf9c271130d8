/*
 * A plain data holder for the customer's settings: twelve String fields, each with a getter and
 * setter and nothing else. Every value stays text, including ones that read as numbers or
 * switches, so each reader must parse it and check it for null. Only fields that are explicitly
 * set change; the others keep their previous value or null.
 */
package com.vellalor.client.entity;

// The customer as login and fresh_customer_info answer it.
public class UserInfo {

    private String credit;
    /**
     * The payment switches are held as text. The class does not define which value enables a
     * method, so callers compare against the strings the answer actually carries.
     */
    private String wechat_pay;
    private String alipay;
    private String mini_charge;
    /**
     * Numeric-looking settings such as the radius and the appointment limit are not parsed here,
     * so a caller converting them must handle null and malformed text.
     */
    private String search_radius;
    private String max_appointment_time;
    private String driver_type;
    private String distance_model;
    private String time_model;
    private String customer_type_id;
    private String customer_invoice_model;
    /**
     * This is also a flag stored as a string rather than a boolean.
     */
    private String has_invite_menu;

    /**
     * The accessors only pass references through, with no validation or defaults.
     */
    public String getCredit() { return credit; }
    public void setCredit(String credit) { this.credit = credit; }
    public String getWechat_pay() { return wechat_pay; }
    public void setWechat_pay(String wechat_pay) { this.wechat_pay = wechat_pay; }
    public String getAlipay() { return alipay; }
    public void setAlipay(String alipay) { this.alipay = alipay; }
    public String getMini_charge() { return mini_charge; }
    public void setMini_charge(String mini_charge) { this.mini_charge = mini_charge; }
    public String getSearch_radius() { return search_radius; }
    public void setSearch_radius(String search_radius) { this.search_radius = search_radius; }
    public String getMax_appointment_time() { return max_appointment_time; }
    public void setMax_appointment_time(String max_appointment_time) { this.max_appointment_time = max_appointment_time; }
    public String getDriver_type() { return driver_type; }
    public void setDriver_type(String driver_type) { this.driver_type = driver_type; }
    public String getDistance_model() { return distance_model; }
    public void setDistance_model(String distance_model) { this.distance_model = distance_model; }
    public String getTime_model() { return time_model; }
    public void setTime_model(String time_model) { this.time_model = time_model; }
    public String getCustomer_type_id() { return customer_type_id; }
    public void setCustomer_type_id(String customer_type_id) { this.customer_type_id = customer_type_id; }
    public String getCustomer_invoice_model() { return customer_invoice_model; }
    public void setCustomer_invoice_model(String customer_invoice_model) { this.customer_invoice_model = customer_invoice_model; }
    public String getHas_invite_menu() { return has_invite_menu; }
    public void setHas_invite_menu(String has_invite_menu) { this.has_invite_menu = has_invite_menu; }
}
