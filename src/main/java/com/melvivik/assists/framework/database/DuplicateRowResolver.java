/*
 * Abstract DuplicateRow whose subclasses map an old and a new row to one result Row and report
 * getDupAdminCount.
 */
package com.melvivik.assists.framework.database;

import com.qualario.assists.database.io.DuplicateRow;
import com.qualario.assists.database.io.IOException;
import com.qualario.assists.database.io.Row;

public abstract class DuplicateRowResolver implements DuplicateRow
{
	@Override
	public abstract Row resolveDuplicate(Row oldRow, Row newRow) throws IOException;
	public abstract int getDupAdminCount();
}
