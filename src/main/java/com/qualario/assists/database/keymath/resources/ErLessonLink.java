/*
 * Turns a scored administration into recommended lessons. getERLessonLinkItems walks every subtest
 * of the admin and reads its functional analysis bounds. It sorts each subtest's items into
 * incorrect, correct, focus-below and focus-above groups of ItemRow objects, some of which are
 * placeholder rows with a null item. getErLessonLinks then looks up lesson-link rows for each real
 * item whose response is 0, and can join them with a sequence table to fill a sort index and
 * reference. getRootWithRecommendations flags the matching lessons, and their ancestors, in a
 * freshly built directory tree.
 */
package com.qualario.assists.database.keymath.resources;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Item;
import com.qualario.assists.database.keymath.ItemRow;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.gui.keymath.Application;
import com.melvivik.assists.er.database.Directory;
import com.melvivik.assists.er.database.ERNodeInfo;
import com.melvivik.assists.er.database.ERTreeNode;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class ErLessonLink implements Comparable {
  /**
   * Shares the sentinel of ERNodeInfo, so unset link fields and unset tree-node fields compare
   * against the same value in getRootWithRecommendations.
   */
  public static int DEFAULT = ERNodeInfo.DEFAULT;

  /**
   * Level 2 prints each SQL string and level 3 also prints the method name; 0 prints nothing.
   */
  private static int DEBUG = 0;

  //Type of itemRows returned in ErLink
  private static int SCALE_NOT_ADMINISTERED = 0;
  private static int RAW_SCORE_ENTRY = 1;
  private static int INCORRECT = 2;
  private static int CORRECT = 3;
  /**
   * Focus codes are assigned independently of INCORRECT and CORRECT, so one item can sit in two
   * groups, for example both INCORRECT and FOCUS_BELOW.
   */
  private static int FOCUS_BELOW = 4;
  private static int FOCUS_ABOVE = 5;

  private int scaleId = DEFAULT;
  private int itemId = DEFAULT;
  private String BehavioralObjective = "";
  private String ErLesson = "";
  private int strand = DEFAULT;
  private int level = DEFAULT;
  private int cluster = DEFAULT;
  private int lesson = DEFAULT;
  /**
   * Stays DEFAULT unless the link was loaded with includeSequence, which makes compareTo treat it
   * as equal to every other link.
   */
  private int sortIndex = DEFAULT;
  /**
   * Filled from the REFERENCE column only when includeSequence is set; otherwise it stays empty.
   */
  private String instructionalReference = "";

  private ErLessonLink(int scaleId,
                       int itemId,
                       String BehavioralObjective,
                       String ErLesson,
                       int strand,
                       int level,
                       int cluster,
                       int lesson) {
    setScaleId(scaleId);
    setItemId(itemId);
    setBehavioralObjective(BehavioralObjective);
    setErLesson(ErLesson);
    setStrand(strand);
    setLevel(level);
    setCluster(cluster);
    setLesson(lesson);
  }

  /**
   * Uses all four item groups, so every real item with a response of 0 in any group is looked up.
   */
  public static Vector getErLessonLinks(Admin admin) throws java.sql.SQLException {
    return getErLessonLinks(getERLessonLinkItems(admin));
  }

  public static Vector getErLessonLinks(Vector erLessonLinkItems) throws java.sql.SQLException {
    return getErLessonLinks(erLessonLinkItems, false);
  }

  /**
   * Appends each row's links in row order. Rows with a null item (empty-group placeholders,
   * raw-score entry, not administered) add nothing. An item that sits in two groups is queried and
   * added once per group.
   */
  public static Vector getErLessonLinks(Vector erLessonLinkItems, boolean includeSequence) throws java.sql.SQLException {
    Vector rtn = new Vector();
    String method_name = "ErLessonLink.getErLessonLink(Admin admin)";
    if (DEBUG >= 3)
      System.out.println(method_name);

    for (int i = 0; i < erLessonLinkItems.size(); i++) {
      ItemRow itemRow = (ItemRow) erLessonLinkItems.elementAt(i);
      Item item = itemRow.getItem();
      if (item != null) {
        // Only items with a response of 0 lead to lesson links; all others are passed over.
        if (item.getResponse() == 0) {
          Vector itemLinks = (includeSequence == true) 
                             ? getErLessonLinks(item.getScaleId(), item.getItemId(), true)
                             : getErLessonLinks(item.getScaleId(), item.getItemId());
          if (itemLinks != null && itemLinks.size() > 0) {
            rtn.addAll(itemLinks);
          }
        }
      }
    }
    return rtn;
  }

  public static Vector getErLessonLinks(int scaleId,
                                        int itemId) throws java.sql.SQLException {
    return getErLessonLinks(scaleId, itemId, false);
  }


  /**
   * Returns one link per matching row, each stamped with the given scaleId and itemId rather than
   * values read back; an empty Vector when nothing matches.
   */
  public static Vector getErLessonLinks(int scaleId,
                                        int itemId,
                                        boolean includeSequence) throws java.sql.SQLException {
    Vector rtn = new Vector();
    String method_name = "ErLessonLink.getErLessonLink(scaleId=" + scaleId + ", itemId=" + itemId + ")";
    if (DEBUG >= 3)
      System.out.println(method_name);

    String tableName = "KEYMATH_ER_LESSON_LINK";
    String sqlString = "";

    // The inner join on level, strand, lesson and cluster drops any link row with no entry in the
    // sequence table, so this branch can return fewer links than the plain query.
    if (includeSequence) {
      sqlString = " SELECT " + tableName + ".*, KEYMATH_ER_LESSON_SEQUENCE.SEQUENCE, KEYMATH_ER_LESSON_SEQUENCE.REFERENCE" +
                          " FROM "      + tableName + ", " + "KEYMATH_ER_LESSON_SEQUENCE" +
                          " WHERE SCALE_ID = ? AND ITEM_ID = ?" + 
                          " AND " + tableName + ".LEVEL = KEYMATH_ER_LESSON_SEQUENCE.LEVEL" +
                          " AND " + tableName + ".STRAND = KEYMATH_ER_LESSON_SEQUENCE.STRAND" +
                          " AND " + tableName + ".LESSON = KEYMATH_ER_LESSON_SEQUENCE.LESSON" +
                          " AND " + tableName + ".CLUSTER = KEYMATH_ER_LESSON_SEQUENCE.CLUSTER" +
                          " ORDER BY SCALE_ID, ITEM_ID";
    }
    else {
       sqlString = " SELECT * FROM " + tableName +
                   " WHERE SCALE_ID = ? AND ITEM_ID = ?" +
                   " ORDER BY SCALE_ID, ITEM_ID";
    }

    if (DEBUG >= 2)
      System.out.println(sqlString);

    java.sql.PreparedStatement ps = getApplication().database.getResourceConnection().prepareStatement(sqlString);
    ps.setInt(1, scaleId);
    ps.setInt(2, itemId);

    java.sql.ResultSet rs = ps.executeQuery();

    int row = 0;
    while (rs.next()) {
      ErLessonLink lessonLink = new ErLessonLink(scaleId,
                                                 itemId,
                                                 rs.getString("BEHAVIORAL_OBJECTIVE"),
                                                 rs.getString("ER_LESSON"),
                                                 rs.getInt("STRAND"),
                                                 rs.getInt("LEVEL"),
                                                 rs.getInt("CLUSTER"),
                                                 rs.getInt("LESSON"));
     
      // SEQUENCE and REFERENCE exist only in the joined query, so reading them must stay inside
      // this branch.
      if (includeSequence) {                                           
        lessonLink.setSortIndex(rs.getInt("SEQUENCE"));
        lessonLink.setInstructionalReference(rs.getString("REFERENCE"));
      }
      rtn.add(lessonLink);
      row++;
    }
    ps.close();
    return rtn;
  }

  private static Application getApplication() {
    return (Application)Application.instance;
  }

  public static Vector getERLessonLinkItems(Admin admin) {
    return getERLessonLinkItems(admin, true, true, true, true);
  }

  /**
   * For each subtest in admin order, adds either one marker row or up to four groups, and each
   * flag decides whether its group is appended. A scale whose functional analysis fails to load
   * aborts the whole call with a RuntimeException.
   */
  public static Vector getERLessonLinkItems(Admin admin,
                                             boolean includeIncorrect,
                                             boolean includeCorrect,
                                             boolean includeFocusBelow,
                                             boolean includeFocusAbove) {
    Vector rtn = new Vector();

    Vector scales = admin.getSubtests();
    Vector items = null;
    for (int s = 0; s < scales.size(); s++) {
      Scale scale = (Scale)scales.elementAt(s);
      FunctionalAnalysis fa = new FunctionalAnalysis();
      try {
        fa = scale.getFunctionalAnalysis();
      }
      catch (java.sql.SQLException sqle) {
        throw new RuntimeException("ItemFunctionalAnalysisDataSource.getAnalysisItems(Admin admin) " +
                                   sqle.toString());
      }
      items = scale.getItems();
      Vector incorrect  = new Vector();
      Vector correct    = new Vector();
      Vector focusBelow = new Vector();
      Vector focusAbove = new Vector();

      // A raw score of Scale.DEFAULT takes precedence over raw score entry because this first test excludes
      // it.
      if (scale.isRawScoreEntry() && scale.getRawScore() != Scale.DEFAULT) {
        // A raw-score-entry scale has no per-item scores to classify, so it yields a single row
        // with a null item and its items are not examined.
        rtn.add(new ItemRow(null, RAW_SCORE_ENTRY, scale.getId()));
      }
      else if (scale.getRawScore() == Scale.DEFAULT) {
        rtn.add(new ItemRow(null, SCALE_NOT_ADMINISTERED, scale.getId()));
      }
      else {
        for (int i = 0; i < items.size(); i++) {
          Item item = (Item)items.elementAt(i);

          // incorrect and correct
          if (item.getItemId() >= fa.getFunctRangeMin() &&
              item.getItemId() <= fa.getFunctRangeMax()) {
            if (item.getItemScore() == 0) {
              incorrect.add(new ItemRow(item, INCORRECT, scale.getId()));
            }
            else if (item.getItemScore() == 1) {
              correct.add(new ItemRow(item, CORRECT, scale.getId()));
            }
          }

          // focus below
          if (item.getItemId() <= fa.getMaxFocusItem() && item.getItemScore() == 0) {
            focusBelow.add(new ItemRow(item, FOCUS_BELOW, scale.getId()));
          }

          // focus above
          if (item.getItemId() >= fa.getMinFocusItem() && item.getItemScore() == 1) {
            focusAbove.add(new ItemRow(item, FOCUS_ABOVE, scale.getId()));
          }
        }


        // An empty group still contributes one row with a null item, so the output names every
        // group for every scale; getErLessonLinks skips these rows.
        if (incorrect.size() == 0) {
          incorrect.add(new ItemRow(null, INCORRECT, scale.getId()));
        }
        if (correct.size() == 0) {
          correct.add(new ItemRow(null, CORRECT, scale.getId()));
        }
        if (focusBelow.size() == 0) {
          focusBelow.add(new ItemRow(null, FOCUS_BELOW, scale.getId()));
        }
        if (focusAbove.size() == 0) {
          focusAbove.add(new ItemRow(null, FOCUS_ABOVE, scale.getId()));
        }

        // Appending in this fixed order keeps a scale's rows grouped as incorrect, correct, focus
        // below, focus above.
        if (includeIncorrect)  rtn.addAll(incorrect);
        if (includeCorrect)    rtn.addAll(correct);
        if (includeFocusBelow) rtn.addAll(focusBelow);
        if (includeFocusAbove) rtn.addAll(focusAbove);
      }
    }
    return rtn;
  }

  /**
   * Builds the full directory tree and flags each lesson node that matches a recommended link,
   * together with the ancestors of flagged nodes.
   */
  public static ERTreeNode getRootWithRecommendations(Admin admin) throws SQLException {
    HashMap map = new HashMap();
    ERTreeNode root =  (ERTreeNode) Directory.buildRootNode();
    Vector erLessonLinks = getErLessonLinks(admin);
    for (int i = 0; i < erLessonLinks.size(); i++) {
      ErLessonLink link = (ErLessonLink) erLessonLinks.elementAt(i);
      // This key format must match the one built from node info below, or no node is ever matched;
      // duplicate links collapse into one entry.
      String key = "lvl=" + link.getLevel() +
                   " strand=" + link.getStrand() +
                   " cluster=" + link.getCluster() +
                   " lesson=" + link.getLesson();
      map.put(key, new Boolean(true));
    }

    // A flagged node passes the mark to its parent, so the mark climbs level by level only when
    // the enumeration returns each node after its children.
    Enumeration enumeration = root.depthFirstEnumeration();
    while (enumeration.hasMoreElements()) {
      ERTreeNode node = (ERTreeNode) enumeration.nextElement();
      ERNodeInfo nodeInfo = node.getNodeInfo();

      // Nodes with any part still DEFAULT are never matched directly; they become recommended only
      // through a flagged child.
      if (nodeInfo.getStrand() != DEFAULT &&
          nodeInfo.getLevel()  != DEFAULT &&
          nodeInfo.getCluster() != DEFAULT &&
          nodeInfo.getLesson()  != DEFAULT) {

        String key = "lvl=" + nodeInfo.getLevel() +
                     " strand=" + nodeInfo.getStrand() +
                     " cluster=" + nodeInfo.getCluster() +
                     " lesson=" + nodeInfo.getLesson();
        if (map.get(key) != null) {
          node.setRecommended(true);
          node.setInclude(true);
        }
      }

      if (node.getRecommended()) {
        ERTreeNode parent = (ERTreeNode)node.getParent();
        // the root node has no parent
        if (parent != null) {
          parent.setRecommended(true);
          parent.setInclude(true);
        }
      }
    }
    return root;
  }

  public int getScaleId() {
    return this.scaleId;
  }

  public void setScaleId(int scaleId) {
    this.scaleId = scaleId;
  }

  public int getItemId() {
    return this.itemId;
  }

  public void setItemId(int itemId) {
    this.itemId = itemId;
  }

  public String getBehavioralObjective() {
    return this.BehavioralObjective;
  }

  public void setBehavioralObjective(String BehavioralObjective) {
    this.BehavioralObjective = BehavioralObjective;
  }

  public String getErLesson() {
    return this.ErLesson;
  }

  public void setErLesson(String ErLesson) {
    this.ErLesson = ErLesson;
  }

  public int getStrand() {
    return this.strand;
  }

  public void setStrand(int strand) {
    this.strand = strand;
  }

  public int getLevel() {
    return this.level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getCluster() {
    return this.cluster;
  }

  public void setCluster(int cluster) {
    this.cluster = cluster;
  }

  public int getLesson() {
    return this.lesson;
  }

  public void setLesson(int lesson) {
    this.lesson = lesson;
  }

  @Override
  public int compareTo(Object o) {
    ErLessonLink erl = null;
    if (o instanceof ErLessonLink) {
      erl = (ErLessonLink) o;
    }
    else {
      throw new RuntimeException("ErLessonLink.compareTo(): object instance is not a ErLessonLink.");
    }

    int rtn = 0;
    if (this.sortIndex != DEFAULT && erl.sortIndex != DEFAULT) {
      rtn =  this.sortIndex - erl.getSortIndex();
    }

    return rtn;
  }

  public int getSortIndex() {
    return this.sortIndex;
  }

  public void setSortIndex(int sortIndex) {
    this.sortIndex = sortIndex;
  }

  public String getInstructionalReference() {
    return this.instructionalReference;
  }

  public void setInstructionalReference(String instructionalReference) {
    this.instructionalReference = instructionalReference;
  }

}
