package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Student Product Filter
 * A student id / product id pair kept in the STUDENT_PRODUCT_FILTER table.
 */
public class StudentProductFilter {

	private int studentId;
	private int productId;
	
	
	/**
	 * Reads the current row of rs. An id below -1 raises ParameterException, which is rethrown as
	 * SQLException so row readers deal with a single exception type.
	 */
	public StudentProductFilter (ResultSet rs) throws SQLException {
		if (rs == null) {
			throw new SQLException ("StudentProductFilter: null resultSet");
		}
		try {
			this.setStudentId(rs.getInt("STUDENT_ID"));
			this.setProductId(rs.getInt("PRODUCT_ID"));
		} catch (ParameterException pex) {
			throw new SQLException (pex.getMessage());
		}
	}

	public StudentProductFilter(int new_studentId, int new_productId) throws ParameterException {
		setStudentId(new_studentId);
		setProductId(new_productId);
	}

	public int getProductId() {
		return productId;
	}


	public void setProductId(int new_productId) throws ParameterException {
		// -1 and above are accepted. A lower value throws, and the field keeps its previous value.
		if (new_productId < -1) {
			throw new ParameterException ("StudentProductFilter: invalid productId=" + new_productId);
		}
		this.productId = new_productId;
	}

	public int getStudentId() {
		return studentId;
	}


	public void setStudentId(int new_studentId) throws ParameterException {
		// Same bound as productId: -1 is allowed and anything lower is rejected.
		if (new_studentId < -1) {
			throw new ParameterException("StudentProductFilter.setStudentId: invalid studentId=" + new_studentId);
		}
		this.studentId = new_studentId;
	}
	
	/**
	 * Fails if the table already exists. The composite primary key lets a student/product pair be
	 * stored at most once.
	 */
	public static void createTable (Connection ic) throws SQLException {

		PreparedStatement ps = null;
		String sql = "CREATE TABLE STUDENT_PRODUCT_FILTER (STUDENT_ID INT NOT NULL,PRODUCT_ID INT NOT NULL,PRIMARY KEY (STUDENT_ID,PRODUCT_ID))";

		ps = ic.prepareStatement(sql);
		try {
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	
	/**
	 * Save this StudentProductFilter, only if it does not yet exist
	 * @param ic - connection to db
	 */
	public void save (Connection ic) throws SQLException {
		// Checking first avoids a primary key violation. Saving a pair that is already stored
		// inserts nothing and does not commit.
		if (exists(ic)) {  // if it already exists, leave
			return;
		}
		PreparedStatement ps = null;
		String sql = "INSERT INTO STUDENT_PRODUCT_FILTER  (STUDENT_ID,PRODUCT_ID)  VALUES (?,?)";

		ps = ic.prepareStatement(sql);
		ps.setInt(1,this.getStudentId());
		ps.setInt(2,this.getProductId());
		ps.executeUpdate();
		ps.close();
		// Commits everything pending on ic, not just this insert. JDBC throws here if the
		// connection is in auto-commit mode.
		ic.commit();
	}

	/**
	 * Check if this student product filter already exists
	 * @param ic connection to db
	 * @return true if this student product filter already exists
	 */
	public boolean exists (Connection ic) throws SQLException {
		return StudentProductFilter.exists(ic,this.getStudentId(),this.getProductId());
	}
	
	/**
	 * Check if this student product filter already exists
	 * @param ic connection to db
	 * @param student_id student id
	 * @param product_id product id
	 * @return true if this student product filter already exists
	 */
	public static boolean exists (Connection ic, int student_id, int product_id) throws SQLException {
		boolean ret = false;
		PreparedStatement ps = null;

		if (ic == null) {
			throw new SQLException ("StudentProductFilter.exists: null database");
		}
		String sql = "SELECT COUNT(*)  FROM STUDENT_PRODUCT_FILTER  WHERE STUDENT_ID = ?  AND PRODUCT_ID = ? ";

		ps = ic.prepareStatement(sql);
		ps.setInt(1,student_id);
		ps.setInt(2,product_id);
		ResultSet rs = ps.executeQuery();
		// COUNT(*) always yields one row, so the pair exists exactly when that count is above
		// zero.
		if (rs.next()) {
			if (rs.getInt(1) > 0) {
				ret = true;
			}
		}
		ps.close();

		return ret;
	}

	/**
	 * Delete this StudentProductFilter
	 */
	public void delete (Connection ic) throws SQLException {
		deleteIfExists(ic,this.getStudentId(),this.getProductId());
	}
	
	public static boolean deleteIfExists (Connection ic, int student_id, int product_id) throws SQLException {
		int numRec = 0;
		PreparedStatement ps = null;

		if (ic == null) {
			throw new SQLException ("StudentProductFilter.deleteIfExists: null database ");
		}
		String sql = "DELETE FROM STUDENT_PRODUCT_FILTER  WHERE STUDENT_ID = ?  AND PRODUCT_ID = ?";

		ps = ic.prepareStatement(sql);
		ps.setInt(1,student_id);
		ps.setInt(2,product_id);
		numRec = ps.executeUpdate();
		ps.close();
		// Commits only when a row was removed. Deleting a missing pair returns false and leaves
		// the transaction untouched.
		if (numRec > 0) {
			ic.commit();
		}
		return (numRec>0);
	}

	@Override
	public boolean equals (Object obj) {
		if (obj == null) return false;
		if (obj instanceof StudentProductFilter == false) return false;
		StudentProductFilter spf = (StudentProductFilter )obj;
		if ((this.getStudentId() == spf.getStudentId()) &&
			(this.getProductId() == spf.getProductId())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode () {
		return 31 * this.getStudentId() + this.getProductId();
	}
}
