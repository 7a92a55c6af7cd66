/*
 * Holds shared string constants: the default expense image value and the expense service URL.
 */
package com.torvivel;

public class ProjectConstants {

	public static final String DEFAULT_EXP_IMAGE = "NOIMAGE";
	
	public static final String ExpenseUrl = "https://mobile.expenseapp.example/app/ng_service.cfm?requesttimeout=999999";
	
	
}
