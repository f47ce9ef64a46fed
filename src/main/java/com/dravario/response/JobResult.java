/*
 * Adds a list of Project entries under the name jobs.
 */
package com.dravario.response;

import com.dravario.domain.Project;

import java.util.List;

public class JobResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public List<Project> jobs;
}
