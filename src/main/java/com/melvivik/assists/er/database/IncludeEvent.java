/*
 * An event whose only content is its source object.
 */
package com.melvivik.assists.er.database;

import java.util.EventObject;

public class IncludeEvent extends EventObject {


	public IncludeEvent(Object src) {
			super(src);
	}

}
