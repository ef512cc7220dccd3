package com.melvivik.assists.framework.database;

import com.qualario.assists.gui.RegexPatternFormatter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * This class is simply the java object representation
 * of a CATEGORY database row.
 * Contains information needed to record categories in the database.
 */
public class Category
{
	/**
	 * This constructs a Category with the given values.
	 */
	//@param int The id of the Category
	//@param String The name of the Category
	public Category(int newId, String newName)
	{
		setId(newId);
		setName(newName);
	}


	// Matches names of at most 50 characters
	public static final Pattern nameFormat = Pattern.compile("^.{0,50}$");

	/**
	 * The formatter rejects any edit that would break nameFormat, so a field never holds more than
	 * 50 characters.
	 */
	public static DefaultFormatter getNameFormatter()
	{
		RegexPatternFormatter fmt = new RegexPatternFormatter(nameFormat, false);
		fmt.setAllowsInvalid(false);
		return fmt;
	}

	/**
	 * This static method returns a category based on a categoryId,
	 * or null if it fails.
	 */
	//@param Connection Database connection
	//@param int The identifier for the category we are looking for
	public static Category getCategoryById(Connection connection, 
		int id, String tableName)
	{
		Category    cCat        = null;
		// Only the id is bound. tableName goes straight into the SQL text and must name a table
		// with ID and NAME columns.
		String		selectSql   =
			"SELECT * FROM " + tableName + " WHERE ID = ?";
		PreparedStatement ps = null;

		// Any SQLException is printed and null is returned. Null therefore means either no such
		// row or a failed query.
		try 
			{
			ps = connection.prepareStatement(selectSql);
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
				{
				// Only the first matching row is used.
				cCat = new Category(rs.getInt("ID"), rs.getString("NAME"));
				}
			}
		catch(SQLException sqle)
			{
			System.err.println("Category.getCategoryById: " +
				sqle.getMessage());
			sqle.printStackTrace();
			cCat = null;
			}
		finally
			{
			closeQuietly(ps);
			}
		return cCat;
	}

	/**
	 * Returns a vector of all the categories by which a student could
	 * be classified.  Essentially, all the categories with a non-empty name.
 	 * @param Connection Database connection
	 * @return Vector of categories that have non-empty names
	 * @exception SQLException
	 */
	public static Vector getDefinedCategories(Connection connection, 
		String tableName)
		throws SQLException
	{
		Vector categories = new Vector();
		String sql = "SELECT * FROM " + tableName + " WHERE NAME <> ? " +
						"ORDER BY ID";
		PreparedStatement statement = connection.prepareStatement(sql);
		try
		{
		// Binding the empty string skips the unnamed rows made by initCategoryTable. Rows whose
		// NAME is NULL are skipped too, because NAME <> ? is not true for NULL in SQL.
		statement.setString(1, "");
		ResultSet results = statement.executeQuery();

		while (results.next())
		{
			categories.add(new Category(results.getInt("ID"), 
				results.getString("NAME")));
		}
		}
		finally
		{
			statement.close();
		}

		return categories;
	}

	/**
	 * This static method fills the category table with 40 unnamed rows.
	 */
	//@param Connection Database connection
	public static boolean initCategoryTable(Connection connection, 
		String tableName)
		throws SQLException
	{
		int	idx = 0;
		String insertSql = 
			"INSERT INTO " + tableName + "(ID, NAME) VALUES (?,?)";

		PreparedStatement ps = null;
		try
		{
			ps = connection.prepareStatement(insertSql);
			// This inserts ids 0 through 39, each with an empty name. Commit happens only after
			// all 40 inserts. If one insert throws, the loop stops, the failing idx is printed,
			// and true is still returned.
			for (idx=0; idx<40; idx++)
				{
				ps.setInt(1, idx);
				ps.setString(2, "");
				ps.executeUpdate();
				}
			ps.close();
			connection.commit();
		}
		catch(SQLException sqle)
		{
			System.out.println(
				"Failed to insert initial record for CategoryId " +
				idx + ":" + sqle.getMessage());
		}
		finally
		{
			closeQuietly(ps);
		}
		return true;
	}

	/**
	 * This inserts or updates the current category object.
	 */
	//@param Connection Database connection
	//@param String The table where the category is stored
	public boolean save(Connection connection, String tableName)
	{
		String updateSql = "UPDATE " + tableName + " SET NAME=? WHERE ID=?";
		String insertSql = 
			"INSERT INTO " + tableName + " (NAME, ID) VALUES (?, ?)";
		PreparedStatement ps = null;
		try
		{
			// An id of -1 marks a new category. It takes a key from Utility.getIntKey and inserts
			// a row. Any other id runs an UPDATE, which matches no row if that id was never
			// inserted. save does not commit.
			if (getId() == -1)
			{
				setId(Utility.getIntKey(tableName, connection));
				ps = connection.prepareStatement(insertSql);
			}
			else
			{
				ps = connection.prepareStatement(updateSql);
			}
			// Both statements take NAME first and ID second, so the same two bindings serve the
			// insert and the update.
			ps.setString(1, getName());
			ps.setInt   (2, getId());

			ps.executeUpdate();
			ps.close();
		}
		catch(SQLException sqle)
		{
			System.err.println("Failed in Category.save(db): " +
				sqle.getMessage());
			return false;
		}
		finally
		{
			closeQuietly(ps);
		}
		return true;
	}

	/**
	 * Deletes the category, and all record of the category from any
	 * admin records.
 	 * @param connection Database connection
	 * @param categoryTableName The name of the table where the category is stored
 	 * @param adminCategoryTableName The name of the table where AdminCategory 
	 *		records are stored.
	 */
	public boolean delete(Connection connection, String categoryTableName, 
		String adminCategoryTableName)
	{
		String deleteSql = "DELETE FROM " + categoryTableName + " WHERE ID=?";
		PreparedStatement ps = null;
		try
		{
			ps  = connection.prepareStatement(deleteSql);
			ps.setInt(1, getId());
			ps.executeUpdate();
			ps.close();
		}
		catch(SQLException sqle)
		{
			System.err.println("Failed in Category.delete(db): " +
				sqle.getMessage());
			return false;
		}
		finally
		{
			closeQuietly(ps);
		}

		// The category row is deleted first. If removing the admin records fails, the rollback
		// undoes that delete, but only while auto-commit is off.
		if (AdminCategory.deleteAdminCategoriesByCategoryId(
			adminCategoryTableName, getId(), connection))
		{
			return true;
		}
		else
		{
			try
			{
				connection.rollback();
			}
			catch (SQLException ex)
			{
				System.err.println("Category.delete: Rollback failed - " +
					ex.getMessage());
			}
			return false;
		}
	}

	/**
	 * Returns the categories unique id.
	 */
	//@return int
	public int getId()
	{
		return id;
	}

	/**
	 * Sets the categories unique id.
	 */
	//@param int The value of the unique id of the category
	public void setId(int newId)
	{
		id = newId;
	}

	/**
	 * Gets the categories name
	 */
	//@return String
	public String getName()
	{
		return name;
	}

	/**
	 * Sets a name for the category
	 */
	//@param String The value of the name of the category
	public void setName(String newName)
	{
		name = newName;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Category))
		{
			return false;
		}
		Category category = (Category)obj;

		// Two categories are equal only when both id and name match.
		return getId() == category.getId() && 
			   getName().equals(category.getName());
	}

	@Override
	public int hashCode()
	{
		return 31 * getId() + (getName() == null ? 0 : getName().hashCode());
	}

	private static void closeQuietly(PreparedStatement ps)
	{
		if (ps != null)
		{
			try
			{
				ps.close();
			}
			catch (SQLException ignored)
			{
			}
		}
	}

	private int id;
	private String name;
}
