/*
 * Adds a boolean result, an integer error_code and an error_msg string.
 */
package com.dravario.response;

public class ErrorResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public boolean result;
	public int error_code;
	public String error_msg;

}
