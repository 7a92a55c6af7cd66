/*
 * Serializable holder for one mileage record. It has 21 String fields, all set together by the
 * constructor and each exposed through a plain getter and setter. Dates, rates, amounts and flags
 * are all kept as strings without parsing or checks, so callers convert them as needed.
 */
package com.zaltavel.torvivel.timesheet_models;

import java.io.Serializable;

public class Mileage implements Serializable
{
	/**
	 * Package-private, so code in this package can read and change the fields without the
	 * accessors; none of them has a default value.
	 */
	String id, mileage_id,user_id,mileage_date,mileage_unit,mileage_rate,mileage_distance,mileage_currency,mileage_amount,category_id,is_approved,created_on,updated_on,created_by
	,updated_by,is_deleted,approved_by,approved_by_name,approved_on,user_comment,comments;
	
	
	/**
	 * Takes all 21 values in field order; since every parameter is a String, swapping two
	 * arguments still compiles and silently stores the wrong values.
	 */
	public Mileage(String id, String mileage_id, String user_id,
			String mileage_date, String mileage_unit, String mileage_rate,
			String mileage_distance, String mileage_currency,
			String mileage_amount, String category_id, String is_approved,
			String created_on, String updated_on, String created_by,
			String updated_by, String is_deleted, String approved_by,
			String approved_by_name, String approved_on, String user_comment,
			String comments) {
		super();
		this.id = id;
		this.mileage_id = mileage_id;
		this.user_id = user_id;
		this.mileage_date = mileage_date;
		this.mileage_unit = mileage_unit;
		this.mileage_rate = mileage_rate;
		this.mileage_distance = mileage_distance;
		this.mileage_currency = mileage_currency;
		this.mileage_amount = mileage_amount;
		this.category_id = category_id;
		this.is_approved = is_approved;
		this.created_on = created_on;
		this.updated_on = updated_on;
		this.created_by = created_by;
		this.updated_by = updated_by;
		this.is_deleted = is_deleted;
		this.approved_by = approved_by;
		this.approved_by_name = approved_by_name;
		this.approved_on = approved_on;
		this.user_comment = user_comment;
		this.comments = comments;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getMileage_id() {
		return mileage_id;
	}


	public void setMileage_id(String mileage_id) {
		this.mileage_id = mileage_id;
	}


	public String getUser_id() {
		return user_id;
	}


	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}


	public String getMileage_date() {
		return mileage_date;
	}


	public void setMileage_date(String mileage_date) {
		this.mileage_date = mileage_date;
	}


	public String getMileage_unit() {
		return mileage_unit;
	}


	public void setMileage_unit(String mileage_unit) {
		this.mileage_unit = mileage_unit;
	}


	public String getMileage_rate() {
		return mileage_rate;
	}


	public void setMileage_rate(String mileage_rate) {
		this.mileage_rate = mileage_rate;
	}


	public String getMileage_distance() {
		return mileage_distance;
	}


	public void setMileage_distance(String mileage_distance) {
		this.mileage_distance = mileage_distance;
	}


	public String getMileage_currency() {
		return mileage_currency;
	}


	public void setMileage_currency(String mileage_currency) {
		this.mileage_currency = mileage_currency;
	}


	/**
	 * Returned as stored; it is never computed from mileage_rate and mileage_distance here.
	 */
	public String getMileage_amount() {
		return mileage_amount;
	}


	public void setMileage_amount(String mileage_amount) {
		this.mileage_amount = mileage_amount;
	}


	public String getCategory_id() {
		return category_id;
	}


	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}


	/**
	 * An approval flag kept as text, so callers compare the string themselves.
	 */
	public String getIs_approved() {
		return is_approved;
	}


	public void setIs_approved(String is_approved) {
		this.is_approved = is_approved;
	}


	public String getCreated_on() {
		return created_on;
	}


	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}


	public String getUpdated_on() {
		return updated_on;
	}


	public void setUpdated_on(String updated_on) {
		this.updated_on = updated_on;
	}


	public String getCreated_by() {
		return created_by;
	}


	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}


	public String getUpdated_by() {
		return updated_by;
	}


	public void setUpdated_by(String updated_by) {
		this.updated_by = updated_by;
	}


	/**
	 * The deletion flag, also kept as a string; nothing in this class filters deleted records.
	 */
	public String getIs_deleted() {
		return is_deleted;
	}


	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}


	public String getApproved_by() {
		return approved_by;
	}


	public void setApproved_by(String approved_by) {
		this.approved_by = approved_by;
	}


	/**
	 * Kept separately from approved_by, and nothing checks that the name matches that id.
	 */
	public String getApproved_by_name() {
		return approved_by_name;
	}


	public void setApproved_by_name(String approved_by_name) {
		this.approved_by_name = approved_by_name;
	}


	public String getApproved_on() {
		return approved_on;
	}


	public void setApproved_on(String approved_on) {
		this.approved_on = approved_on;
	}


	public String getUser_comment() {
		return user_comment;
	}


	public void setUser_comment(String user_comment) {
		this.user_comment = user_comment;
	}


	public String getComments() {
		return comments;
	}


	/**
	 * Setters accept any value, null included.
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

}
