/*
 * Immutable record of one project: every field is set once in the constructor and read back
 * through getters, with no setters, checks or conversions.
 */
package com.torvivel.bean;

/**
 * One project row; id is the server's project_id and client_id links it to a Client. Values are
 * stored as given.
 */
public class Projects {

	private int id;
	/**
	 * Matching a project to its client means comparing this value with Client.getId(); nothing
	 * here enforces that such a client exists.
	 */
	private int client_id;
	private int user_project_id;
	private String project_name;
	private String project_code;
	private String project_description;
	private String is_deleted;
	private long created_on;
	private long updated_on;
	private int created_by;
	private int updated_by;

	/**
	 * Eleven positional arguments, many of one type: passing client_id and user_project_id, or
	 * created_on and updated_on, in the wrong order compiles and silently swaps them, so call
	 * sites must keep this order.
	 */
	public Projects(int id, int client_id, int user_project_id, String project_name,
			String project_code, String project_description, String is_deleted, long created_on,
			long updated_on, int created_by, int updated_by) {
		this.id = id;
		this.client_id = client_id;
		this.user_project_id = user_project_id;
		this.project_name = project_name;
		this.project_code = project_code;
		this.project_description = project_description;
		this.is_deleted = is_deleted;
		this.created_on = created_on;
		this.updated_on = updated_on;
		this.created_by = created_by;
		this.updated_by = updated_by;
	}

	public int getId() {
		return id;
	}

	public int getClient_id() {
		return client_id;
	}

	public int getUser_project_id() {
		return user_project_id;
	}

	public String getProject_name() {
		return project_name;
	}

	public String getProject_code() {
		return project_code;
	}

	public String getProject_description() {
		return project_description;
	}

	public String getIs_deleted() {
		return is_deleted;
	}

	public long getCreated_on() {
		return created_on;
	}

	public long getUpdated_on() {
		return updated_on;
	}

	public int getCreated_by() {
		return created_by;
	}

	public int getUpdated_by() {
		return updated_by;
	}
}
