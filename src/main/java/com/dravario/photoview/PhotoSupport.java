/*
 * Declares no members, so implementing it only marks a type.
 */
package com.dravario.photoview;

public interface PhotoSupport {
	
}
