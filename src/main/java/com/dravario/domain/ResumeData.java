/*
 * Groups a resume into a list of WorkExperience entries and a list of EduExperience entries.
 */
package com.dravario.domain;

import java.io.Serializable;
import java.util.List;

public class ResumeData implements Serializable{

	private static final long serialVersionUID = 1L;
	public List<WorkExperience> work_experience_list;
	public List<EduExperience> education_list;
}
