/*
 * Groups a CompanyFounder, a CompanyBaseInfo and a Project list; with no serialVersionUID of its
 * own, serialization uses a computed one.
 */
package com.dravario.response;

import com.dravario.domain.CompanyBaseInfo;
import com.dravario.domain.CompanyFounder;
import com.dravario.domain.Project;

import java.util.List;

public class CompanyShowResult extends BaseResult {
    public CompanyFounder companyFounder;
    public CompanyBaseInfo companyBaseInfo;
    public List<Project> jobs;
}
