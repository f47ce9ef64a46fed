/*
 * Adds a list of MySpeialist entries to BaseResult's status.
 */
package com.dravario.response;

import com.dravario.domain.MySpeialist;

import java.util.List;

public class MySpeialistResult extends BaseResult{

    private static final long serialVersionUID = 1L;

    public List<MySpeialist> mySpeialists;
}
