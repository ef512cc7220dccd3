package com.qualario.assists.database.keymath;

import com.qualario.assists.gui.keymath.Application;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Item
{
  private static final int    DEBUG                      = 0;
  /**
   * DEFAULT marks an unset integer. A response equal to DEFAULT means no response was given.
   */
  public static final int     DEFAULT                    = -99;                               // default
                                                                                                // value
                                                                                                // for
                                                                                                // initializing
                                                                                                // integers

  public static final int     RAW_SCORE_ITEM             = 0;                                 // Item
                                                                                                // id
                                                                                                // for
                                                                                                // RAW
                                                                                                // SCORE.
  // Score value for individula incorrect or correct items.
  public static final int     INCORRECT = 0;
  public static final int     CORRECT   = 1;

  /**
   * The cache is shared by all callers and keyed by getKey. fillData fills it once and only while
   * it is empty.
   */
  private static HashMap      dataMap                    = null;
  private Vector              errors                     = null;                              // list
                                                                                                // of
                                                                                                // errors
  private int                 formId                     = Item.DEFAULT;
  private int                 scaleId                    = Item.DEFAULT;
  private int                 itemId                     = Item.DEFAULT;
  private int                 minValidResponse           = Item.DEFAULT;
  private int                 maxValidResponse           = Item.DEFAULT;
  private int                 response                   = Item.DEFAULT;
  private int                 itemScore                  = Item.DEFAULT;
  private boolean             isRed                      = false;                             // this
                                                                                                // item
                                                                                                // has
                                                                                                // been
                                                                                                // colored
                                                                                                // as
                                                                                                // an
                                                                                                // error
                                                                                                // item.
  private String              promptImagePath            = null;
  private String              message                    = "";

  public Item()
  {
    // make a default
  }


  /**
   * Only the identity and the prompt path are set here. The valid range, response and score stay
   * DEFAULT until they are set separately.
   */
  public Item(int formId, int scaleId, int itemId, String promptImagePath)
  {
    this.formId = formId;
    this.scaleId = scaleId;
    this.itemId = itemId;
    this.promptImagePath = promptImagePath;
    errors = new Vector();
  }


  /**
   * Copies only the form, scale and item ids and the prompt path. The range, response, score, red
   * flag, message and errors are not carried over.
   */
  public Item(Item oldItem)
  {
    this(oldItem.getFormId(), oldItem.getScaleId(), oldItem.getItemId(), oldItem.getPromptImagePath());
  }


  public void resetResponse()
  {
    setResponse(Item.DEFAULT);
    setRed(false);
  }


  /**
   * A blank string clears the response and the red flag, returns false and records no error. The
   * valid range is inclusive, so min 0 and max 2 accept 0, 1 and 2. Text that does not parse
   * becomes DEFAULT and is then range-checked like any number. Errors accumulate across calls and
   * are never cleared here.
   */
  public boolean processResponse(String responseString) throws SQLException
  {
    if ((responseString == null) || (responseString.trim().equals("")))
    {
      resetResponse();
      return false;
    }
    // errors is null for items made with the no-argument constructor.
    if (errors == null)
    {
      errors = new Vector();
      errors.clear();
    }
    int newResponse = DEFAULT;
    try
    {
      newResponse = Integer.parseInt(responseString.trim());
    }
    catch (NumberFormatException e)
    {
      newResponse = DEFAULT;
    }
    if ((newResponse >= minValidResponse) && (newResponse <= maxValidResponse))
    {
      setResponse(newResponse);
      return true;
    }
    errors.add("Response out of range for item " + itemId + ", " + Scale.getName(scaleId) + " subtest.");
    errors.add("Valid Range: " + getValidResponseRangeString());
    // Also clears the red flag.
    resetResponse();
    return false;
  }


  /**
   * Returns the errors found when processing an item's data.
   */
  public Vector getErrors()
  {
    return errors;
  }


  /**
   * @return Returns the scaleId.
   */
  public int getScaleId()
  {
    return scaleId;
  }


  /**
   * @return Returns the formId.
   */
  public int getFormId()
  {
    return formId;
  }


  /**
   * @param scaleId
   *          The scaleId to set.
   */
  public void setScaleId(int scaleId)
  {
    this.scaleId = scaleId;
  }


  /**
   * @return Returns the itemId.
   */
  public int getItemId()
  {
    return itemId;
  }


  /**
   * @param itemId
   *          The itemId to set.
   */
  public void setItemId(int itemId)
  {
    this.itemId = itemId;
  }


  public int getMinValidResponse()
  {
    return minValidResponse;
  }


  public void setMinValidResponse(int minValidResponse)
  {
    this.minValidResponse = minValidResponse;
  }


  public int getMaxValidResponse()
  {
    return maxValidResponse;
  }


  public void setMaxValidResponse(int maxValidResponse)
  {
    this.maxValidResponse = maxValidResponse;
  }


  /**
   * @param includeFormatTags
   *          Option to include the bold html tags.
   * @return The string representation of an item score.
   */
  public String getItemScoreString(boolean includeFormatTags)
  {
    // put the response in bold
    StringBuffer sb = new StringBuffer();
    // The bold tags appear only when there is a response. For response 2 and score 1 the result is
    // "<b> 2 (1) </b>". With no response and score 0 it is "- (0)" without tags.
    String b1 = (includeFormatTags && (getResponse() != Item.DEFAULT)) ? "<b> " : "";
    String b2 = (includeFormatTags && (getResponse() != Item.DEFAULT)) ? " </b>" : "";
    if (getResponse() == Item.DEFAULT)
    {
      sb.append("-");
    }
    else
    {
      sb.append(getResponseString());
    }
    // The score is shown in parentheses only when it differs from the response.
    if (getItemScore() != getResponse())
    {
      sb.append(" (" + getItemScore() + ")");
    }
    return b1 + sb.toString() + b2;
  }


  public String getValidResponseRangeString()
  {
    return getMinValidResponseString() + "-" + getMaxValidResponseString();
  }


  public String getMinValidResponseString()
  {
    return String.valueOf(minValidResponse);
  }


  public String getMaxValidResponseString()
  {
    return String.valueOf(maxValidResponse);
  }


  public int getItemScore()
  {
    return itemScore;
  }


  public void setItemScore(int score)
  {
    itemScore = score;
  }


  public String getResponseString()
  {
    return (isResponseDefault()) ? "" : String.valueOf(getResponse());
  }


  public boolean isResponseDefault()
  {
    return (getResponse() == Item.DEFAULT);
  }


  public int getResponse()
  {
    return response;
  }


  public void setResponse(int newResponse)
  {
    response = newResponse;
  }


  /**
   * Creates a new item for a specified scale identification number (scaleId)
   * and an item identification number (itemId) on form 1. This scope requires
   * a datatbase.
   * 
   * @param scaleId -
   *          The identification number for the specified scale.
   * @param itemId -
   *          The identification number for the specified scale item.
   * @return newItem - The resulting item.
   * @exception SQLException -
   *              Thrown when a database access error occurs or no items exist
   *              in the database.
   */
  public static Item getItem(int scaleId, int itemId) throws SQLException
  {
    // Always reads form 1 from the application's database.
    com.qualario.assists.database.Database database = Application.instance.database;
    return getItem(1, scaleId, itemId, database);
  }


  /**
   * Creates a new item for a specified scale identification number (scaleId),
   * an item identification number (itemId) and a form identification number
   * (formId). This scope requires a database. The optional database input
   * parameter allows reuse of a database that already exists in memory.
   * 
   * @param formId -
   *          The identification number for the specified item form.
   * @param scaleId -
   *          The identification number for the specified scale.
   * @param itemId -
   *          The identification number for the specified scale item.
   * @param database -
   *          An optional database that already exists in memory.
   * @return newItem - The resulting item.
   * @exception SQLException -
   *              Thrown when a database access error occurs or no items exist
   *              in the database.
   */
  public static Item getItem(int formId, int scaleId, int itemId, com.qualario.assists.database.Database database) throws SQLException
  {
    // The form, scale and item triple must exist in KEYMATH_ITEMS, because the copy constructor
    // dereferences the looked-up entry. Callers get a copy, so the cached entry is never modified.
    Item item = new Item();
    fillData(database);
    if ((dataMap != null) && (dataMap.size() > 0))
    {
      item = (Item)dataMap.get(getKey(formId, scaleId, itemId));
    }
    return new Item(item);
  }


  /**
   * Creates a set of items for a specified form number (formId) and a scale
   * identification number (scaleId). This scope requires a datatbase.
   * 
   * @param formId -
   *          The identification number for the specified item form.
   * @param scaleId -
   *          The identification number for the specified scale.
   * @return A vector of items matching the specified form and scale.
   * @exception SQLException -
   *              Thrown when a database access error occurs or no items exists
   *              in the database.
   */
  public static Vector getItems(int formId, int scaleId) throws SQLException
  {
    return getItems(formId, scaleId, Application.instance.database);
  }


  /**
   * Creates a set of items for a specified form number (formId) and a scale
   * identification number (scaleId). This scope requires a database. The
   * optional database input parameter allows reuse of a database that already
   * exists in memory.
   * 
   * @param formId -
   *          The identification number for the specified item form.
   * @param scaleId -
   *          The identification number for the specified scale.
   * @param database -
   *          The optional database that already exists in memory.
   * @return A vector of items matching the specified form and scale.
   * @exception SQLException -
   *              Thrown when a database access error occurs or no items exists
   *              in the database.
   */
  public static Vector getItems(int formId, int scaleId, com.qualario.assists.database.Database database) throws SQLException
  {
    String method_name = "getItems(int scaleId, int itemId, com.qualario.assists.database.Database database)";
    fillData(database);
    Vector rtn = new Vector();
    rtn.clear();
    for (Iterator dataValuesIterator = dataMap.values().iterator(); dataValuesIterator.hasNext();)
    {
      Item item = (Item)dataValuesIterator.next();
      // Requiring itemId > 0 excludes the raw score item, id 0. Sorting is needed because HashMap
      // iteration order is unspecified.
      if ((item.getFormId() == formId) && (item.getScaleId() == scaleId) && (item.getItemId() > 0))
      {
        rtn.add(new Item(item));
      }
    }
    Collections.sort(rtn, new ItemComparator());
    return rtn;
  }


  private static String getKey(int formId, int scaleId, int itemId)
  {
    // For example, form 1, scale 3, item 12 gives "1 3 12". The separators keep (1, 23, 4) and
    // (12, 3, 4) distinct.
    return new String(formId + " " + scaleId + " " + itemId);
  }


  /**
   * Loads all items of the resource database into the shared item cache, once.
   * The optional database input parameter allows reuse of a database that
   * already exists in memory.
   * 
   * @param db -
   *          The optional database that already exists in memory.
   * @exception SQLException -
   *              Thrown when a database access error occurs or no items exists
   *              in the database.
   */
  private static void fillData(com.qualario.assists.database.Database db) throws SQLException
  {
    String method_name = "Item.fillData(com.qualario.assists.database.Database db)";
    // The connection is fetched before the cache check, so db must be non-null even when the cache
    // is already filled.
    Connection resourceConnection = db.getResourceConnection();
    if ((dataMap != null) && (dataMap.size() > 0))
    {
      return;
    }
    // If the table is empty, an empty map is left behind and the next call queries again.
    dataMap = new HashMap();
    dataMap.clear();
    String tableName = "KEYMATH_ITEMS";
    String sqlString = new String(" SELECT" + " FORM_ID," + " SCALE_ID," + " ITEM_ID," + " PROMPT_IMAGE" + " FROM " + tableName + " ORDER BY FORM_ID, SCALE_ID, ITEM_ID");
    PreparedStatement ps = resourceConnection.prepareStatement(sqlString);
    try
    {
    ResultSet rs = ps.executeQuery();
    int row = 0;
    Vector items = new Vector();
    items.clear();
    while (rs.next())
    {
      ++row;
      int formId = rs.getInt("FORM_ID");
      int scaleId = rs.getInt("SCALE_ID");
      int itemId = rs.getInt("ITEM_ID");
      String promptImagePath = "";
      // only scales of type 1 carry a prompt image
      if ((Scale.getTypeId(scaleId) == 1) && (itemId > 0))
      {
        promptImagePath = rs.getString("PROMPT_IMAGE");
      }
      dataMap.put(Item.getKey(formId, scaleId, itemId), new Item(formId, scaleId, itemId, promptImagePath));
    }
    if (row == 0)
    {
      System.out.println(method_name + " SQLException: No Data Found in Items(). " + sqlString);
      throw new SQLException("No Data Found in Items().");
    }
    }
    finally
    {
      ps.close();
    }
  }


  private static Application getApplication()
  {
    return (Application)Application.instance;
  }


  /**
   * @return Returns the isRed.
   */
  public boolean isRed()
  {
    return isRed;
  }


  /**
   * @param isRed
   *          The isRed to set.
   */
  public void setRed(boolean isRed)
  {
    this.isRed = isRed;
  }


  /**
   * @return Returns the imagePath.
   */
  public String getPromptImagePath()
  {
    return promptImagePath;
  }


  /**
   * @return Returns the prompt image URL.
   */
  protected static URL getPromptImage(String promptImagePath)
  {
    // The path is relative to the keymath package. getResource returns null when no such resource
    // exists.
    String fullPath = "/com/qualario/assists/database/keymath/" + promptImagePath;
    return com.qualario.assists.gui.Application.instance.getClass().getResource(fullPath);
  }


  /**
   * @return Returns the prompt image URL.
   */
  public URL getPromptImage()
  {
    return getPromptImage(promptImagePath);
  }


  public String getMessage()
  {
    return message;
  }


  public void setMessage(String message)
  {
    this.message = message;
  }

}
