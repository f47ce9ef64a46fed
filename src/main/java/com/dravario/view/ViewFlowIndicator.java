package com.dravario.view;

/**
 * Basic interface for flow indicators.
 */
public interface ViewFlowIndicator extends ViewFlow.ViewFlowListener
{
	/**
	 * Called with the ViewFlow this indicator follows.
	 */
	void setViewFlow(ViewFlow view);

	void onScrolled(int h, int v, int oldh, int oldv);
}
