/*
 * Holds one item of the user given by uid: name, description, types, an int price, a float period
 * and creation time.
 */
package com.dravario.domain;

import java.io.Serializable;

public class ItemList implements Serializable{

	private static final long serialVersionUID = 1L;
	public long uid;
	public long item_id;
	public String item_name;
	public String item_desc;
	public String tech_type;
	public int item_price;
	public float item_period;
	public String item_type;
	public long created_at;
}
