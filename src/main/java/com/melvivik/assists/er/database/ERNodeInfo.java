package com.melvivik.assists.er.database;

import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.gui.keymath.Application;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.ToolTipManager;

/**
 * This class is the information for each node in the Extension and Refinement
 * Data Tree.  It provides all of the information known about each node
 * and maintains data and methods for the available default node tree
 * as well as the customized node tree for a given user.
 */
public class ERNodeInfo extends JLabel{

    /**
     * Debug level. 1 or more prints when fillData is entered and when it returns early. 3 or more
     * also prints its normal exit.
     */
    private static int DEBUG = 0;

    /**
     * Marks an int field as unset or unparsed. buildAbbreviatedInfoHeader leaves out fields
     * holding it, and getERNodeTree treats it as "no index".
     */
    public static int DEFAULT = -1;

    private int nodeId = DEFAULT;
    private int parentNodeId = DEFAULT;
    private boolean isDirectory;
    private String filename;    // pdf filename of the file associated with this node
    private String displayName; // extracted name that is displayed on the node, something like "Rectilinear Figures"
    private String rollover;    // a text string that might describe the contents of the pdf 
                                // file identified in the displayName field
    private int sortId = DEFAULT;
    private int level  = DEFAULT;
    private int cluster = DEFAULT;
    private int lesson = DEFAULT;
    private int scaleId = DEFAULT;

    /**
     * Filled once by fillData and shared by every caller. dataVector keeps the query order
     * (parent, sort id, node id). dataMap holds the same objects keyed by node id.
     */
    private static Vector dataVector = null;
    private static HashMap dataMap = null;
    /**
     * Built once from dataVector, rooted at node id 0. getERNodeTree hands out filtered copies and
     * never the tree itself.
     */
    private static ERTreeNode defaultNodeTree = null;

    /**
     * The java file associated with this ERNodeInfo node.
     */
    private File file = null;


    /**
     * The abbreviated text displayed in the upper right hand corner of the
     * FileLabelRenderer when the ER Node is displayed on the Extended 
     * Contents Panel and the Selected Panel.
     */
    private String abbreviatedInfoHeader;

    /**
     * The file must not be null. The node ids come from the caller and the rest is parsed from the
     * name. This constructor neither stores the file nor builds the abbreviated header.
     */
    public ERNodeInfo(int nodeId, int parentNodeId, File file){
        setNodeId(nodeId);
        setParentNodeId(parentNodeId);
        setIsDirectory(file.isDirectory());
        parseFilename(file);
    }

    /**
     * This constructor takes the java file object and parses it for
     * ERNodeInfo values.
     */
    public ERNodeInfo(File file){
        // No node ids are given here, so nodeId and parentNodeId stay DEFAULT. Unlike the other
        // constructors, this one keeps the file as given.
        setIsDirectory(file.isDirectory());
        parseFilename(file);
        this.file = file;

        // turn display of tooltip on
        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        toolTipManager.registerComponent(this);
    }

    /**
     * Field values are taken as given, not parsed. Both fillData and the copy constructor go
     * through here.
     */
    public ERNodeInfo(
            int nodeId,
            int parentNodeId,
            boolean isDirectory,
            String filename, 
            String displayName,
            String rollover,
            int sortId,
            int level,
            int scaleId,
            int cluster,
            int lesson
    ){
        setNodeId(nodeId);
        setParentNodeId(parentNodeId);
        setIsDirectory(isDirectory);
        setFilename(filename);

        // files carrying the marker in their name are located in the PDF repository
        if(filename != null && filename.indexOf("qwertyuiop") > -1  && !isDirectory()) {
            // Only non-directory entries whose name holds the marker get a file, resolved under
            // Directory.getPDFRepository(). All others keep a null file, so getFile can return
            // null.
            setFile(
                new File(
                    Directory.getPDFRepository(),
                    filename
                )
            );
        }

        setDisplayName(displayName);
        setRollover(rollover);
        
        setSortId(sortId);  
        setLevel(level);
        setScaleId(scaleId);
        setCluster(cluster);
        setLesson(lesson);
 
        // Must run after the setters above, because the header reads level, scale id, cluster and
        // lesson.
        buildAbbreviatedInfoHeader();
    }

    /**
     * Construct an ERNodeInfo object and initialize its fields to the
     * values from the argument.
     * @param erNodeInfo source of values for the this ERNodeInfo object
     */
   public ERNodeInfo(ERNodeInfo erNodeInfo) {

        // The file is not copied. It is derived again from the filename, and the header is rebuilt
        // from the copied values.
        this(
            erNodeInfo.getNodeId(),
            erNodeInfo.getParentNodeId(),
            erNodeInfo.isDirectory(),
            erNodeInfo.getFilename(),
            erNodeInfo.getDisplayName(),
            erNodeInfo.getRollover(),
            erNodeInfo.getSortId(),
            erNodeInfo.getLevel(),
            erNodeInfo.getScaleId(),
            erNodeInfo.getCluster(),
            erNodeInfo.getLesson()
        );
    }

    /*
     *=========================================================================
     * Parse methods that extract the node values from the file name
     *=========================================================================
     */

    /**
     * parses the node values out of the name of the given file
     */
    public void parseFilename(File file){

        // chop off the leading slaash
        String filename = file.getName();
        // Only one leading "/" is removed.
        if (filename.indexOf("/") == 0) {
            filename = filename.substring(1, filename.length());
        }

        // The stored filename is the raw name. Only the parse copy below is expanded.
        setFilename(filename);

        // expand any abbreviations
        String parseName = expandAbbreviations(getFilename());

        int len = parseName.length();
        int idx = 0;
        // Each parser gets the text left after the previous one and returns how many characters it
        // used. For "12_L2NumC3L4&Sums~Adding facts.pdf" the offsets add up as 3, 2, 3, 2, 2,
        // giving sort 12, level 2, scale 1, cluster 3, lesson 4.
        idx += parseSortId(parseName);

        idx += parseLevel(parseName.substring(idx, len));
        idx += parseScaleId(parseName.substring(idx, len));
        idx += parseCluster(parseName.substring(idx, len));
        idx += parseLesson(parseName.substring(idx, len));

        // The display name and rollover are searched in the whole name, not from idx, and their
        // return values are ignored.
        parseDisplayName(parseName);
        parseRollover(parseName);
    }

    /**
     * A null input returns "". The patterns are case-sensitive regular expressions applied in
     * order. Longer codes come before shorter codes they contain (e.g. "TTDNR", then "TTDN", then
     * "TDN"), otherwise the shorter replacement would break the longer code. "^" is escaped and
     * becomes "/", which a file name cannot hold.
     */
    public String expandAbbreviations(String in){
            String rtn = "";
            if (in != null) {
                rtn =
                in.
                replaceAll("UACSTDLAR", "Using A Coordinate System to Describe Locations and Relationships").
                replaceAll("UAVIPEI",   "Using a Variable in Paired Equations Involving").
                replaceAll("APWRTAG",   "Analysing Patterns With Rules, Tables, and Graphs").
                replaceAll("RAOAUTI",   "Reviewing All Operations and Using Them in").
                replaceAll("EAMLDAW",   "Estimating and Measuring Length, Distance, Area, and Weight").
                replaceAll("EAMLDAW",   "Estimating and Measuring Length, Distance, Area, and Weight").
                replaceAll("EAMLDAW",   "Estimating and Measuring Length, Distance, Area, and Weight").
                replaceAll("CMCCART",   "Completing Mental Computation Chains and Related Tasks").
                replaceAll("ESIMCA",    "Exploring Strategies in Mentally Computing and").
                replaceAll("CAEMDN",    "Computing and Estimating Multidigit Numbers").
                replaceAll("ESFSWP",    "Extending Strategies for Solving Word Problems").
                replaceAll("IEEANR",    "Investigating Expressions, Equations, and Number Relationships").
                replaceAll("IEEANR",    "Investigating Expressions, Equations, and Number Relationships").
                replaceAll("IMRUE",     "Investigating Mathematical Relationships Using Equations").
                replaceAll("DITDN",     "Differences Involving Two-Digit Numbers").
                replaceAll("ADTDN",     "and Differences of Two-Digit Numbers").
                replaceAll("TTDNR",     "Two- and Three-Digit Numbers With No Regrouping").
                replaceAll("ISCTG",     "Interpreting Simple Charts, Tables, and Graphs").
                replaceAll("TTDN",      "Two- and Three-Digit Numbers").
                replaceAll("MCAE",      "Mental Computation and Estimation").
                replaceAll("DPSS",      "Developing Problem-Solving Skills").
                replaceAll("WWTN",      "Working With Teen Numbers").
                replaceAll("EIAO",      "Estimating in All Operations").
                replaceAll("NLLS",      "Nonintersecting Lines and Line Segments").
                replaceAll("DWLT",      "Decimals With Like Terms").
                replaceAll("FWLT",      "Fractions With Unlike Terms").
                replaceAll("GRSD",      "Graphic Representations for the Same Data").
                replaceAll("ODNR",      "One-Digit Numbers With Regrouping").
                replaceAll("TDMD",      "Two-Digit Multipliers and Divisors").
                replaceAll("SCNR",      "Skip Counting on a Number Line").
                replaceAll("UPSP",      "U.S.").
                replaceAll("TDD",       "Two-Digit Differences").
                replaceAll("TDN",       "Two-Digit Numbers Differences").
                replaceAll("ASF",       "and Subtraction Facts").
                replaceAll("FAS",       "for Adding and Subtracting").
                replaceAll("RSD",       "Representing Simple Data").
                replaceAll("CTG",       "Charts, Tables, and Graphs").
                replaceAll("PSD",       "Plots, and the Shape of Data").
                replaceAll("POP",       "Possible Outcomes and Probability").
                replaceAll("IPO",       "Identify Possible Outcomes").
                replaceAll("PSS",       "Problem-Solving Strategies").
                replaceAll("MAD",       "Multiplying and Dividing").
                replaceAll("CC",        "Computation Chains").
                replaceAll("MS",        "Multistep Problems").
                replaceAll("AT",        "and Thousands").
                replaceAll("CX",        "Concept Cluster ").
                replaceAll("QM",        "?").
                replaceAll("\\^",       "/")
                ;

            }
        return rtn;
    }

    /**
     * the sort id is the number preceding the first "_"
     */
    private int parseSortId(String inStr){

        // The returned count includes the "_", so "12_..." sets 12 and returns 3. With no "_",
        // nothing is used and the sort id is DEFAULT.
        int endIdx = inStr.indexOf("_");

        if (endIdx < 0){
            setSortId(DEFAULT);
            return 0; // zero parsed
        }

        String str = inStr.substring(0, endIdx);

        try{
            setSortId(Integer.parseInt(str));
        } catch (NumberFormatException e){
            // A non-numeric prefix still uses the characters up to and including the "_".
            setSortId(DEFAULT);
        }

        /**
         * Lesson Display files get the negative sort ID -5 so it
         * doesn't conflict with the rest of the database.
         */ 

        if (inStr.indexOf("Lesson Display") >= 0) {
            setSortId(-5);
        }

        return endIdx + 1;  // parsed sort id as number
    }

    /**
     * containing ints preceed with an "L", e.g., "L2"
     */
    private int parseLevel(String inStr){

        // The "L" may be at position 0 or 1, so one leading character is skipped.
        int idx = inStr.indexOf("L");
        if (idx == 0 || idx == 1){
            // continue
        } else{
            setLevel(DEFAULT);
            return 0; // zero parsed
        }

        if (inStr.length()>1){
            idx++;
            // Only one digit is read, so "L12" gives level 1. The return value is the position
            // after that digit: "L2" returns 2 and "xL2" returns 3.
            String str = inStr.substring(idx, idx+1);
            try{
                setLevel(Integer.parseInt(str));
            } catch (NumberFormatException e){
                setLevel(DEFAULT);
            }
        }
        return idx + 1;  // parsed level as number
    }

    /**
     * Extracts the scale Id from the start of the string.
     * @param inStr qwertyuiop file name
     * @return offset into the next match
     */
    private int parseScaleId(String inStr) {

        // The code is three letters and matched ignoring case. An unknown code still uses 3
        // characters and sets DEFAULT. Input shorter than 3 uses nothing and leaves the scale id
        // unchanged.
        int idx = 0;
        int len = 3;

        if (inStr.length() >= len){
            String str = inStr.substring(idx, idx + len);
            if (str.equalsIgnoreCase("Num")){
                setScaleId(1);
            } else if (str.equalsIgnoreCase("Alg")){
                setScaleId(2);
            } else if (str.equalsIgnoreCase("Geo")){
                setScaleId(3);
                // "Geom" is also accepted for scale 3 and uses 4 characters, so "GeomC2" returns
                // 4.
                if (inStr.regionMatches(true, idx, "Geom", 0, 4)) {
                    len++;
                }
            } else if (str.equalsIgnoreCase("Mea")){
                setScaleId(4);
            } else if (str.equalsIgnoreCase("DAP")){
                setScaleId(5);
            } else if(str.equalsIgnoreCase("MCE")){
                setScaleId(6);
            } else if (str.equalsIgnoreCase("WCA")){
                setScaleId(7);
            } else if (str.equalsIgnoreCase("WCM")){
                setScaleId(8);
            } else if (str.equalsIgnoreCase("FPS")){
                setScaleId(9);
            } else if (str.equalsIgnoreCase("APS")){
                setScaleId(10);
            } else{
                setScaleId(DEFAULT);
            }
            return idx + len;  // parsed scale id
        } else{
            return 0;
        }
    }

    /**
     * containing ints preceed with an "C", e.g., "C2"
     */
    private int parseCluster(String inStr){

        // The "C" must be at position 0, otherwise nothing is used and the cluster is DEFAULT.
        int idx = inStr.indexOf("C");
        // the "C" followed by one digit
        int endIdx = idx + 2;
 
        if (idx == 0){
            // continue
        } else{
            setCluster(DEFAULT);
            return 0; // zero parsed
        }

        if(inStr.length() > 2 && Character.isDigit(inStr.charAt(2))){
            endIdx++;
        }

        if (inStr.length()>1){
            idx++;
            // "C3L4" reads the single digit "3" and returns 2.
            String str = inStr.substring(idx, endIdx);
            try{
                setCluster(Integer.parseInt(str));
            } catch (NumberFormatException e){
                setCluster(DEFAULT);
            }
        }
        
        return endIdx;  // parsed cluster as number
    }

    /**
     * containing ints preceed with an "L", e.g., "L2"
     */
    private int parseLesson(String inStr){

        // Unlike parseLevel, the "L" must be at position 0. One digit is read, so "L4" sets 4 and
        // returns 2.
        int idx = inStr.indexOf("L");
        if (idx == 0){
            // continue
        } else{
            setLesson(DEFAULT);
            return 0; // zero parsed
        }

        if (inStr.length()>1){
            idx++;
            String str = inStr.substring(idx, idx+1);
            try{
                setLesson(Integer.parseInt(str));
            } catch (NumberFormatException e){
                setLesson(DEFAULT);
            }
        }

        return idx + 1;  // parsed lesson as number
    }

    /**
     * Parses out the display name (truncates any trailing ~'s) after the &'s
     * the display name is what is displayed on the selection tree node (rhs)
     */
    private int parseDisplayName(String inStr){

        // For "...&Sums~Adding facts.pdf" the name is "Sums". With no "&" it is "". A lone "&"
        // leaves the display name unchanged.
        int idx = inStr.indexOf("&");

        if (idx < 0){
            setDisplayName("");
            return 0; // zero parsed
        }

        String subStr = inStr.substring(idx);
        idx = 0;

        // the display name ends at the "~", else at ".pdf", else at the end
        int endIdx = subStr.indexOf("~");
        if( endIdx < 0 ) {
            endIdx = subStr.lastIndexOf(".pdf");
        }
        if( endIdx < 0 ) {
            endIdx = subStr.length();
        }

        if (subStr.length()>1){
            idx++;

            String str = subStr.substring( idx, endIdx );
            setDisplayName(str);
        }
        return endIdx;  // end of the display name
    }

    /**
     * Parses out the rollover (truncates any trailing extensions) after the ~'s
     * the Rollover is what is displayed in the rollover tooltip
     */
    private int parseRollover(String inStr){

        // The rollover runs from just after the first "~" to the last ".pdf", or to the end.
        // "...&Sums~Adding facts.pdf" gives "Adding facts". With no "~" it is "".
        int idx = inStr.indexOf("~");

        if (idx < 0){
            setRollover("");
            return 0; // zero parsed
        }

        int endIdx = inStr.lastIndexOf(".pdf");
        if( endIdx < 0 ) {
            endIdx = inStr.length();
        }

        if (inStr.length()>1){
            idx++;

            String str = inStr.substring( idx, endIdx );
            setRollover(str);
        }
        return endIdx;  // end of the rollover
    }

    private String getAIHSeparator(int count) {
        // Only the first part present gets no leading ", ".
        return (count > 0 ? ", " : "");
    }

    /**
     * Level 2, no scale, cluster 3 and lesson 4 give "Level 2, Cluster 3, Lesson 4". If every
     * field is DEFAULT, the header is "".
     */
    private void buildAbbreviatedInfoHeader() {

        StringBuffer buf = new StringBuffer();

        int count = 0;

        // build level
        if(getLevel() != DEFAULT) {
            buf.append("Level " + getLevel());
            count++;
        }

        // build strand
        if(getScaleId() != DEFAULT) {
            buf.append(getAIHSeparator(count) + Scale.getAbbreviatedName(getScaleId()));
            count++;
        }

        // build concept cluster
        if(getCluster() != DEFAULT) {
            buf.append(getAIHSeparator(count) + "Cluster " + (getCluster()));
            count++;
        }

        // build concept cluster lesson
         if(getLesson() != DEFAULT) {
            buf.append(getAIHSeparator(count) + "Lesson " + getLesson());
            count++;
        }

         setAbbreviatedInfoHeader(buf.toString());
    }


    /**
     * Create the default ER tree from the NODE entries in the 
     * ER tree node database data.  It parses each node to find
     * if it is a child of the node to be built so the entire tree
     * can be constructed with nodeId = 0 as 'the mother ship'.
     *
     * NOTE: dataVector is sorted by parent, then sort id, then nodeId
     */
    private static synchronized ERTreeNode buildDefaultNodeTree(int nodeId)
        throws SQLException
    {

        // Data must already be loaded here. When fillData calls this method, dataVector is
        // non-empty, so this call returns at once instead of recursing back into the load.
        fillData();

        // The id must be present in dataMap. A missing id (including root 0) gives null, and the
        // copy constructor below fails on it.
        ERNodeInfo info = (ERNodeInfo)dataMap.get(new Integer(nodeId));

        // Tree nodes hold copies, so later changes to a tree node's info leave dataVector and
        // dataMap as they were.
        ERTreeNode rtn = new ERTreeNode(new ERNodeInfo(info));

         // build child nodes
        for(int i = 0; i < dataVector.size(); ++i){

            ERNodeInfo currentNodeInfo = (ERNodeInfo)dataVector.elementAt(i);

            if(currentNodeInfo.getParentNodeId() == nodeId) {
                rtn.add(
                    ERNodeInfo.buildDefaultNodeTree(currentNodeInfo.getNodeId())
                );
            }
        }
        return rtn;
    }

    /**
     * fills Vector with data from jdbc
     * and make sure this info is only loaded once
     * for efficiency and for the restrictive database
     *
     * NOTE: dataVector is sorted by parent, then sort id, then nodeId
     */
    private static synchronized void fillData()
        throws SQLException 
    {
        String method_name = "ERNodeInfo.fillVector()";

        if (DEBUG >= 1) {
            System.out.println(method_name);
        }

        // The data is loaded only once. An empty vector counts as not loaded, so a failed earlier
        // load is tried again.
        if (dataVector != null && dataVector.size() > 0){
            if (DEBUG >= 1) {
                System.out.println("exit " + method_name);
            }
            return;
        }

        dataVector = new Vector();
        dataMap = new HashMap();

        String sqlString =
            "SELECT " +
            "NODE_ID, " +
            "PARENT_ID, " +
            "IS_DIRECTORY, " +
            "FILENAME, " +
            "DISPLAY_NAME, " +
            "ROLLOVER, " +
            "SORT_ID, " +
            "LEVEL, " +
            "SCALE_ID, " +
            "CLUSTER, " +
            "LESSON " +
            "FROM ER_NODE_INFO " +
            "ORDER BY PARENT_ID, SORT_ID, NODE_ID";

        com.qualario.assists.database.Database database =
            Application.getInstance().getDatabase();

        PreparedStatement ps =
            database.getResourceConnection().prepareStatement(sqlString);

        try {
        ResultSet rs = ps.executeQuery();

        int row = 0;

        while (rs.next()) {

                int nodeId = rs.getInt("NODE_ID");
                int parentNodeId = rs.getInt("PARENT_ID");
                // Only the value 1 marks a directory.
                boolean isDirectory = rs.getInt("IS_DIRECTORY") == 1;
                String filename = rs.getString("FILENAME");
                String displayName = rs.getString("DISPLAY_NAME");
                String rollover = rs.getString("ROLLOVER");
                int sortId = rs.getInt("SORT_ID");
                // JDBC getInt returns 0 for SQL NULL. A NULL level, scale, cluster or lesson
                // therefore becomes 0, not DEFAULT, and shows in the header.
                int level = rs.getInt("LEVEL");
                int scaleId = rs.getInt("SCALE_ID");
                int cluster = rs.getInt("CLUSTER");
                int lesson = rs.getInt("LESSON");

                ERNodeInfo node = new ERNodeInfo(
                    nodeId,
                    parentNodeId,
                    isDirectory,
                    filename, 
                    displayName,
                    rollover,
                    sortId,
                    level,
                    scaleId,
                    cluster,
                    lesson
                );
                dataVector.add(node);
                // For a duplicate NODE_ID, the map keeps the last row while the vector keeps both.
                dataMap.put(new Integer(nodeId), node);
            row++;
        } 

        // An empty table is an error. dataVector stays empty, so the next call queries again.
        if (row == 0) {
            System.out.println(method_name + " No Data Found in ER_NODE_INFO. " + sqlString);
            throw new RuntimeException("No Data Found in ER_NODE_INFO.");
        }

        } finally {
            // cleanup
            ps.close();
        }

        // This must follow the loop, because buildDefaultNodeTree needs a non-empty dataVector.
        defaultNodeTree = 
            ERNodeInfo.buildDefaultNodeTree(0);

        if (DEBUG >= 3) {
            System.out.println("exit " + method_name);
        }
    } // fillData()

    /**
     * Deep copy the node tree
     *
     * @param node the root of the tree to be copied
     */
    private static synchronized ERTreeNode copyNodeTree(
        ERTreeNode node,
        ERIndex erIndex,
        UnlockedLevels unlockedLevels
    ) 
        throws SQLException
    {

        if(node == null) {
            throw new IllegalArgumentException(
                "ERNodeInfo.copyNode: node cannot be null."
            );
        }

        // Only the tree structure is rebuilt. The source node's ERNodeInfo object is handed on and
        // not newly made.
        ERTreeNode rtn = new ERTreeNode(node.getNodeInfo());

        Enumeration e = node.children();

        // Recursively add the children to children don't get plopped up
        // to higher level nodes.
        while (e.hasMoreElements()) {

            ERTreeNode child = (ERTreeNode) e.nextElement();

            // add directories and the files whose level is unlocked
            if(
                child.getNodeInfo().isDirectory
                || unlockedLevels.isLevelUnlocked(child.getNodeInfo().getLevel())
            ){
                rtn.add(copyNodeTree(child, erIndex, unlockedLevels));
            }
        }

        // Recommended/excluded information
        ERNodeInfo rtnInfo = rtn.getNodeInfo();

        if(erIndex != null) {

            // Every node id in the tree, root included, must have an index node, or the calls
            // below fail on null.
            ERIndexNode indexNode = erIndex.getERIndexNode(rtnInfo.getNodeId());

            rtn.setRecommended(indexNode.isRecommended());
            rtn.setInclude(indexNode.isIncluded());
        }
        

        return rtn;
    }

    /**
     * Returns a copy of the default node tree holding only the unlocked levels.
     *
     *@param unlockedLevels the levels whose files are included
     */
    public static synchronized ERTreeNode getERNodeTree(
        int indexId,
        UnlockedLevels unlockedLevels 
    ) 
        throws SQLException
    {

        ERNodeInfo.fillData();

        // DEFAULT means no index is applied, and the recommended and included flags are left as
        // the tree nodes set them.
        ERIndex erIndex =
            (indexId == DEFAULT ? null : ERIndex.getERIndex(indexId));

        return copyNodeTree(defaultNodeTree, erIndex, unlockedLevels);
    }

    /**
     * @param rowNum if the value is 0, then add a header, else not
     */
    public String getDataString(int rowNum)
    {
        // The output is tab-separated. The data line ends without a newline, so the caller
        // separates rows.
        String outStr = "";

        if (rowNum == 0){
            outStr += 
            getClass().getName() +  ".getDataString " +
            "\t" + "nodeId" +
            "\t" + "parent" +
            "\t" + "isDirectory" + 
            "\t" + "filename" +
            "\t" + "displayname" + 
            "\t" + "rollover" + 
            "\t" + "sort" +
            "\t" + "level" +
            "\t" + "scale" +
            "\t" + "cluster" +
            "\t" + "lesson" + "\n";
        }

        outStr +=
        getClass().getName() + ".getDataString " +
        "\t" + getNodeId() +
        "\t" + getParentNodeId() +
        "\t" + isDirectory() + 
        "\t" + getFilename() +
        "\t" + getDisplayName() +
        "\t" + getRollover() +
        "\t" + getSortId() +
        "\t" + getLevel() +
        "\t" + getScaleId() +
        "\t" + getCluster() +
        "\t" + getLesson();

        return outStr;
    }


    public void setSortId(int id) {
        this.sortId = id;
    }

    public int getNodeId() {
        return this.nodeId;
    }

    public void setNodeId(int id) {
        this.nodeId = id;
    }

    public int getParentNodeId() {
        return this.parentNodeId;
    }

    public void setParentNodeId(int parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Display the name of the node in the tree nodes
     */
    @Override
    public String toString() {
        return getDisplayName();
    }
    
    /** 
     * used when adding nodes
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRollover() {
        return rollover;
    }

    public void setRollover(String rollover) {
        this.rollover = rollover;
    }

    public int getSortId() {
        return sortId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level){
        this.level = level;
    }

    public int getCluster() {
        return cluster;
    }

    public void setCluster(int cluster){
        this.cluster = cluster;
    }

    public int getLesson() {
        return lesson;
    }

    public void setLesson(int lesson){
        this.lesson = lesson;
    }
    
    /**
     * The strand is the scale id.
     */
    public int getStrand() {
        return this.getScaleId();
    }

    public int getScaleId() {
        return scaleId;
    }

    public void setScaleId(int id) {
        this.scaleId = id;
    }

    /**
     * Set the java file associated with this ERNodeInfo node.
     */
    public void setFile(File file) {
        // Null is rejected here, but the constructors can leave the file null without calling this
        // method.
        if(file == null) {
            throw new IllegalArgumentException(
                "ERNodeInfo.setFile: file cannot be null."
            );
        }
        this.file = file;
    }

    /**
     * Get the java file associated with this ERNodeInfo node.
     */
    public File getFile() {
        // Can be null for directories and for nodes built from rows whose filename lacks the
        // marker.
        return file;
    }

    public String getAbbreviatedInfoHeader() {
        return abbreviatedInfoHeader;
    }
    
    public void setAbbreviatedInfoHeader(String abbreviatedInfoHeader) {
        this.abbreviatedInfoHeader = abbreviatedInfoHeader;
    }
}
