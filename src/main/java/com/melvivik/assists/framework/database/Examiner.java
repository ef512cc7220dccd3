/*
 * Represents one row of the EXAMINER table (name parts, product id, active flag and examiner id)
 * and reads and writes it over a caller-supplied JDBC connection. Objects are built from the
 * current ResultSet row or from values, and both paths go through the same setters, which reject
 * or trim bad input. save inserts when the id is -1 and updates otherwise, then commits.
 * addExaminer runs findDuplicateExaminer before saving, so a matching row is reused or reactivated
 * instead of being inserted twice. The static regex patterns feed Swing formatters that share the
 * allCaps flag, and the nested comparators sort examiners by one name part.
 */
package com.melvivik.assists.framework.database;

import com.qualario.assists.gui.RegexPatternFormatter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

public class Examiner
{
  /**
   * A value of -1 marks an examiner not yet stored, which makes save insert instead of update;
   * setId accepts -1 and anything higher.
   */
  protected int id;
  protected String lastName;
  protected String firstName;
  protected String suffix;
  protected String prefix;
  protected int productId;
  /**
   * Stored in the ACTIVE column as 1 or 0.
   */
  protected boolean active;
  /**
   * Unlike the other strings, this has no null replacement or length cut in its setter, so it may
   * be null.
   */
  protected String examinerId;

  /**
   * The setters cut longer input down to these lengths, and the patterns below cap edited text at
   * the same limits.
   */
  public final static int MAX_FIRST_NAME_LEN = 20;
  public final static int MAX_LAST_NAME_LEN = 20;
  public final static int MAX_PREFIX_LEN = 16;
  public final static int MAX_SUFFIX_LEN = 16;
  public final static int MAX_EXAMINER_ID_LEN = 16;
  
  /**
   * Static, so it is shared by every formatter built afterwards; the static block makes it true by
   * default.
   */
  private static boolean allCaps;
  
  static {
    allCaps = true;
  }
  
  public static void setAllCaps(boolean b) {
    allCaps = b;
  }
  
  public static boolean getAllCaps() {
    return allCaps;
  }
  
  // Prefix must be 0.. MAX_PREFIX_LEN long, can have upper and lower case letters, spaces, dashes, commas, apostrophes, and periods.
  public static final Pattern prefixPattern = Pattern.compile("^[a-zA-Z '\\-,\\.]{0," + MAX_PREFIX_LEN + "}$",Pattern.CASE_INSENSITIVE);
  /**
   * The current allCaps value is passed by value when the formatter is built, so changing it later
   * leaves existing formatters as they were; setAllowsInvalid(false) makes the formatter refuse
   * edits whose text fails the pattern.
   */
  public static DefaultFormatter getPrefixFormatter() {
    RegexPatternFormatter fmt = new RegexPatternFormatter(prefixPattern,allCaps);
    fmt.setAllowsInvalid(false);
    return fmt;
  }

  // First name must be 0.. MAX_FIRST_NAME_LEN long, can have upper and lower case letters, spaces, dashes, commas, apostrophes, and periods.
  public static final Pattern firstNamePattern = Pattern.compile("^[a-zA-Z '\\-,\\.]{0," + MAX_FIRST_NAME_LEN + "}$",Pattern.CASE_INSENSITIVE);
  /**
   * Uses the same character set as the prefix, including commas, but allows up to 20 characters.
   */
  public static DefaultFormatter getFirstNameFormatter() {
    RegexPatternFormatter fmt = new RegexPatternFormatter(firstNamePattern,allCaps);
    fmt.setAllowsInvalid(false);
    return fmt;
  }

  // last name must be 0.. MAX_LAST_NAME_LEN long, can have upper and lower case letters, spaces, dashes, apostrophies, and periods.
  public static DefaultFormatter getLastNameFormatter() {
    // lastNamePattern is declared further down, but as a static final it is set during class
    // initialization, before this method can run; its set has no comma, unlike the first name's.
    RegexPatternFormatter fmt = new RegexPatternFormatter(lastNamePattern,allCaps);
    fmt.setAllowsInvalid(false);
    return fmt;
  }
  
  // last name must be 0.. MAX_LAST_NAME_LEN long, can have upper and lower case letters, spaces, dashes, apostrophies, and periods.
  public static final Pattern lastNamePattern = Pattern.compile("^[a-zA-Z '\\-\\.]{0," + MAX_LAST_NAME_LEN + "}$",Pattern.CASE_INSENSITIVE);
  /**
   * Same characters as the last name (no comma), up to 16 long.
   */
  public static final Pattern suffixPattern = Pattern.compile("^[a-zA-Z '\\-\\.]{0," + MAX_SUFFIX_LEN + "}$",Pattern.CASE_INSENSITIVE);
  public static DefaultFormatter getSuffixFormatter() {
    RegexPatternFormatter fmt = new RegexPatternFormatter(suffixPattern,allCaps);
    fmt.setAllowsInvalid(false);
    return fmt;
  }
  
  // examiner ID must be 0.. MAX_EXAMINER_ID_LEN long, numeric
  public static final Pattern examinerIdPattern = Pattern.compile("^[0-9]{0," + Integer.toString(MAX_EXAMINER_ID_LEN) + "}$",Pattern.CASE_INSENSITIVE);
  /**
   * Only digits are allowed, so CASE_INSENSITIVE has no effect: "0123" passes, while "12A" or a
   * 17-digit value is refused.
   */
  public static DefaultFormatter getExaminerIdFormatter() {
    RegexPatternFormatter fmt = new RegexPatternFormatter(examinerIdPattern,allCaps);
    fmt.setAllowsInvalid(false);
    return fmt;
  }
  
  /**
   * Leaves every field at its Java default (null strings, zero ints, false), so callers must set
   * them before display or save.
   */
  public Examiner() {
  }

  /**
   * Reads the ResultSet's current row; the caller must already have positioned it with next().
   */
  public Examiner(ResultSet resultSet) throws SQLException
  {
    if(resultSet == null)
      throw new SQLException("null resultSet");

    try
    {
      // A row with an id below -1, an empty LAST_NAME or a PRODUCT_ID below 1 makes a setter
      // throw. That error is rethrown as SQLException, so callers deal with one exception type.
      setId(resultSet.getInt("ID"));
      setLastName(resultSet.getString("LAST_NAME"));
      setFirstName(resultSet.getString("FIRST_NAME"));
      setPrefix(resultSet.getString("PREFIX"));
      setSuffix(resultSet.getString("SUFFIX"));
      setProductId(resultSet.getInt("PRODUCT_ID"));
      // Only the value 1 means active; 0 or any other stored number gives false.
      setActive(resultSet.getInt("ACTIVE")==1);
      setExaminerId(resultSet.getString("EXAMINER_ID"));
    }
    catch(ParameterException pex) {
      throw new SQLException(pex.getMessage());
    }
  }

  /**
   * Delegates with a null examiner id.
   */
  public Examiner(
    int id,
    String lastName,
    String firstName,
    String prefix,
    String suffix,
    int productId,
    boolean active
  )
      throws ParameterException
  {
    this(id,lastName,firstName,prefix,suffix,productId,active,null);
  }
  
  /**
   * The setters run in order, so the first invalid argument throws and the half-built object is
   * never returned.
   */
  public Examiner(
    int id,
    String lastName,
    String firstName,
    String prefix,
    String suffix,
    int productId,
    boolean active,
    String examinerId
  )
      throws ParameterException
  {
    setId(id);
    setLastName(lastName);
    setFirstName(firstName);
    setPrefix(prefix);
    setSuffix(suffix);
    setProductId(productId);
    setActive(active);
    setExaminerId(examinerId);
  }

  public boolean isActive()
  {
    return this.active;
  }

  public void setActive(boolean active)
  {
    this.active = active;
  }

  public String getFirstName()
  {
    return this.firstName;
  }

  /**
   * Null is rejected, but an empty string is accepted; a 25-character name keeps its first 20
   * characters.
   */
  public void setFirstName(String firstName) throws ParameterException
  {
    if(firstName==null)
      throw new ParameterException("Examiner.setFirstName: invalid firstName=null");
    if(firstName.length()>MAX_FIRST_NAME_LEN)
      firstName = firstName.substring(0,MAX_FIRST_NAME_LEN);
    this.firstName = firstName;
  }

  public int getId()
  {
    return this.id;
  }

  /**
   * Values from -1 upward pass, so -1 works as the "not saved yet" marker, while -2 throws.
   */
  public void setId(int id) throws ParameterException
  {
    if(id<-1)
      throw new ParameterException("Examiner.setId: Invalid id="+id);
    this.id = id;
  }

  public String getLastName()
  {
    return this.lastName;
  }

  /**
   * Unlike the first name, an empty last name is rejected; longer input is cut to 20 characters.
   */
  public void setLastName(String lastName) throws ParameterException
  {
    if( lastName == null || lastName.length() == 0 )
      throw new ParameterException("Examiner.setLastName: invalid lastName=" + lastName);
      
    if ( lastName.length() > MAX_LAST_NAME_LEN ) {
      lastName = lastName.substring(0,MAX_LAST_NAME_LEN);
    }
    this.lastName = lastName;
  }

  public String getPrefix()
  {
    return this.prefix;
  }

  /**
   * Null becomes "", so after this setter getPrefix is never null, which getFullDisplayName and
   * the duplicate query need because they call length() and toUpperCase() on it.
   */
  public void setPrefix(String prefix)
  {
    if( prefix == null )
      prefix = "";

    if ( prefix.length() > MAX_PREFIX_LEN )
      prefix = prefix.substring(0,MAX_PREFIX_LEN);

    this.prefix = prefix;
  }

  public int getProductId()
  {
    return this.productId;
  }

  /**
   * Any id below 1 is refused, so 0 and negatives never reach the database through this setter.
   */
  public void setProductId(int productId) throws ParameterException
  {
    if( productId < 1 )
      throw new ParameterException("Examiner.setProductId: invalid productId=" + productId);
      
    this.productId = productId;
  }

  public String getSuffix()
  {
    return this.suffix;
  }

  /**
   * Same rules as setPrefix: null becomes "", and anything over 16 characters is cut.
   */
  public void setSuffix(String suffix)
  {
    if( suffix == null )
      suffix = "";
      
    if( suffix.length() > MAX_SUFFIX_LEN )
      suffix = suffix.substring(0,MAX_SUFFIX_LEN);

    this.suffix = suffix;
  }

  public void save(Connection connection)
      throws SQLException
  {
    PreparedStatement ps = null;
    try {
    // An id of -1 selects the INSERT branch: a new key is fetched from Utility.getIntKey for
    // EXAMINER and stored on this object before it is bound as the first parameter.
    if (getId()==-1)
    {
      try {
        setId(Utility.getIntKey("EXAMINER",connection));
      } 
      catch(ParameterException pex) {
        throw new SQLException(pex.getMessage());
      }

      ps = connection.prepareStatement("INSERT INTO EXAMINER (ID,LAST_NAME,FIRST_NAME,PREFIX,SUFFIX,PRODUCT_ID,ACTIVE,EXAMINER_ID) VALUES (?,?,?,?,?,?,?,?)");
      ps.setInt(1,getId());
      ps.setString(2,getLastName());
      ps.setString(3,getFirstName());
      ps.setString(4,getPrefix());
      ps.setString(5,getSuffix());
      ps.setInt(6,getProductId());
      ps.setInt(7,isActive()?1:0);
      ps.setString(8,getExaminerId());
    }
    else
    {
      // Otherwise the row with this id is overwritten. The id is bound last because it fills the
      // WHERE clause.
      ps = connection.prepareStatement("UPDATE EXAMINER SET LAST_NAME=?,FIRST_NAME=?,PREFIX=?,SUFFIX=?,PRODUCT_ID=?,ACTIVE=?,EXAMINER_ID=? WHERE ID=?");
      ps.setString(1,getLastName());
      ps.setString(2,getFirstName());
      ps.setString(3,getPrefix());
      ps.setString(4,getSuffix());
      ps.setInt(5,getProductId());
      ps.setInt(6,isActive()?1:0);
      ps.setString(7,getExaminerId());
      ps.setInt(8,getId());
    }
    ps.executeUpdate();
    } finally {
      if (ps != null)
        ps.close();
    }
    // This runs only after executeUpdate succeeded and the statement closed. It commits the
    // caller's whole connection, so other pending work on it is committed too.
    connection.commit();
  }

  public String getFullDisplayName()
  {
    // 96 covers the longest result: 16 + 1 + 20 + 1 + 20 + 2 + 16 = 76 characters.
    StringBuffer sb = new StringBuffer(96);
    // For example, prefix "Dr.", first "Ann", last "Lee" and suffix "Jr." give "Dr. Ann Lee, Jr.".
    // With empty prefix and suffix the result is just "Ann Lee".
    if( getPrefix().length() > 0 )
      sb.append(getPrefix()+" ");
    sb.append(getFirstName()+" ");
    sb.append(getLastName());
    if( getSuffix().length() > 0 )
      sb.append(", "+getSuffix());
    return sb.toString();
  }

  public String getDisplayName()
  {
    // The full name can reach 76 characters, so it is passed through Utility.trunc with a limit of
    // 45.
    return com.qualario.assists.util.Utility.trunc(getFullDisplayName(),45,true);
  }

  /**
   * A productId of 0 or less drops the product filter, and activeFlag false drops the active
   * filter. For example, 3 and true build "SELECT * FROM EXAMINER WHERE PRODUCT_ID=3 AND ACTIVE=1
   * ORDER BY LAST_NAME,FIRST_NAME".
   */
  public static Examiner[] getExaminers(Connection connection, int productId, boolean activeFlag )
      throws SQLException
  {
    Examiner[] examiner = null;

    if (connection==null)
      throw new SQLException("Examiner.getExaminers: null database connection");

    StringBuffer sb = new StringBuffer();
    sb.append("SELECT * FROM EXAMINER");
    boolean startWhere = false;
    if( productId > 0 ) 
    {
       sb.append(" WHERE PRODUCT_ID=" + productId);
       startWhere = true;
    }
    if( activeFlag )
    {
      // startWhere decides whether the active test opens the WHERE clause or joins the product
      // test with AND.
      if( ! startWhere )    
        sb.append(" WHERE");
      else 
        sb.append(" AND");
      sb.append(" ACTIVE=1");
    }
    sb.append(" ORDER BY LAST_NAME,FIRST_NAME");

    // Closing the statement in the finally block also closes its ResultSet.
    PreparedStatement ps = connection.prepareStatement(sb.toString());
    Vector v = new Vector();
    try {
    ResultSet rs = ps.executeQuery();
    
    while (rs.next())
    {
      v.add(new Examiner(rs));
    }
    } finally {
    ps.close();
    }
    // The Vector is copied into an array; no matching rows gives a zero-length array, not null.
    examiner = new Examiner[v.size()];
    for (int i=0;i<v.size();i++)
      examiner[i] = (Examiner)v.get(i);
    return examiner;
  }

  /**
   * Returns null when no row has this id.
   */
  public static Examiner getExaminer( Connection connection, int id )
      throws SQLException
  {
    Examiner examiner = null;

    if (connection==null)
      throw new SQLException("Examiner.getExaminers: null database connection");

   
    PreparedStatement ps = connection.prepareStatement("SELECT * FROM EXAMINER WHERE ID = ?");
    ps.setInt(1, id);
    try {
    ResultSet rs = ps.executeQuery();
    
    if (rs.next())
    {
      examiner = new Examiner(rs);
    }
    } finally {
    ps.close();
    }
    return examiner;
  }

  /**
   * Compares every name part and the examiner id without regard to case, within the same product.
   * The ID<>? test keeps a saved record from matching itself, while an unsaved one (-1) is
   * compared against all rows. Only the first match is returned.
   */
  public Examiner findDuplicateExaminer(Connection connection)
      throws SQLException
 {
    if(connection==null)
      throw new SQLException("Examiner.isUnique: null database connection");

    PreparedStatement ps = connection.prepareStatement("SELECT * FROM " +
      "EXAMINER WHERE UPPER(LAST_NAME)=? AND UPPER(FIRST_NAME)=? " +
      "AND UPPER(PREFIX)=? AND UPPER(SUFFIX)=? AND PRODUCT_ID=? " +
      "AND UPPER(EXAMINER_ID)=? AND ID<>?");
      
    ps.setString(1,getLastName().toUpperCase());
    ps.setString(2,getFirstName().toUpperCase());
    ps.setString(3,getPrefix().toUpperCase());
    ps.setString(4,getSuffix().toUpperCase());
    ps.setInt(5,getProductId());
    // A null examiner id is sent as "". Under SQL equality, rows whose EXAMINER_ID is NULL never
    // match.
    ps.setString(6,getExaminerId()==null ? "" : getExaminerId().toUpperCase());
    ps.setInt(7,getId());
    
    Examiner dupExaminer = null;
    try {
    ResultSet rs = ps.executeQuery();

    if( rs.next() )
      dupExaminer = new Examiner(rs);
    } finally {
    ps.close();
    }
    return dupExaminer;
  }

  /**
   * True when findDuplicateExaminer finds no other row, so it costs one query.
   */
  public boolean isUnique(Connection connection)
     throws SQLException
  {
    return findDuplicateExaminer(connection)==null;
  }
  
  /**
   * Like getExaminers with activeFlag true, but the product filter is always bound, even for 0,
   * and the result comes back as a Vector.
   */
  public static Vector readExaminers( Connection connection, int productId )
      throws SQLException
  {
    Vector v = new Vector();
    PreparedStatement ps = connection.prepareStatement("" + 
      "SELECT * " +
      "FROM EXAMINER " +
      "WHERE PRODUCT_ID = ? " +
      "AND ACTIVE = 1 " +
      "ORDER BY LAST_NAME,FIRST_NAME");
      
    ps.setInt(1,productId);
    try {
    ResultSet rs = ps.executeQuery();
    while( rs.next() )
      v.add(new Examiner(rs));
    } finally {
    ps.close();
    }
    return v;
  }

  public static Examiner addExaminer(
    Connection connection,
    String lastName,
    String firstName,
    String prefix,
    String suffix,
    int productId
    ) throws SQLException
  {
    // Passes a null examiner id, which the full overload turns into "".
    return addExaminer(
                connection,
                lastName,
                firstName,
                prefix,
                suffix,
                null,
                productId
              );
  }              
    
  /**
   * Empty first names are rejected here even though setFirstName allows them, and these checks
   * throw SQLException directly.
   */
  public static Examiner addExaminer(
    Connection connection,
    String lastName,
    String firstName,
    String prefix,
    String suffix,
    String examinerId,
    int productId
    ) throws SQLException
  {
    if(connection==null)
      throw new SQLException("Examiner.addExaminer: null database connection");

    if(lastName==null || lastName.length()==0)
      throw new SQLException("Examiner.addExaminer: invalid last name=" + lastName);

    if(firstName==null || firstName.length()==0)
      throw new SQLException("Examiner.addExaminer: invalid first name=" + firstName);

    // Null prefix, suffix and examiner id become "", so both the duplicate query and the stored
    // row use empty strings.
    if(prefix==null)
      prefix = "";
    if(suffix==null)
      suffix = "";
    if (examinerId == null)
        examinerId = "";

    Examiner examiner = null;
    try
    {
      // Built with id -1 and active true, so save on this object inserts a new row.
      Examiner tmp = new Examiner(-1,lastName,firstName,prefix,suffix,productId,true,examinerId);

      examiner = tmp.findDuplicateExaminer(connection);
      // If there is no duplicate, the new examiner is inserted. An inactive duplicate is
      // reactivated through an update, and an active duplicate is returned unchanged. In the last
      // two cases the stored row's values are returned, not the arguments.
      if(examiner==null)
      {
        examiner = tmp;
        examiner.save(connection);
      }
      else if( ! examiner.isActive() )
      {
        examiner.setActive(true);
        examiner.save(connection);
      }
    }
    catch(ParameterException pe)
    {
      throw new SQLException("Examiner.addExaminer: "+pe.getMessage());
    }
    return examiner;
  }

  public static class LastNameComparator implements Comparator
  {
    private boolean sortAsc;

    public LastNameComparator(boolean sortAsc) {
      this.sortAsc = sortAsc;
    }
    
    /**
     * Casting an object that is not an Examiner throws ClassCastException. Negating reverses the
     * order, so a result of 5 becomes -5 when sortAsc is false.
     */
    public int compare(Object o1, Object o2)
    {
      Examiner e1 = (Examiner)o1;
      Examiner e2 = (Examiner)o2;

      int rc = com.qualario.assists.util.Utility.compareStrings(e1.getLastName(),e2.getLastName());
      if( ! sortAsc )
        rc = -rc;
      return rc;
    }
  }
  
  public static class PrefixComparator implements Comparator
  {
    private boolean sortAsc;

    public PrefixComparator(boolean sortAsc) {
      this.sortAsc = sortAsc;
    }
    
    /**
     * Same as LastNameComparator but keyed on the prefix.
     */
    public int compare(Object o1, Object o2)
    {
      Examiner e1 = (Examiner)o1;
      Examiner e2 = (Examiner)o2;

      int rc = com.qualario.assists.util.Utility.compareStrings(e1.getPrefix(),e2.getPrefix());
      if( ! sortAsc )
        rc = -rc;
      return rc;
    }
  }
  
  public static class SuffixComparator implements Comparator
  {
    private boolean sortAsc;

    public SuffixComparator(boolean sortAsc) {
      this.sortAsc = sortAsc;
    }
    
    /**
     * Same as LastNameComparator but keyed on the suffix.
     */
    public int compare(Object o1, Object o2)
    {
      Examiner e1 = (Examiner)o1;
      Examiner e2 = (Examiner)o2;

      int rc = com.qualario.assists.util.Utility.compareStrings(e1.getSuffix(),e2.getSuffix());
      if( ! sortAsc )
        rc = -rc;
      return rc;
    }
  }
  
  public static class FirstNameComparator implements Comparator
  {
    private boolean sortAsc;

    public FirstNameComparator(boolean sortAsc) {
      this.sortAsc = sortAsc;
    }
    
    /**
     * Same as LastNameComparator but keyed on the first name.
     */
    public int compare(Object o1, Object o2)
    {
      Examiner e1 = (Examiner)o1;
      Examiner e2 = (Examiner)o2;

      int rc = com.qualario.assists.util.Utility.compareStrings(e1.getFirstName(),e2.getFirstName());
      if( ! sortAsc )
        rc = -rc;
      return rc;
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    if(obj!=null && obj instanceof Examiner) {
      Examiner e = (Examiner)obj;
      // Ids, active flag and product must match exactly and name parts ignoring case; examinerId
      // is not compared.
      if( id==e.id &&
          active==e.active &&
          productId==e.productId &&
          lastName.equalsIgnoreCase(e.lastName) && 
          firstName.equalsIgnoreCase(e.firstName) &&
          prefix.equalsIgnoreCase(e.prefix) &&
          suffix.equalsIgnoreCase(e.suffix) )
        return true;
    }
    return false;
  }
  
  public String toString() {
    // Any code that renders an examiner as text shows the 45-character-limited display name.
    return getDisplayName();
  }
  
  public static Examiner findExaminer(
      Connection connection,
      String lastName,
      String firstName,
      String prefix,
      String suffix,
      int productId
      ) 
    throws SQLException {
    // Passes a null examiner id, which becomes "" and so matches only rows whose EXAMINER_ID is
    // "".
    return findExaminer(
        connection,
        lastName,
        firstName,
        prefix,
        suffix,
        null,
        productId
        );
  }
  
  /**
   * Unlike findDuplicateExaminer, inputs are trimmed, no id is excluded, and nothing is validated.
   * All six fields must match, ignoring case, and the first matching row is returned, or null if
   * none match.
   */
  public static Examiner findExaminer(
    Connection connection,
    String lastName,
    String firstName,
    String prefix,
    String suffix,
    String examinerId,
    int productId
  ) throws SQLException
  {
    if(connection==null)
      throw new SQLException("Examiner.findExaminer: null database connection");

    Examiner examiner = null;

    if(lastName==null)
      lastName = "";
    else
      lastName = lastName.trim();

    if(firstName==null)
      firstName = "";
    else
      firstName = firstName.trim();

    if(prefix==null)
      prefix = "";
    else
      prefix = prefix.trim();

    if(suffix==null)
      suffix = "";
    else
      suffix = suffix.trim();

    if (examinerId==null) {
        examinerId = "";
    } else {
        examinerId = examinerId.trim();
    }
    PreparedStatement ps = connection.prepareStatement("SELECT * " +
      "FROM EXAMINER WHERE UPPER(LAST_NAME)=? AND UPPER(FIRST_NAME)=? " +
      "AND UPPER(PREFIX)=? AND UPPER(SUFFIX)=? AND PRODUCT_ID=? AND UPPER(EXAMINER_ID)=?"
      );
    ps.setString(1,lastName.toUpperCase());
    ps.setString(2,firstName.toUpperCase());
    ps.setString(3,prefix.toUpperCase());
    ps.setString(4,suffix.toUpperCase());
    ps.setInt(5,productId);
    ps.setString(6,examinerId.toUpperCase());
    try {
    ResultSet rs = ps.executeQuery();
    if( rs.next() )
      examiner = new Examiner(rs);
    } finally {
    ps.close();
    }
    return examiner;
  }
  
  /**
   * The examiner id is left out of the match, so several rows can share a name. In that case null
   * is returned, as it is for no match.
   */
  public static Examiner findExaminerByName(
    Connection connection,
    String lastName,
    String firstName,
    String prefix,
    String suffix,
    int productId
  ) throws SQLException
  {
    if(connection==null)
      throw new SQLException("Examiner.findExaminer: null database connection");

    Examiner examiner = null;

    if(lastName==null)
      lastName = "";
    else
      lastName = lastName.trim();

    if(firstName==null)
      firstName = "";
    else
      firstName = firstName.trim();

    if(prefix==null)
      prefix = "";
    else
      prefix = prefix.trim();

    if(suffix==null)
      suffix = "";
    else
      suffix = suffix.trim();

    PreparedStatement ps = connection.prepareStatement("SELECT * " +
      "FROM EXAMINER WHERE UPPER(LAST_NAME)=? AND UPPER(FIRST_NAME)=? " +
      "AND UPPER(PREFIX)=? AND UPPER(SUFFIX)=? AND PRODUCT_ID=? "
      );
    ps.setString(1,lastName.toUpperCase());
    ps.setString(2,firstName.toUpperCase());
    ps.setString(3,prefix.toUpperCase());
    ps.setString(4,suffix.toUpperCase());
    ps.setInt(5,productId);
    try {
    ResultSet rs = ps.executeQuery();
    if( rs.next() ) {
      // Make sure there aren't multiple matches when the examiner id is not used
      examiner = new Examiner(rs);
      // A second row means the name is ambiguous, so the first match is dropped.
      if (rs.next()) {
          examiner = null;
      }
    }
    } finally {
    ps.close();
    }
    return examiner;
  }
  
  /**
   * An empty or null id becomes "" and matches rows stored with an empty EXAMINER_ID. As with the
   * name search, zero matches or more than one both give null.
   */
  public static Examiner findExaminerByIdNumber(
          Connection connection,
          String examinerId,
          int productId 
          ) throws SQLException
  {
    if(connection==null)
      throw new SQLException("Examiner.findExaminer: null database connection");

    Examiner examiner = null;

    if(examinerId==null)
      examinerId = "";
    else
      examinerId = examinerId.trim();

    PreparedStatement ps = connection.prepareStatement("SELECT * " +
      "FROM EXAMINER WHERE PRODUCT_ID=? AND UPPER(EXAMINER_ID)=?"
      );
    ps.setInt(1,productId);
    ps.setString(2,examinerId.toUpperCase());
    try {
    ResultSet rs = ps.executeQuery();
    if( rs.next() ) {
        examiner = new Examiner(rs);
        // Make sure there aren't multiple matches for the same examiner id
        if (rs.next()) {
            examiner = null;
        }
    }
    } finally {
    ps.close();
    }
    return examiner;
  }

  public String getExaminerId() {
    return examinerId;
  }
  /**
   * Stored as given: no trimming, length cut or null replacement, unlike the other string setters.
   */
  public void setExaminerId(String examinerId) {
    this.examinerId = examinerId;
  }
}
