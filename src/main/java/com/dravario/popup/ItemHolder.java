/*
 * Wraps one View in a public mutable field, with no other behavior.
 */
package com.dravario.popup;

import android.view.View;

public class ItemHolder {

	public View itemView;

}
