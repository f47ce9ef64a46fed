/*
 * Adds an integer apply_state, a remark string and a nested Speialist record to BaseResult.
 */
package com.dravario.response;

import com.dravario.domain.Speialist;

public class BecomeSpeialistResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public int apply_state;
    public String remark;
    public Speialist pro_data;
}
