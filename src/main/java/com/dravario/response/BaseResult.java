/*
 * Serializable base of every result class here, carrying a ClientBStatus; its static TAG reads
 * "BaseResult" in subclasses too.
 */
package com.dravario.response;

import com.dravario.domain.ClientBStatus;

import java.io.Serializable;

public class BaseResult implements Serializable{

	private static final long serialVersionUID = 1L;

	public static final String TAG = BaseResult.class.getSimpleName();

    public ClientBStatus bstatus;
}
