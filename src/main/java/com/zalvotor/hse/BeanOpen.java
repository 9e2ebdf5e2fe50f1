/*
 * Holds one observation record as plain strings, one field per value, each with a getter and
 * setter named after it, and does no parsing, conversion or checks. Its constructor ignores the
 * Activity it receives, so every field starts null and callers fill it through the setters.
 */
package com.zalvotor.hse;

import android.app.Activity;

public class BeanOpen {
    /**
     * Every field, ids and flags included, is a String; callers convert any value they need as
     * another type.
     */
    String ua_uc_observation_id;
    String daily_hse_report_id;
    String location;
    String workers_exposed;
    String risk_factor;
    String total_deduction;
    String time_limit;
    String observation_status_id;
    String created_on;
    String created_by;
    String is_viewed;
    /**
     * Accessor names copy the field spelling exactly, so callers use getAbservation_code and
     * setAbservation_code.
     */
    String abservation_code;
    String is_repeat;

    /**
     * Declared on one line, but each has its own getter and setter like the other fields.
     */
    String vendor, supervisor, enginer;

    public String getUa_uc_observation_id() {
        return ua_uc_observation_id;
    }

    public void setUa_uc_observation_id(String ua_uc_observation_id) {
        this.ua_uc_observation_id = ua_uc_observation_id;
    }

    public String getDaily_hse_report_id() {
        return daily_hse_report_id;
    }

    public void setDaily_hse_report_id(String daily_hse_report_id) {
        this.daily_hse_report_id = daily_hse_report_id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getWorkers_exposed() {
        return workers_exposed;
    }

    public void setWorkers_exposed(String workers_exposed) {
        this.workers_exposed = workers_exposed;
    }

    public String getRisk_factor() {
        return risk_factor;
    }

    public void setRisk_factor(String risk_factor) {
        this.risk_factor = risk_factor;
    }

    public String getTotal_deduction() {
        return total_deduction;
    }

    public void setTotal_deduction(String total_deduction) {
        this.total_deduction = total_deduction;
    }

    public String getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(String time_limit) {
        this.time_limit = time_limit;
    }

    public String getObservation_status_id() {
        return observation_status_id;
    }

    public void setObservation_status_id(String observation_status_id) {
        this.observation_status_id = observation_status_id;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    /**
     * Kept as text rather than a boolean, so any flag value is compared as a string.
     */
    public String getIs_viewed() {
        return is_viewed;
    }

    public void setIs_viewed(String is_viewed) {
        this.is_viewed = is_viewed;
    }

    public String getAbservation_code() {
        return abservation_code;
    }

    public void setAbservation_code(String abservation_code) {
        this.abservation_code = abservation_code;
    }

    public String getIs_repeat() {
        return is_repeat;
    }

    public void setIs_repeat(String is_repeat) {
        this.is_repeat = is_repeat;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }

    public String getEnginer() {
        return enginer;
    }

    public void setEnginer(String enginer) {
        this.enginer = enginer;
    }

    /**
     * The activity argument is neither stored nor used; it only fixes the constructor signature
     * that callers must match.
     */
    public BeanOpen(Activity activity) {
    }
}
