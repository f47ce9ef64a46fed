/*
 * An empty serializable type with a fixed serialVersionUID, so serialized results keep matching
 * this class.
 */
package com.dravario.domain;

import java.io.Serializable;

/**
 * The status block every result class inherits as BaseResult.bstatus. The app reads none of it;
 * it is Serializable because result objects travel in Intent extras.
 */
public class ClientBStatus implements Serializable {

	private static final long serialVersionUID = 1L;
}
