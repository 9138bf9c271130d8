/*
 * A plain data holder for one pricing rule: fourteen String fields, each with a getter and setter
 * and no other logic. Every value, whether it reads as a number or a flag, is stored as text and
 * stays null until set, so parsing and the handling of null or non-numeric text fall to whoever
 * reads it. The accessor names keep the underscores of the fields, so a bean-based mapper sees the
 * same underscored property names.
 */
package com.vellalor.client.entity;

// One price table of a branch (yuan, km, minutes).
public class PriceList {

    private String name;
    private String price;
    /**
     * These flags are kept as text, and nothing here checks their allowed values, so callers must
     * compare against the exact strings they expect.
     */
    private String is_current_price;
    private String is_time_order;
    private String knight_type;
    /**
     * The distance fields stay as separate strings; any fare arithmetic that combines them happens
     * outside this class.
     */
    private String start_distance;
    private String step_distance;
    private String step_price;
    /**
     * The time fields follow the same pattern as the distance fields, with no parsing and no
     * checks between them.
     */
    private String start_time;
    private String step_time;
    private String step_time_price;
    /**
     * The waiting fields are likewise unparsed text, and nothing relates them to one another.
     */
    private String free_wait_time;
    private String wait_step;
    private String wait_step_price;

    /**
     * Getters and setters only pass references through: a setter accepts null or any text, and a
     * getter returns it unchanged.
     */
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getIs_current_price() { return is_current_price; }
    public void setIs_current_price(String is_current_price) { this.is_current_price = is_current_price; }
    public String getIs_time_order() { return is_time_order; }
    public void setIs_time_order(String is_time_order) { this.is_time_order = is_time_order; }
    public String getKnight_type() { return knight_type; }
    public void setKnight_type(String knight_type) { this.knight_type = knight_type; }
    public String getStart_distance() { return start_distance; }
    public void setStart_distance(String start_distance) { this.start_distance = start_distance; }
    public String getStep_distance() { return step_distance; }
    public void setStep_distance(String step_distance) { this.step_distance = step_distance; }
    public String getStep_price() { return step_price; }
    public void setStep_price(String step_price) { this.step_price = step_price; }
    public String getStart_time() { return start_time; }
    public void setStart_time(String start_time) { this.start_time = start_time; }
    public String getStep_time() { return step_time; }
    public void setStep_time(String step_time) { this.step_time = step_time; }
    public String getStep_time_price() { return step_time_price; }
    public void setStep_time_price(String step_time_price) { this.step_time_price = step_time_price; }
    public String getFree_wait_time() { return free_wait_time; }
    public void setFree_wait_time(String free_wait_time) { this.free_wait_time = free_wait_time; }
    public String getWait_step() { return wait_step; }
    public void setWait_step(String wait_step) { this.wait_step = wait_step; }
    public String getWait_step_price() { return wait_step_price; }
    public void setWait_step_price(String wait_step_price) { this.wait_step_price = wait_step_price; }
}
