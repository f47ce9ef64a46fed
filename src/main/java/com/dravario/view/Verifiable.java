/*
 * Lets an implementor report, through isValid(), whether its state is valid.
 */
package com.dravario.view;

public interface Verifiable {
	public boolean isValid();
}
