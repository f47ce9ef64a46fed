package com.dravario.supertoast;

/**
 * Callbacks a super toast fires on becoming visible and on being hidden.
 */
public interface ToastLifecycle {

    /**
     * This method is invoked when super toast is shown.
     */
    void onShow();

    /**
     * This method is invoked when super toast is hidden.
     */
    void onHide();
}
