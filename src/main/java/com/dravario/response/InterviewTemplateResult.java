/*
 * Pairs a RefuseTemplate with an InterviewTemplate; no explicit serialVersionUID is declared.
 */
package com.dravario.response;

import com.dravario.domain.InterviewTemplate;
import com.dravario.domain.RefuseTemplate;

public class InterviewTemplateResult extends BaseResult{
	public RefuseTemplate refuseTemplate;
	public InterviewTemplate interviewTemplate;
}
