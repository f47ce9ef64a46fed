/*
 * An ordered list of name/value pairs; unlike a map, it keeps insertion order and allows the same
 * name more than once.
 */
package com.dravario.utils.net;

import java.util.ArrayList;

/**
 * Name/value pairs sent as the text parts of a multipart request.
 */
public class ParamList extends ArrayList<ParamList.Param> {

	private static final long serialVersionUID = 1L;

	public static class Param {
		public final String name;
		public final String value;

		public Param(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	public void add(String name, String value) {
		add(new Param(name, value));
	}
}
