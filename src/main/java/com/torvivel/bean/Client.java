/*
 * Immutable record of one client: the constructor sets every field and only getters follow, with
 * no setters, checks or conversions.
 */
package com.torvivel.bean;

/**
 * One client row; id is the server's client_id. Values are stored as given.
 */
public class Client {

	private int id;
	private int company_id;
	private String client_name;
	private long created_on;
	private long updated_on;
	/**
	 * Kept as the raw String it arrives as; nothing here reads it as a boolean.
	 */
	private String is_deleted;
	private int created_by;
	private int updated_by;

	/**
	 * Arguments are positional and several share a type, so swapping company_id with created_by,
	 * or created_on with updated_on, compiles without complaint and silently mixes the values.
	 */
	public Client(int id, int company_id, String client_name, long created_on, long updated_on,
			String is_deleted, int created_by, int updated_by) {
		this.id = id;
		this.company_id = company_id;
		this.client_name = client_name;
		this.created_on = created_on;
		this.updated_on = updated_on;
		this.is_deleted = is_deleted;
		this.created_by = created_by;
		this.updated_by = updated_by;
	}

	public int getId() {
		return id;
	}

	public int getCompany_id() {
		return company_id;
	}

	public String getClient_name() {
		return client_name;
	}

	public long getCreated_on() {
		return created_on;
	}

	public long getUpdated_on() {
		return updated_on;
	}

	public String getIs_deleted() {
		return is_deleted;
	}

	public int getCreated_by() {
		return created_by;
	}

	public int getUpdated_by() {
		return updated_by;
	}
}
