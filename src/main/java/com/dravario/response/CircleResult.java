/*
 * Adds a list of Circle entries to the inherited status.
 */
package com.dravario.response;

import com.dravario.domain.Circle;

import java.util.List;

public class CircleResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public List<Circle> circles;
}
