/*
 * Adds a list of ConsultOrder entries to the inherited status.
 */
package com.dravario.response;

import com.dravario.domain.ConsultOrder;

import java.util.List;

public class ConsultOrderResult extends BaseResult{
	private static final long serialVersionUID = 1L;
	public List<ConsultOrder> consultOrders;
}
