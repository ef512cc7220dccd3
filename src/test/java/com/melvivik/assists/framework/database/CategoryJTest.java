/*
 * Tests Category against the PPVT_CATEGORY table over a shared static connection: initialisation,
 * save and lookup, listing named categories, delete with admin-category cleanup, and formatter
 * settings. Ids 3 and 7 are not -1, so save takes the UPDATE path. That means the 40 rows written
 * by initCategoryTable must already exist.
 */
package com.melvivik.assists.framework.database;

import com.qualario.assists.gui.RegexPatternFormatter;
import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.util.Vector;

public class CategoryJTest extends PearsonTestCase 
{
	private static Connection connection;

	public CategoryJTest(String arg0)
		throws Exception
	{
		super(arg0);
	}

	protected void doInitialSetUp()
		throws Exception
	{
		connection = connect();
	}

	protected void tearDown()
		throws Exception
	{
	}

	public void testAssumeYouInitializeFirst()
		throws Exception
	{
		String tableName = "PPVT_CATEGORY";

		Category.initCategoryTable(connection, tableName);
		// Id 5 lies in the 0 to 39 range that initCategoryTable inserts, each with an empty name.
		Category category = Category.getCategoryById(connection, 5, tableName);
		assertEquals(category.getId(), 5);
		assertEquals(category.getName(), "");
	}

	public void testGetDefinedCategories()
		throws Exception
	{
		final int id = 7;
		final String name = "category";
		String tableName = "PPVT_CATEGORY";

		Category category = new Category(id, name);
		// Because the id is 7 and not -1, save runs an UPDATE that renames the existing row.
		category.save(connection, tableName);

		// getDefinedCategories skips rows whose NAME is empty, so renamed row 7 should appear in
		// the result.
		Vector vect = Category.getDefinedCategories(connection, tableName);
		assertTrue(vect.size() > 0);
		boolean found = false;
		for (int i=0; i<vect.size(); i++)
		{
			Category category2 = (Category)vect.elementAt(i);
			if (category2.getId() == category.getId())
			{
				assertEquals(category2.getId(), category.getId());
				assertEquals(category2.getName(), name);
				found = true;
				break;
			}
		}
		assertTrue(found);
		connection.commit();

		Category category3 = new Category(id, name);
		// equals compares both id and name, so a fresh object with the same pair matches.
		assertTrue(category3.equals(category));
	}

	public void testGetCategoryById()
		throws Exception
	{
		final int id = 3;
		final String name = "categoryTwo";
		final String tableName = "PPVT_CATEGORY";
		final String adminCategoryTableName = "PPVT_ADMIN_CATEGORY";

		Category category = new Category(id, name);
		assertTrue(category.save(connection, tableName));
		Category category2 = Category.getCategoryById(
			connection, category.getId(), tableName);
		assertEquals(category2.getId(), category.getId());
		assertEquals(category2.getName(), name);
		connection.commit();

		// delete removes the category row and then its admin-category links. If removing the links
		// returns false, delete rolls back and returns false.
		assertTrue(category.delete(connection, tableName, 
			adminCategoryTableName));

		Category category3 = Category.getCategoryById(
			connection, category.getId(), tableName);
		assertNull(category3);
		connection.commit();
	}

	public void testFormatter()
		throws Exception
	{
		RegexPatternFormatter fmt = 
			new RegexPatternFormatter(Category.nameFormat, true);
		fmt.setAllowsInvalid(false);
		assertEquals(Category.getNameFormatter().getAllowsInvalid(), 
					 fmt.getAllowsInvalid());
		assertEquals(Category.getNameFormatter().getCommitsOnValidEdit(), 
					 fmt.getCommitsOnValidEdit());
		assertEquals(Category.getNameFormatter().getOverwriteMode(), 
					 fmt.getOverwriteMode());
	}
}
