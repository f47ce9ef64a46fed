/*
 * Wraps a single text string, one template per instance.
 */
package com.dravario.domain;

import java.io.Serializable;

public class RefuseTemplate implements Serializable{

	private static final long serialVersionUID = 1L;
	public String text;
}
