/*
 * Combines a list of SpeialistPublic entries with a list of TopList entries.
 */
package com.dravario.response;

import com.dravario.domain.SpeialistPublic;
import com.dravario.domain.TopList;

import java.util.List;

public class SpeialistPublicResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public List<SpeialistPublic> speialists;
    public List<TopList> topLists;
}
