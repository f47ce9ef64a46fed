/*
 * Holds lists of EduExperience and WorkExperience entries; no serialVersionUID is declared.
 */
package com.dravario.response;

import com.dravario.domain.EduExperience;
import com.dravario.domain.WorkExperience;

import java.util.List;

public class MyResumeResult extends BaseResult{
	public List<EduExperience> eduExperiences;
	public List<WorkExperience> workExperiences;
}
