/*
 * Models one database table column: its name, type, flags, current value and default value. A
 * column is built from SAX attributes, from another column, or from a name plus JDBC metadata.
 * From that state it produces SQL column definitions, SQL literals and assignments,
 * PreparedStatement parameter bindings, and XML fragments that can be read back through
 * setAttribute. All instances share three static tables: type keywords to ids, ids to canonical
 * type text, and a registry of named encoders for XML attribute text. They also share one reusable
 * StringBuffer. BLOB data is held internally as a string with one char per byte and converted to
 * and from hex text at the edges.
 */
package com.qualario.assists.database.io;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.Attributes;

/**
 * Table Column Manipulation
 */
public class Column
  {
  /**
   * Type ids are stored in type_id and also index sTypes, so each must stay distinct and within
   * that array's bounds.
   */
  public static final int INVALID             = 0;
  public static final int INT                 = 1;
  public static final int INT_AUTOINCREMENT   = 2;
  public static final int VARCHAR             = 3;
  public static final int DECIMAL             = 4;
  public static final int DATETIME            = 5;
  public static final int BLOB                = 6;
  public static final int CLOB                = 7;
  public static final int CHAR                = 8;

  /**
   * Starting flag values for a new column; PRIMARY_KEY, NULLABLE and HONOR_CASE attributes or
   * setters change them later.
   */
  public static final boolean PRIMARY_KEY_DEFAULT = false;
  public static final boolean NULLABLE_DEFAULT = true;
  public static final boolean HONOR_CASE_DEFAULT = true;

  /**
   * setReference requires this character at index 1 or later, so "A/B" is accepted while "/B" and
   * "AB" are rejected.
   */
  public static final char DELIM = '/';

  /**
   * Maps upper-case type keywords, without any parenthesized size, to type ids; getType reads it.
   * Several keywords share an id, so canonical names come from sTypes instead.
   */
  private static HashMap types = new HashMap(31, 1.0f);

  /**
   * Encoder registry keyed by the trimmed, upper-cased Encoder.type(); getEncoder looks up a
   * column's encoderType here.
   */
  private static HashMap encoders;

  static
    {
    types.put("INT",         new Integer(INT));
    types.put("INTEGER",     new Integer(INT));
    // The key contains exactly one space and getType trims only the ends, so a declaration must
    // use this spacing to match.
    types.put("INT AUTOINCREMENT",     new Integer(INT_AUTOINCREMENT));
    types.put("INTEGER AUTOINCREMENT", new Integer(INT_AUTOINCREMENT));
    types.put("VARCHAR",     new Integer(VARCHAR));
    types.put("DECIMAL",     new Integer(DECIMAL));
    types.put("DEC",         new Integer(DECIMAL));
    types.put("DATETIME",    new Integer(DATETIME));
    types.put("BLOB",        new Integer(BLOB));
    types.put("CLOB",        new Integer(CLOB));

    // aliases mapped onto the types above
    types.put("SMALLINT",    new Integer(INT));
    types.put("BIT",         new Integer(INT));
    types.put("TINYINT",     new Integer(INT));
    types.put("BOOLEAN",     new Integer(INT));
    types.put("CHAR",        new Integer(CHAR));
    types.put("NUMERIC",     new Integer(DECIMAL));
    types.put("REAL",        new Integer(DECIMAL));
    types.put("FLOAT",       new Integer(DECIMAL));
    types.put("DOUBLE",      new Integer(DECIMAL));
    // BIGINT and LONGINT get the DECIMAL id, so their values are parsed and bound as doubles
    // rather than through Integer.parseInt.
    types.put("BIGINT",      new Integer(DECIMAL));
    types.put("LONGINT",     new Integer(DECIMAL));
    types.put("DATE",        new Integer(DATETIME));
    types.put("TIME",        new Integer(DATETIME));
    types.put("TIMESTAMP",   new Integer(DATETIME));
    types.put("BINARY",      new Integer(BLOB));
    types.put("VARBINARY",   new Integer(BLOB));
    types.put("LONGVARBINARY", new Integer(BLOB));
    types.put("IMAGE", new Integer(BLOB));
    types.put("TEST", new Integer(CLOB));
    types.put("LONGVARCHAR", new Integer(CLOB)); 
    }


  /**
   * Canonical type text for each id, which setType copies into the type field; the CHAR slot holds
   * "VARCHAR" text while the id stays CHAR.
   */
  private static String[] sTypes = new String[9];

  static
    {
    sTypes[INVALID] = "INVALID";
    sTypes[INT] = "INT";
    sTypes[INT_AUTOINCREMENT] = "INT AUTOINCREMENT";
    sTypes[VARCHAR] = "VARCHAR";
    sTypes[DECIMAL] = "DECIMAL";
    sTypes[DATETIME] = "DATETIME";
    sTypes[BLOB] = "BLOB";
    sTypes[CLOB] = "CLOB";
    sTypes[CHAR] = "VARCHAR";
    }

  static
    {
    encoders = new HashMap(7, 1.0f);
    // Registers the three built-in encoders under the keys "URL", "NONE" and "BASE64".
    addEncoder(new DefaultEncoder());
    addEncoder(new NoEncoder());
    addEncoder(new Base64Encoder());
    }

  public static void addEncoder(Encoder encoder)
    {
    // Normalizing the key lets getEncoder find an encoder regardless of case or surrounding
    // spaces; a later encoder with the same key replaces the earlier one.
    encoders.put(encoder.type().trim().toUpperCase(), encoder);
    }

  public static void removeEncoder(Encoder encoder)
    {
    // Removing the "URL" encoder makes getEncoder throw for every column that still uses the
    // default encoderType.
    encoders.remove(encoder.type().trim().toUpperCase());
    }

  /**
   * Shared pattern for getNow, formatDateTime(Date) and getTimeStamp(Date): four-digit year,
   * two-digit month and day, 24-hour time and no fraction, the shape that fixDateTime and
   * getTimeStamp expect.
   */
  public static final SimpleDateFormat LDBC_TIMESTAMP = new SimpleDateFormat("yyyy'-'MM'-'dd HH:mm:ss");

  /**
   * For BLOB columns, value and defaultValue hold raw bytes, one char per byte, not hex.
   */
  protected String   name = null;
  protected String   value = null;
  protected String   defaultValue = null;
  protected String   reference = null;
  protected String   type = null;
  /**
   * Key into encoders; it is used when values arrive through setAttribute and when XML is written.
   */
  protected String   encoderType = "URL";

  /**
   * Stays INVALID until setType or setTypeId succeeds, and getSQLValue and setPreparedValue throw
   * for INVALID.
   */
  protected int      type_id = INVALID;
  /**
   * JDBC parameter position; setPreparedValue requires it to be above zero, matching JDBC's
   * 1-based numbering.
   */
  protected int      index = 0;
  /**
   * Maximum length for VARCHAR values, taken from the size in the type text; 0 means no truncation
   * by checkValueLength.
   */
  protected int      fieldLength = 0;
  protected boolean  primary_key = PRIMARY_KEY_DEFAULT;
  protected boolean  nullable = NULLABLE_DEFAULT;
  /**
   * Set from the HONOR_CASE attribute or by setInformation; in this class it is read only through
   * honorCase().
   */
  protected boolean  honor_case = HONOR_CASE_DEFAULT;

  /**
   * One buffer is shared by every instance; getStringBuffer clears it on each use.
   */
  protected static StringBuffer staticBuff = null;
        
//*************************************************************************
// Constructor
// @param Attributes the Attributes
//*************************************************************************
  public Column(Attributes atts) throws IOException
    {
    // Attributes are applied in their given order, and any unknown name throws. ENCODING must come
    // before VALUE or DEFAULT; otherwise those are decoded with the encoder in force at that
    // point, which is URL by default.
    for (int i=0; i < atts.getLength(); i++)
      this.setAttribute(atts.getQName(i), atts.getValue(i));
    }

//*************************************************************************
// Copy Constructor
// @param Column the Column to copy
//*************************************************************************
  public Column(Column col) throws IOException
    {
    // Copies field by field; strings are shared references, and fieldLength is read directly
    // rather than through a getter.
    this.defaultValue = col.getDefaultValue();
    this.encoderType = col.getEncoderType();
    this.name = col.getName();
    this.nullable = col.isNullable();
    this.primary_key = col.isPrimaryKey();
    this.reference = col.getReference();
    this.type = col.getType();
    this.type_id = col.getTypeId();
    this.value = col.getValue();
    this.index = col.getIndex();
    this.fieldLength = col.fieldLength;
    }

//*************************************************************************
// Constructor
// @param String the Name
//*************************************************************************
  public Column(String name) throws IOException
    {
    // setName rejects null and upper-cases the name.
    this.setName(name);
    }

  /**
   * Constructor
   * @param  String the Name
   *         String the Table Name
   *         DatabaseMetaData the meta data to derive the definition with
   */
  public Column(String name, String tableName, DatabaseMetaData metaData)
         throws IOException
    {
    this(name);
    // Runs after setName, so the metadata lookup compares against the normalized name.
    setInformation(name, tableName, metaData);
    }

 /**
  * Check to see if we should ignore case on this table
  *
  * @param String the Table Name
  * @return boolean
  */
  private boolean tableIgnoresCase(String tableName)
    {
    // True only for the table names STUDENT and EXAMINER, compared without regard to case; null
    // yields false.
    boolean returnValue = false;
    if(tableName != null)
      {
      if(tableName.equalsIgnoreCase("STUDENT"))
        returnValue = true;
      if(tableName.equalsIgnoreCase("EXAMINER"))
        returnValue = true;
      }
    return returnValue;
    }

  /**
   * Populate the column information from the meta data
   *
   * @param  String the Name
   *         String the Table Name
   *         DatabaseMetaData the meta data to derive the definition with
   */
  private void setInformation(String name, String tableName, DatabaseMetaData metaData)
    {
    // A metadata query runs only when metadata and name are present and tableIgnoresCase accepts
    // the table; otherwise the column keeps whatever type it had.
    if (metaData != null && name != null && tableIgnoresCase(tableName))
      {
      try
        {
        // Both names are upper-cased and passed as the table and column name patterns of
        // getColumns. The null catalog and schema arguments mean those do not narrow the search.
        String quotedTableName = tableName.toUpperCase().replaceAll("_", "\\_");
        String quotedColumnName = name.toUpperCase().replaceAll("_", "\\_");        
        
        ResultSet rs = metaData.getColumns(null, null, quotedTableName, quotedColumnName);
        while(rs.next())
          {
          String columnNameFound = rs.getString("COLUMN_NAME");
          // Patterns can match several rows, so each COLUMN_NAME is compared against the column
          // name without regard to case, and the loop stops at the first match.
          if(columnNameFound.equalsIgnoreCase(name))
            {
            String dataType = rs.getString("TYPE_NAME");
            // Only a VARCHAR result changes the column. For example, size 40 becomes
            // "VARCHAR(40)", which gives fieldLength 40, type_id VARCHAR and honor_case false.
            // Size 300 makes setType switch to CLOB, so the check below fails and honor_case keeps
            // its value.
            if(dataType.equalsIgnoreCase("VARCHAR"))
              {
              int columnSize = rs.getInt("COLUMN_SIZE");
              setType(dataType + "(" + columnSize + ")");
              if (getTypeId() == VARCHAR)
                setHonorCase(false);
              } 
            // The loop ends after the first matching column name, even when that column is not
            // VARCHAR.
            break;
            }
          }

        // Close ResultSet
        rs.close();
        }
      catch (SQLException sqle)
        { System.err.println("Column.setInformation: SQLException: " + sqle.toString()); }
      catch (Exception e)
        { System.err.println("Column.setInformation: Exception: " + e.toString()); }
      }

    }

  public String  getEncoderType()
    { return this.encoderType; }

  public Encoder getEncoder() throws IOException
    {
    try
      {
      // A null or empty encoderType is replaced with "URL" in the field itself, so the fallback
      // persists.
      if (this.encoderType == null || this.encoderType.length() < 1)
        this.encoderType = "URL";

      Encoder enc = (Encoder)encoders.get(this.encoderType.trim().toUpperCase());
      // A missing registry entry is routed through the catch so that callers receive an
      // IOException naming the requested encoder key.
      if (enc == null) throw new NullPointerException();
      return enc;
      }
    catch (Exception e)
      { throw new IOException("Column.getEncoder(" + this.encoderType + ") " + e.toString()); }
    }

//*************************************************************************
// Get Reserved Words Test
//*************************************************************************
  public String  getReservedWords()
    {
    // Returns a label only when Database reports the name as reserved, otherwise an empty string,
    // so results from many columns can be concatenated.
    return (Database.isReserved(this.name))
           ? "Column Name: " + this.name + "  "
           : "";
    }

//*************************************************************************
// Get Index Number
// @return - Column Number
//*************************************************************************
  public int     getIndex()
    { return this.index; }

//*************************************************************************
// Get Name
// @return - Column Name
//*************************************************************************
  public String  getName()
    { return this.name; }
        
  public String  getReference()
    { return this.reference; }

  public boolean  honorCase()
    { return this.honor_case; }

//*************************************************************************
// Is the Primary Key Indicator SET
// @return - Is the Primary Key Indicator SET
//*************************************************************************
  public boolean isPrimaryKey()
    { return this.primary_key; }

//*************************************************************************
// Is the NULLABLE Indicator SET
// @return - Is the NULLABLE Indicator SET
//*************************************************************************
  public boolean isNullable()
    { return this.nullable; }

//*************************************************************************
// Check Type
// @return - Is this Column of the given type
//*************************************************************************
  public boolean isType(int type_id)
    { return (type_id == this.type_id); }

  public int     getTypeId()
    { return this.type_id; }

//*************************************************************************
// Utility to get the Column Type
//*************************************************************************
  public static int getType(String value)
    {
    if (value != null)
      {
      // Strips a size suffix before lookup: "varchar (20)" becomes "varchar ", then "VARCHAR",
      // giving the VARCHAR id. i > 0 means a string that begins with "(" is not cut and fails the
      // lookup.
      int i = value.indexOf("(");
      if (i > 0) value = value.substring(0, i);

      Object o = types.get(value.trim().toUpperCase());
      if (o != null)
        return ((Integer)o).intValue();
      }
    // null and unknown keywords both yield INVALID.
    return INVALID;
    }

//*************************************************************************
// Get the Type
// @return - the Type
//*************************************************************************
  public String  getType()
    { return this.type; }

//*************************************************************************
// Get the String Buffer
// @return - the StringBuffer
//*************************************************************************
  protected StringBuffer getStringBuffer()
    {
    // Allocates the shared buffer on first use and clears it afterwards. A caller must take
    // toString() before any other column builds XML, because the contents are overwritten.
    if (staticBuff == null)
      staticBuff = new StringBuffer(256);
    else
      staticBuff.setLength(0);
    return staticBuff;
    }

//*************************************************************************
// Null the String Buffer
//*************************************************************************
  public static void nullStringBuffer()
    { staticBuff = null; }

//*************************************************************************
// Get the Default Value
// @return - the Default Value
//*************************************************************************
  public String  getDefaultValue()
    { return this.defaultValue; }

//*************************************************************************
// Get the Default Value as a byte array BLOB
// @return - the BLOB Default Value
//*************************************************************************
  public byte[]  getBlobDefaultValue()
    { return stringToBytes(this.defaultValue); }

  protected void checkValueLength()
    {
    // Applies only to VARCHAR with a positive fieldLength. With fieldLength 5, "abcdefg" is stored
    // back as "abcde", so every later read sees the shortened text.
    if (this.fieldLength > 0 && this.type_id == VARCHAR
       && this.value != null &&this.value.length() > this.fieldLength)
      {
      this.value = this.value.substring(0, this.fieldLength);
      System.err.println("Column.getValue: Truncated value for column " + getName());
      }
    }

//*************************************************************************
// Get the Value
// @return - the Value
//*************************************************************************
  public String  getValue()
    {
    // Truncation happens on read, so the returned value always respects a VARCHAR limit.
    checkValueLength();
    return this.value;
    }

//*************************************************************************
// Get the Value as a byte array BLOB
// @return - the BLOB Value
//*************************************************************************
  public byte[]  getBlobValue()
    { return stringToBytes(this.value); }
        
//*************************************************************************
// Get the SQL Definition
// @return - the SQL Definition
//*************************************************************************
  public String getSQL() throws IOException
    {
    if (this.name == null || this.name.length() < 1)
      throw new IOException("Column.getSQL: INVALID Column Name");

    // Builds a definition fragment such as "AGE INT NOT NULL". setPrimary_key(true) clears
    // nullable, so primary keys get NOT NULL here.
    return this.name + " " + this.type + (nullable?"":" NOT NULL");
    }

//*************************************************************************
// Get the SQL definition line
// @return - the SQL Value Assignment
//*************************************************************************
  public String  getQuerySQL() throws IOException
    {
    // A null value returns null rather than an assignment, which lets callers skip columns with no
    // value; otherwise the result looks like "NAME='O''Brien'".
    if (this.value == null) return null;

    if (this.name == null || this.name.length() < 1)
      throw new IOException("Column.getQuerySQL: INVALID Column Name");

    return this.name + "=" + getSQLValue();
    }

//*************************************************************************
// Set the value as a parameter of the PreparedStatement
// @param  PreparedStatement the statement
//*************************************************************************
  public void setPreparedValue(PreparedStatement ps) throws IOException
    {
    // A missing value falls back to the default and is stored in value, so later calls also see
    // the default.
    if (this.value == null) this.value = this.defaultValue;
    // JDBC parameter positions start at 1, so index 0, the unset state, is refused before anything
    // is bound.
    if (this.index <= INVALID)
      throw new IOException("Column.setPreparedValue: NO Column Index");
    
    try {
      switch (type_id)
        {
        // A null or non-numeric value raises NumberFormatException, which the final catch wraps in
        // an IOException that shows type and value.
        case INT:
        case INT_AUTOINCREMENT:
          ps.setInt(this.index, Integer.parseInt(this.value));
          break;
        // VARCHAR is truncated to fieldLength before binding; CLOB below binds the full text.
        case VARCHAR:
          checkValueLength();
          ps.setString(this.index, this.value);
          break;
        case CLOB:
          ps.setString(this.index, this.value);
          break;
        case DECIMAL:
          ps.setDouble(this.index, Double.parseDouble(this.value));
          break;
        // The token "_NOW_", compared without regard to case or spaces, is replaced by the current
        // time string and stored. The string is then parsed by getTimeStamp.
        case DATETIME:
          if (this.value.trim().equalsIgnoreCase("_NOW_"))
            this.value = getNow();
          ps.setTimestamp(this.index, getTimeStamp(this.value));
          break;
        case BLOB:
          // Thrown inside the try, but the IOException catch rethrows it unchanged.
          throw new IOException("Column.setPreparedValue: BLOB NOT Implemented");
        case CHAR:
          // CHAR values are right-padded with spaces to the size in the type text: size 5 turns
          // "ab" into "ab   ". A missing size gives -1 and no padding, and longer values are not
          // cut.
          int sz = getTypeSize(this.type);
          String ch = this.value;
          if (ch.length() < sz)
            {
            StringBuffer buff = new StringBuffer(sz);
            buff.append(ch);
            sz -= ch.length();
            for (int i=0; i < sz; i++)
              buff.append(' ');
            ch = buff.toString();
            }

          ps.setString(this.index, ch);
          break;
        default:
          // INVALID or any unlisted id ends here with the full column state in the message.
          throw new IOException("Column.setPreparedValue: " 
            + "INVALID Column Type: name=" + this.name 
               + " type=" + this.type + " type_id=" + this.type_id
               + " value=" + this.value);
        }
      }
    catch (IOException ioe)
      { throw ioe; }
    catch (Exception e)
      { throw new IOException("Column.setPreparedValue: "
             + e.toString() + "  Column Type=" + this.type
             + ", Value=" + this.value); }

    }

//*************************************************************************
// Get the SQL Value
// @return - the SQL Value
//*************************************************************************
  public String  getSQLValue() throws IOException
    {
    // Same default fallback as setPreparedValue, stored in value; the result is literal text ready
    // to insert into SQL.
    if (this.value == null) this.value = this.defaultValue;
    checkValueLength();
    String sql = null;
    try {
      switch (type_id)
        {
        case INT:
        case INT_AUTOINCREMENT:
          // Parsing and reprinting normalizes numbers, so "007" becomes "7"; surrounding spaces
          // make parseInt fail.
          sql = "" + Integer.parseInt(this.value);
          break;
        case VARCHAR:
          checkValueLength();
          // Single quotes are doubled: it's becomes 'it''s'.
          sql = "'" + this.value.replaceAll("'", "''") + "'";
          break;
        case CLOB:
          sql = "'" + this.value.replaceAll("'", "''") + "'";
          break;
        case DECIMAL:
          // Goes through double, so "3" becomes "3.0".
          sql = "" + Double.parseDouble(this.value);
          break;
        case DATETIME:
          if (this.value.trim().equalsIgnoreCase("_NOW_"))
            this.value = getNow();
          // formatDateTime drops any fraction after the last '.', appends " 00:00:00" when there
          // is no colon, and wraps the result in the JDBC escape {ts '...'}.
          sql = formatDateTime(this.value);
          break;
        case BLOB:
          // Hex literal of the stored bytes: chars with codes 1 and 255 give X'01ff'.
          sql = "X'" + encodeBlobValue(this.value) + "'";
          break;
        // Padded as in setPreparedValue and then quoted with doubled single quotes.
        case CHAR:
          int sz = getTypeSize(this.type);
          sql = this.value;
          if (sql.length() < sz)
            {
            StringBuffer buff = new StringBuffer(sz);
            buff.append(sql);
            sz -= sql.length();
            for (int i=0; i < sz; i++)
              buff.append(' ');
            sql = buff.toString();
            }

          sql = "'" + sql.replaceAll("'", "''") + "'";
          break;
        default:
          throw new IOException("Column.getSQLValue: " 
            + "INVALID Column Type: name=" + this.name 
            + " type=" + this.type + " type_id=" + this.type_id
            + " value=" + this.value);
        }
      }
    catch (NumberFormatException nfe)
      { throw new IOException("Column.getSQLValue: "
             + nfe.toString() + "  Column Type=" + this.type
             + ", Value=" + this.value); }

    return sql;
    }

//*************************************************************************
// Get the XML definition fragment
// @param  String the Encoder Type
// @return - the XML definition
//*************************************************************************
  public String getXML(String encoderType) throws IOException
    {
    String xml = null;
    // With a value set, a row fragment is produced. getRowXML writes only name, encoding and
    // value, so a column carrying primary_key, NOT NULL or reference flags is refused. Without a
    // value, the definition fragment is produced.
    if (this.value != null)
      {
      if (this.primary_key || !this.nullable || this.reference != null)
        throw new IOException("Column.getXML: Ambiguous Column");
      xml = getRowXML(encoderType);
      }
    else
      xml = getDefinitionXML();

    return xml;
    }

//*************************************************************************
// Get the XML definition fragment
// @return - the XML definition
//*************************************************************************
  public String getDefinitionXML() throws IOException
    {
    if (this.name == null || this.name.length() < 1)
      throw new IOException("Column.getDefinitionXML: INVALID Column Name");

    // Uses the shared buffer; the string is taken at the end before any other column can reuse it.
    StringBuffer buff = getStringBuffer();
    buff.append("<column name=\"").append(this.name).append("\"");
    // type is written only after a successful setType or setTypeId.
    if (type_id != INVALID)
      buff.append(" type=\"").append(this.type).append("\"");
    // A primary key already forces nullable false, so only one attribute is written. On read-back,
    // PRIMARY_KEY true restores the NOT NULL state as well.
    if (primary_key)
      buff.append(" primary_key=\"").append(primary_key).append("\"");
    else if (!nullable)
      buff.append(" nullable=\"").append(nullable).append("\"");
    if (this.reference != null)
      buff.append(" reference=\"").append(this.reference).append("\"");

    if (defaultValue != null)
      {
      try {
        String val = defaultValue;
        // BLOB defaults are written as hex. DATETIME defaults are normalized unless they start
        // with "_", so a token such as "_NOW_" passes through untouched.
        if (type_id == BLOB)
          val = encodeBlobValue(val);
        else if (type_id == DATETIME && !val.trim().startsWith("_"))
          val = fixDateTime(val);

        Encoder encoder = getEncoder();
        // "URL" is omitted because a reader's encoderType already defaults to it; any other
        // encoder is named in an attribute placed before default.
        if (! encoder.type().equals("URL"))
          buff.append(" encoding=\"").append(encoder.type()).append("\"");
        // The encoder escapes the text; with URL, "a b" becomes "a+b".
        buff.append(" default=\"").append(encoder.encode(val)).append("\"");
        }
      catch (UnsupportedEncodingException uee)
        { throw new IOException("Column.getDefinitionXML: " + uee.toString()); }

      }

    buff.append(" />");
    // The copy is taken here, since the buffer is shared and cleared on the next use.
    return buff.toString();
    }

//*************************************************************************
// Get the XML row fragment
// @param  String the Encoder Type
// @return - the XML definition
//*************************************************************************
  public String getRowXML(String encoderType) throws IOException
    {
    // Returns null when there is no value, so callers can omit the column from the row.
    if (this.value == null) return null;

    if (this.name == null || this.name.length() < 1)
      throw new IOException("Column.getRowXML: INVALID Column Name");

    // A non-empty argument replaces the column's encoderType permanently; null or empty keeps the
    // current one.
    if (encoderType != null && encoderType.length() > 0)
      this.encoderType = encoderType;

    StringBuffer buff = getStringBuffer();
    buff.append("<column name=\"").append(this.name).append("\"");
    try {
      // Truncation happens before encoding, so the XML never holds more than fieldLength
      // characters for VARCHAR.
      checkValueLength();
      String val = value;
      // DATETIME values are normalized and BLOB values become hex before the encoder escapes them
      // for the attribute.
      if (type_id == DATETIME)
        val = fixDateTime(val);
      else if (type_id == BLOB)
        val = encodeBlobValue(val);

      Encoder encoder = getEncoder();
      if (! encoder.type().equals("URL"))
        buff.append(" encoding=\"").append(encoder.type()).append("\"");
      buff.append(" value=\"").append(encoder.encode(val)).append("\"");
      }
    catch (UnsupportedEncodingException uee)
      { throw new IOException("Column.getRowXML: " + uee.toString()); }

    buff.append(" />");
    return buff.toString();
    }

 /**
  * Set a Column attribute
  * @param  String the Attribute name
  *         String the Attribute value
  */
  public void   setAttribute(String name, String value)   throws IOException
    {
    // Null names or values are refused outright rather than treated as defaults.
    if (name == null || value == null)
      throw new IOException("Column.setAttribute: NULL Column Attribute: " + name + "=" + value);

    // Attribute names are matched after trimming and upper-casing, so "Primary_Key" selects
    // PRIMARY_KEY.
    name = name.trim().toUpperCase();
    if ("NAME".equals(name))
      setName(value);
    else if ("ENCODING".equals(name))
      setEncodeType(value);
    else if ("VALUE".equals(name))
      setEncodedValue(value);
    else if ("DEFAULT".equals(name))
      setEncodedDefaultValue(value);
    else if ("REFERENCES".equals(name) || "REFERENCE".equals(name))
      setReference(value);
    else if ("TYPE".equals(name))
      setType(value);
    else if ("PRIMARY_KEY".equals(name))
      setPrimary_key(value);
    else if ("NULLABLE".equals(name))
      setNullable(value);
    else if ("HONOR_CASE".equals(name))
      setHonorCase(value);
    else
      throw new IOException("Column.setAttribute: Undefined Column Attribute: " + name);
    }

//*************************************************************************
// Set the Column Number
// @param  int the Column Number
//*************************************************************************
  public void  setIndex(int index)
    { this.index = index; }

//*************************************************************************
// Set the Name
// @param  String the Name
//*************************************************************************
  public void  setName(String value) throws IOException
    {
    // Names are stored trimmed and upper-cased: " age " becomes "AGE".
    if (value == null)
        throw new IOException("Column.setName: NULL Column Name");
    this.name = value.trim().toUpperCase();
    }

  /**
   * The key is only normalized here; an unknown key surfaces later as an IOException from
   * getEncoder.
   */
  public void  setEncodeType(String value) throws IOException
    { this.encoderType = value.trim().toUpperCase(); }

//*************************************************************************
// Set the Nullable Indicator from its text form
// @param  String the Nullable Indicator
//*************************************************************************
  public void  setNullable(String value)
    { setNullable(value==null?true:value.trim().toUpperCase().equals("TRUE")); }

//*************************************************************************
// Set the Nullable Indicator
// @param  boolean the Nullable Indicator
//*************************************************************************
  public void  setNullable(boolean nullable)
    { this.nullable = nullable; }

  /**
   * Only "true", in any case and with optional surrounding spaces, sets the flag; null also gives
   * true, and any other text gives false.
   */
  public void  setHonorCase(String value)
    { setHonorCase(value==null?true:value.trim().toUpperCase().equals("TRUE")); }

  public void  setHonorCase(boolean honor_case)
    { this.honor_case = honor_case; }

  public void  setReference(String value) throws IOException
    {
    // Requires the delimiter at position 1 or later; null, a missing '/', or a leading '/' throws
    // and leaves the old reference in place.
    if (value != null && value.indexOf(DELIM) >= 1)
      this.reference = value;
    else
      throw new IOException("Column.setReference: Invalid Format: " + value);
    }

//*************************************************************************
// Set the Primary Key Indicator and Set Nullable to FALSE
// @param  String the Primary Key Indicator
//*************************************************************************
  public void  setPrimary_key(String value)
    { setPrimary_key(value==null?false:value.trim().toUpperCase().equals("TRUE")); }

//*************************************************************************
// Set the Primary Key Indicator and Set Nullable to FALSE
// @param  boolean the Primary Key Indicator
//*************************************************************************
  public void  setPrimary_key(boolean primary_key)
    {
    this.primary_key = primary_key;
    // Setting a primary key clears nullable. Clearing the primary key leaves nullable as it was.
    if (primary_key)
      this.nullable = false;
    }

//*************************************************************************
// Set the Column Type
// @param newType - the new Column Type
//*************************************************************************
  public void  setType(String newType) throws IOException
    {
    // An unknown type throws before any field changes.
    int tid = getType(newType.trim().toUpperCase());
    if (tid == INVALID)
      throw new IOException("Column.setType: Undefined Column Type: " + newType);

    // The limit is reset on every call and recomputed below only for VARCHAR.
    this.fieldLength = 0;
    int paren = newType.indexOf('(');
    // The same id with no size keeps the existing type text: an INT column given "INTEGER" stays
    // "INT".
    if (type_id == tid && paren <= -1)
      return;

    type_id = tid;
    // Canonical text replaces the given spelling: "integer" becomes "INT".
    type = sTypes[type_id];

    // On a change to BLOB, hex text in value or default is turned into raw chars. Strings of two
    // characters or fewer, and invalid hex, are left as they were.
    if (type_id == BLOB)
      {
      if (this.value != null && this.value.length() > 2)
        try { this.value = decodeBlobValue(this.value); } catch (IOException ioe) {/*ok*/}
      if (this.defaultValue != null && this.defaultValue.length() > 2)
        try { this.defaultValue = decodeBlobValue(this.defaultValue); } catch (IOException ioe) {/*ok*/}
      }
    else if (paren > -1 && (type_id == VARCHAR || type_id == DECIMAL || type_id == CHAR))
      {
      // A size suffix is kept only for VARCHAR, DECIMAL and CHAR, with spaces removed: "numeric(
      // 10, 2 )" becomes "DECIMAL(10,2)". Other types drop it.
      String s = newType.substring(paren);
      if (s.indexOf(" ") > -1)
        {
        String ss = "";
        for (int i=0; i < s.length(); i++)
          if (s.charAt(i) != ' ') ss += s.charAt(i);
        s = ss;
        }
      this.type += s;
      }
    else if (type_id == CHAR)
      type += "(1)";

    if (type_id == VARCHAR)
      {
      // "VARCHAR(40)" gives fieldLength 40, while plain "VARCHAR" gives -1 and no limit.
      // "VARCHAR(300)" becomes CLOB with text "CLOB"; fieldLength stays 300, but checkValueLength
      // ignores it because the id is no longer VARCHAR.
      int sz = getTypeSize(type);
      if (sz > 0) this.fieldLength = sz;
      if (sz > 255)
        {
        type_id = CLOB;
        type = sTypes[type_id];
        }
      }
    }

//*************************************************************************
// Set the Column Type
// @param newType - the new Column Type
//*************************************************************************
  public void  setTypeId(int newType, int len)
    {
    // Sets the id and length directly without changing the type text; entering BLOB converts
    // existing hex values just as setType does.
    if (newType == BLOB && type_id != newType)
      {
      if (this.value != null && this.value.length() > 2)
        try { this.value = decodeBlobValue(this.value); } catch (IOException ioe) {/*ok*/}
      if (this.defaultValue != null && this.defaultValue.length() > 2)
        try { this.defaultValue = decodeBlobValue(this.defaultValue); } catch (IOException ioe) {/*ok*/}
      }
    this.type_id     = newType;
    this.fieldLength = len;
    }

//*************************************************************************
// Set the Default Value from its encoded form
// @param  String the encoded Default Value
//*************************************************************************
  protected void  setEncodedDefaultValue(String defaultValue) throws IOException
    {
    // Decodes with the current encoder. Any failure, including an unknown encoder key, is wrapped
    // in an IOException.
    try { setDefaultValue(getEncoder().decode(defaultValue)); }
    catch (Exception e)
      { throw new IOException("Column.setEncodedDefaultValue: " + e.toString()); }

    // For BLOB columns, the decoded text is treated as hex and converted to raw chars; this
    // happens only when TYPE was applied earlier.
    if (type_id == BLOB)
      setDefaultValue(decodeBlobValue(this.defaultValue));
    }

//*************************************************************************
// Set the Value from its encoded form
// @param  String the encoded Value
//*************************************************************************
  protected void  setEncodedValue(String value) throws IOException
    {
    // Same two steps as setEncodedDefaultValue, applied to the row value.
    try { setValue(getEncoder().decode(value)); }
    catch (Exception e)
      { throw new IOException("Column.setEncodedValue: " + e.toString()); }
    
    if (type_id == BLOB)
      setValue(decodeBlobValue(this.value));
    }

//*************************************************************************
// Set the Default Value
// @param  String the Default Value
//*************************************************************************
  public void  setDefaultValue(String defaultValue)
    { this.defaultValue = defaultValue; }
        
//*************************************************************************
// Set the BLOB Default Value
// @param  byte[] the BLOB Default Value
//*************************************************************************
  public void  setDefaultValue(byte[] bytes)
    { this.defaultValue = bytesToString(bytes); }
        
//*************************************************************************
// Set the Value
// @param  int the Value
//*************************************************************************
  public void  setValue(int i)
    { this.value = i + ""; }

//*************************************************************************
// Set the Value
// @param  String the Value
//*************************************************************************
  public void  setValue(String value)
    { this.value = value; }

//*************************************************************************
// Set the BLOB Value
// @param  byte[] the BLOB Value
//*************************************************************************
  public void  setValue(byte[] bytes)
    { this.value = bytesToString(bytes); }

//*************************************************************************
// Utility to decode byte array BLOB
// @return String
//*************************************************************************
  public static String decodeBlobValue(String val) throws IOException
    {
    int len = val.length();
    // Odd lengths are refused, because each byte needs two hex digits.
    if (len / 2 * 2 < len) throw new IOException("Column.decodeBlobValue: "
                                + "Improper BLOB Hex String (Uneven String length)");
    int i;
    StringBuffer buff = new StringBuffer(len / 2);
    try
      {
      for (i = 0; i < len; i+=2)
        buff.append((char)Integer.parseInt(val.substring(i, i + 2), 16));
      }
    catch (NumberFormatException nfe)
      {
      throw new IOException("Column.decodeBlobValue: "
         + "Improper BLOB Hex String (NumberFormatException for Radix 16)");
      }
    return buff.toString();
    }

//*************************************************************************
// Utility to create a hex string from a string
// @return String
//*************************************************************************
  public static String encodeBlobValue(String val)
    { return encodeBlobValue(stringToBytes(val)); }

//*************************************************************************
// Utility to create a hex string from a byte array
// @return String
//*************************************************************************
  public static String encodeBlobValue(byte[] b)
    {
    int i, h, len = b.length;
    StringBuffer buff = new StringBuffer(len * 2);

    for (i = 0; i < len; i++)
      {
      // Bytes are signed, so negatives are shifted up by 256: -1 becomes 255 and prints as "ff".
      h = b[i];
      if (h < 0) h+=256;
      // Values below 16 get a leading zero so that every byte takes two digits: 5 becomes "05".
      if (h < 16)
        buff.append('0');
      buff.append(Integer.toHexString(h));
      }
    return buff.toString();
    }

//*************************************************************************
// Utility to get field size from column type
// @return int - the Column Type size
//*************************************************************************
  public int getTypeSize(String type)
    {
    int size = -1;
    // Reads the number between the first '(' and the next ')': "VARCHAR(40)" gives 40.
    // "DECIMAL(10,2)" fails to parse, and a type with no parentheses returns -1.
    int i = type.indexOf('(');
    if (i > -1)
      {
      i++;
      int j = type.indexOf(')', i);
      if (j > -1)
        try { size = Integer.parseInt(type.substring(i, j)); }
        catch (NumberFormatException nfe) {/*ignore*/}
      }
    return size;
    }

//*************************************************************************
// Utility convert byte array into String
// @return String
//*************************************************************************
  public static String bytesToString(byte[] bytes)
    {
    int len = bytes.length;
    StringBuffer buff = new StringBuffer(len);
    for (int i=0; i < len; i++)
      buff.append((char)bytes[i]);
    return buff.toString();
    }
        
//*************************************************************************
// Utility convert String into byte array
// @return byte[]
//*************************************************************************
  public static byte[] stringToBytes(String s)
    {
    int len = s.length();
    byte[] bytes = new byte[len];
    for (int i=0; i < len; i++)
      bytes[i] = (byte)s.charAt(i);
    return bytes;
    }
        
//*************************************************************************
// Utility to fix DateTime string
// @return String
//*************************************************************************
  public static String fixDateTime(String dateTime)
    {
    // null becomes an empty string rather than an exception.
    if (dateTime == null) return "";
    dateTime = dateTime.trim();
    int i = dateTime.lastIndexOf('.');
    // Everything from the last '.' onward is dropped, which removes fractional seconds such as
    // ".0".
    if (i > -1) dateTime = dateTime.substring(0, i);
    // A string without a colon is treated as date-only and gets midnight appended.
    if (dateTime.indexOf(':') < 0)
      dateTime += " 00:00:00";
    return dateTime;
    }
    
//*************************************************************************
// Utility to format DateTime string
// @return String
//*************************************************************************
  public static String formatDateTime(Date date)
    { return formatDateTime(LDBC_TIMESTAMP.format(date)); }

//*************************************************************************
// Utility to format DateTime string
// @return String
//*************************************************************************
  public static String formatDateTime(String dateTime)
    {
    dateTime = fixDateTime(dateTime);
    // Prefix and suffix are added only when absent, so an already escaped string is not wrapped
    // twice.
    if (!dateTime.startsWith("{ts '")) dateTime = "{ts '" + dateTime;
    if (!dateTime.endsWith("'}"))     dateTime = dateTime + "'}";

    return dateTime;
    }
    
//*************************************************************************
// Utility to get a DateTime
// @return Timestamp
//*************************************************************************
  public static Timestamp getTimeStamp(String value)
    {
    if (value == null) return null;
    // After normalizing, everything except digits, '-', ':' and spaces is removed, leaving "date
    // time" split by a single space.
    String val = fixDateTime(value).replaceAll("[^\\d-: ]", "").trim();
    int y  = 0;
    int mn = 0;
    int d  = 0;
    int h  = 0;
    int m  = 0;
    int s  = 0;

    try {
      String[] ts = val.split(" ");
      String[] dt = ts[0].split("-");
      String[] tm = ts[1].split(":");
      y  = Integer.parseInt(dt[0]);
      mn = Integer.parseInt(dt[1]) - 1; //NOTE: Months are Zero based in Calendar
      d  = Integer.parseInt(dt[2]);
      h  = Integer.parseInt(tm[0]);
      m  = Integer.parseInt(tm[1]);
      s  = Integer.parseInt(tm[2]);
      }
    catch (Exception e)
      { System.err.println("Column.getTimeStamp: Invalid Timestamp value: " + value); }

    // Calendar.getInstance starts from the current instant in the default time zone, and set()
    // does not touch milliseconds.
    Calendar cal = Calendar.getInstance();
    cal.set(y, mn, d, h, m, s);
    Timestamp timestamp = new Timestamp(cal.getTimeInMillis());
    // Zeroing the nanos drops the current milliseconds that the Calendar carried over.
    timestamp.setNanos(0);
    return timestamp;
    }
        
//*************************************************************************
// Utility to get a DateTime
// @return Timestamp
//*************************************************************************
  public static Timestamp getTimeStamp(Date date)
    { return getTimeStamp(LDBC_TIMESTAMP.format(date)); }

//*************************************************************************
// Utility to get a Now
// @return String
//*************************************************************************
  public static String getNow()
    { return LDBC_TIMESTAMP.format(new Date()); }


  /**
   * URL form encoding in UTF-8 under the key "URL": "a b&c" becomes "a+b%26c".
   */
  static class DefaultEncoder implements Encoder
    {
    public String encode(String value) throws UnsupportedEncodingException
      { return URLEncoder.encode(value, "UTF-8"); }
    public String decode(String value) throws UnsupportedEncodingException
      { return URLDecoder.decode(value, "UTF-8"); }
    public String type() { return "URL"; }
    }

  /**
   * Passes text through unchanged under the key "NONE".
   */
  static class NoEncoder implements Encoder
    {
    public String encode(String value) throws UnsupportedEncodingException
      { return value; }
    public String decode(String value) throws UnsupportedEncodingException
      { return value; }
    public String type() { return "NONE"; }
    }

  /**
   * Base64 through Apache Commons Codec under the key "BASE64", using the platform default charset
   * for bytes: "ab" becomes "YWI=".
   */
  static class Base64Encoder implements Encoder
    {
    public String encode(String value) throws UnsupportedEncodingException
      { return new String(Base64.encodeBase64(value.getBytes())); }
    public String decode(String value) throws UnsupportedEncodingException
      { return new String(Base64.decodeBase64(value.getBytes())); }
    public String type() { return "BASE64"; }
    }

  }
