package com.melvivik.assists.framework.database;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.RegexPatternFormatter;
import com.qualario.assists.util.IntVector;
import com.qualario.assists.util.UtilityANZ;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * Holds data for a Student object.
 */
public class Student {
    //================================================================
    // STATIC DATA
    //================================================================
    private static boolean allCaps = true;
    public static void setAllCaps(boolean ac) {
	allCaps = ac;
    }
    public static boolean getAllCaps() {
	return allCaps;
    }

    public final static String GENDER_MALE		= "m";
    public final static String GENDER_FEMALE	= "f";
    public final static String GENDER_UNKNOWN	= "u";

    public static final int IMPORT_OK           = 0;
    public static final int IMPORT_DUPE         = 1;
    public static final int IMPORT_ERROR        = 2;
    public static final int IMPORT_FUTURE       = 3;
    public static final int IMPORT_RESTRICT     = 4;

    public static final String RESTRICT_PREF_KEY = "RESTRICT_STUDENT_ACCESS";

    //================================================================
    // INSTANCE DATA
    //================================================================
    private int id;
    private String lastName;
    private String firstName;
    private String middleInitial;
    private String idNumber;
    private String gender;
    private Date birthday;

    public static final int MAX_ID_NUMBER_LEN = 16;
    /**
     * Inside the class, ",-." is a range covering exactly comma, hyphen and period. {0,16} also
     * admits an empty ID number.
     */
    public static final Pattern ID_NUMBER_PATTERN = Pattern.compile("^[\\d,-.]{0,"+MAX_ID_NUMBER_LEN+"}$");

    public static final int MAX_LAST_NAME_LEN = 20;
    public static final Pattern LAST_NAME_PATTERN = Pattern.compile("^[a-zA-Z '-.]{0,"+MAX_LAST_NAME_LEN+"}$",Pattern.CASE_INSENSITIVE);
    public static final int MAX_FIRST_NAME_LEN = 20;
    public static final Pattern FIRST_NAME_PATTERN = Pattern.compile("^[a-zA-Z '-.]{0,"+MAX_FIRST_NAME_LEN+"}$",Pattern.CASE_INSENSITIVE);
    public static final int MAX_MIDDLE_INITIAL_LEN = 1;
    public static final Pattern MIDDLE_INITIAL_PATTERN = Pattern.compile("[a-zA-Z]{0,"+MAX_MIDDLE_INITIAL_LEN+"}",Pattern.CASE_INSENSITIVE);

    public final static int LAST_NAME		= 1;
    public final static int FIRST_NAME		= 2;
    public final static int MIDDLE_INITIAL		= 3;
    public final static int ID_NUMBER		= 4;
    public final static int GENDER			= 5;
    public final static int BIRTHDAY		= 6;

    public final static int MATCH_OK	= 1;
    public final static int MATCH_DEMO	= 2;
    public final static int MATCH_ID	= 3;

    //================================================================
    // CONSTRUCTORS
    //================================================================
    public Student() {}

    /**
     * Setter failures become SQLException, so a row with a blank name, a null birthday or an
     * unrecognised gender fails the read.
     */
    public Student(ResultSet rs) throws SQLException{
	try{
	    setId(rs.getInt("ID"));
	    setLastName(rs.getString("LAST_NAME"));
	    setFirstName(rs.getString("FIRST_NAME"));
	    setMiddleInitial(rs.getString("MIDDLE_INITIAL"));
	    setIdNumber(rs.getString("ID_NUMBER"));
	    setGender(rs.getString("GENDER"));
	    setBirthday(rs.getDate("BIRTHDAY"));
	}
	catch(ParameterException pex){
	    throw new SQLException(pex.getMessage());
	}
    }

    public Student(int id,String lastName,String firstName,String middleInitial,
	    String idNumber,String gender,Date birthday)
    throws ParameterException{
	setId(id);
	setLastName(lastName);
	setFirstName(firstName);
	setMiddleInitial(middleInitial);
	setIdNumber(idNumber);
	setGender(gender);
	setBirthday(birthday);
    }

    public Student(String lastName,String firstName,String middleInitial,
	    String idNumber,String gender,Date birthday)
    throws ParameterException{
	this(-1, lastName, firstName, middleInitial, idNumber, gender, birthday);
    }

    //================================================================
    // PUBLIC METHODS
    //================================================================
    public Date getBirthday() {
	return birthday;
    }
    public String getBirthdayString() {
	// A missing birthday prints as the text "null".
	return birthday!=null ? UtilityANZ.getDisplayDate(birthday) : "null";
    }

    public void setBirthday(Date birthday) throws ParameterException{
	if(birthday==null){
	    throw new ParameterException("Student.setBirthday: invalid birthday="+birthday);
	}
	this.birthday = birthday;
    }

    public String getFirstName() {
	return firstName;
    }
    public static DefaultFormatter getFirstNameFormatter() {
	RegexPatternFormatter fmt = new RegexPatternFormatter(FIRST_NAME_PATTERN,allCaps);
	fmt.setAllowsInvalid(false);
	return fmt;
    }

    /**
     * Trims, uppercases when allCaps is set, rejects empty, then silently truncates. For example,
     * "  ann " becomes "ANN", and a blank-only name throws.
     */
    public void setFirstName(String firstName) throws ParameterException {
	if(firstName!=null){
	    firstName = firstName.trim();
	    if(allCaps)
		firstName = firstName.toUpperCase();
	}
	if(firstName==null || firstName.length()==0) 
	    throw new ParameterException("Student.setFirstName: invalid firstName="+firstName);
	if(firstName.length()>MAX_FIRST_NAME_LEN) firstName = firstName.substring(0,MAX_FIRST_NAME_LEN);
	this.firstName = firstName;
    }

    public String getGender() {
	return gender;
    }

    /**
     * Any value other than m, including u, yields "Female".
     */
    public String getGenderName() {
	return gender.equalsIgnoreCase("m") ? "Male": "Female";
    }

    public String getHisOrHer() {
	return gender.equalsIgnoreCase("m") ? "his": "her";
    }

    /**
     * Accepts any value starting with m, f or u in any case. For example, "Female" becomes "f" and
     * "MALE" becomes "m". Anything else throws.
     */
    public void setGender(String gender) throws ParameterException {
	if(gender==null || gender.length()==0) 
	    throw new ParameterException("Student.setGender: invalid gender="+gender);
	gender = gender.toLowerCase();
	if(gender.startsWith(GENDER_MALE))
	    gender = GENDER_MALE;
	else if(gender.startsWith(GENDER_FEMALE))
	    gender = GENDER_FEMALE;
	else if(gender.startsWith(GENDER_UNKNOWN))
	    gender = GENDER_UNKNOWN;
	else
	    throw new ParameterException("Student.setGender: unknown gender="+gender);
	this.gender = gender;
    }

    public String getIdNumber() {
	return idNumber;
    }
    public static DefaultFormatter getIdNumberFormatter() {
	RegexPatternFormatter fmt = new RegexPatternFormatter(ID_NUMBER_PATTERN,allCaps);
	fmt.setAllowsInvalid(false);
	return fmt;
    }

    /**
     * Never throws. null becomes "", and the value is truncated to 16 but not trimmed.
     */
    public void setIdNumber(String idNumber) {
	if(idNumber==null)
	    idNumber = "";
	else
	    if(idNumber.length()>MAX_ID_NUMBER_LEN) idNumber = idNumber.substring(0,MAX_ID_NUMBER_LEN);
	if(allCaps)
	    idNumber = idNumber.toUpperCase();
	this.idNumber = idNumber;
    }


    public String getLastName() {
	return lastName;
    }
    public static DefaultFormatter getLastNameFormatter() {
	RegexPatternFormatter fmt = new RegexPatternFormatter(LAST_NAME_PATTERN,allCaps);
	fmt.setAllowsInvalid(false);
	return fmt;
    }

    /**
     * Same steps as setFirstName: trim, optional uppercase, reject empty, truncate to 20.
     */
    public void setLastName(String lastName) throws ParameterException {
	if(lastName!=null){
	    lastName = lastName.trim();
	    if(allCaps)
		lastName = lastName.toUpperCase();
	}
	if(lastName==null || lastName.length()==0) 
	    throw new ParameterException("Student.setLastName: invalid lastName="+lastName);
	if(lastName.length()>MAX_LAST_NAME_LEN) lastName = lastName.substring(0,MAX_LAST_NAME_LEN);
	this.lastName = lastName;
    }

    public String getMiddleInitial() {
	return middleInitial;
    }
    public static DefaultFormatter getMiddleInitialFormatter() {
	RegexPatternFormatter fmt = new RegexPatternFormatter(MIDDLE_INITIAL_PATTERN,allCaps);
	fmt.setAllowsInvalid(false);
	return fmt;
    }

    /**
     * Never throws. null becomes "", and longer input keeps its first character, so "jo" becomes
     * "J" under allCaps.
     */
    public void setMiddleInitial(String middleInitial) {
	if(middleInitial!=null){
	    middleInitial = middleInitial.trim();
	    if(allCaps)
		middleInitial = middleInitial.toUpperCase();
	}
	if(middleInitial==null)
	    middleInitial = "";
	else
	    if(middleInitial.length()>MAX_MIDDLE_INITIAL_LEN) 
		middleInitial = middleInitial.substring(0,MAX_MIDDLE_INITIAL_LEN);
	this.middleInitial = middleInitial;
    }

    public int getId() {
	return id;
    }

    /**
     * Returns null when no row has this id.
     */
    public static Student getStudent(int id,Connection connection) throws SQLException{
	Student student = null;
	PreparedStatement stmt = connection.prepareStatement("SELECT * FROM STUDENT WHERE ID = ?");
	stmt.setInt(1,id);
	ResultSet rs = stmt.executeQuery();
	if(rs.next()){
	    student = new Student(rs);
	}
	stmt.close();
	return student;
    }

    /**
     * -1 marks an unsaved student, and anything lower is rejected.
     */
    public void setId(int id) throws ParameterException {
	if(id< -1) throw new ParameterException("Student.setId: invalid id="+id);
	this.id = id;
    }

    /**
     * For example, "SMITH, JOHN Q.", with no initial part when it is null or blank.
     */
    public String getNameLFM() {
	return lastName+", "+firstName+
	(middleInitial!=null && middleInitial.trim().length()>0 ? " "+middleInitial+"." : "");
    }

    public boolean delete(Connection connection) throws SQLException {
	int id = getId();
	// Returns false without touching the database for an unsaved student or when studentHasAdmins
	// reports true. The commit runs only after both deletes, so an exception from either one skips
	// it.
	if(id==-1 || StudentAdmin.studentHasAdmins(connection,id))
	    return false;
	PreparedStatement ps = connection.prepareStatement("DELETE FROM STUDENT WHERE ID =?");
	ps.setInt(1,id);
	ps.executeUpdate();
	ps.close();
	PreparedStatement ps2 = connection.prepareStatement("DELETE FROM STUDENT_USER_DATA WHERE STUDENT_ID = ?");
	ps2.setInt(1, id);
	ps2.executeUpdate();
	ps2.close();
	connection.commit();
	return true;
    }

    /**
     * Saves this object to the database.
     * If the object has an id of -1 then it's new, so create a new id
     * and insert a new record into the database.
     * Otherwise update the existing record.
     */
    public void save(Connection connection) throws SQLException {
	PreparedStatement ps = null;
	// The new key is fetched before the statement is prepared, so both statements bind the same
	// seven values. ID is the last column in each, which makes index 7 the id for both INSERT and
	// UPDATE.
	if(getId()==-1){
	    // create new ID first
	    try{
		setId(Utility.getIntKey("STUDENT",connection));
	    }
	    catch(ParameterException pex){
		// wrap in a SQLException here because none are expected
		throw new SQLException(pex.getMessage());
	    }
	    ps = connection.prepareStatement(
	    "INSERT INTO STUDENT (LAST_NAME,FIRST_NAME,MIDDLE_INITIAL"+
	    ",ID_NUMBER,GENDER,BIRTHDAY,ID)"+ 
	    " VALUES (?,?,?,?,?,?,?)");
	}
	else{
	    ps = connection.prepareStatement(
	    "UPDATE STUDENT SET "+
	    "LAST_NAME=?,FIRST_NAME=?,MIDDLE_INITIAL=?"+
	    ",ID_NUMBER=?,GENDER=?,BIRTHDAY=?"+
	    " WHERE ID=?"
	    );
	}
	ps.setString(1,getLastName());
	ps.setString(2,getFirstName());
	ps.setString(3,getMiddleInitial());
	ps.setString(4,getIdNumber());
	ps.setString(5,getGender());
	ps.setDate(6,getBirthday());
	ps.setInt(7,getId());
	ps.executeUpdate();
	ps.close();
	connection.commit();
    }

    /**
     * Saves this object to the database if it is unique.
     * If the object has an id of -1 then it's new; if a matching student
     * already exists, its product filter record for the current product is
     * removed instead of inserting a new record.
     * Otherwise the existing record is updated if it is still unique.
     * Returns true if the object was saved or a matching student was made
     * visible for the product, else false.
     */
    public boolean saveIfUnique(Connection connection, int currentProductId) throws SQLException {
	// A new student that duplicates an existing row is never inserted. Instead, that row's product
	// filter record is removed. The call succeeds, and this object adopts the existing id, only if
	// such a filter record was actually deleted. A saved student is updated only while no other
	// row carries the same data.
	if(getId()==-1){
	    // check if a record exists in STUDENT with the same data as this student
	    int matchId = findDuplicateStudentId(connection);
	    if(matchId != -1) {
		// we found a duplicate, so don't create a new STUDENT table entry here,
		// instead, remove its STUDENT_PRODUCT_FILTER record for this product if one exists
		boolean deletedForProduct = StudentProductFilter.deleteIfExists(connection, matchId, currentProductId);
		if(deletedForProduct) {
		    // The id is assigned directly, skipping setId, so callers such as importData see and
		    // grant access to the existing row's id.
		    id = matchId;
		    return true;
		} else
		    return false;
	    }
	} else if(!isUnique(connection))
	    return false;
	save(connection);
	return true;
    }

    public int findDuplicateStudentId(Connection connection) throws SQLException {
	Student student = findDuplicateStudent(connection);
	return student == null ? -1 : student.getId();
    }

    public Student findDuplicateStudent(Connection connection) throws SQLException {
	if(connection==null) throw new SQLException("Student.findDuplicateStudent: null database connection");
	// ID<>? keeps this student's own row out of the match, while an unsaved id of -1 excludes
	// nothing. GENDER is compared as stored, because setGender always stores a lowercase single
	// letter. Only the first matching row is returned.
	PreparedStatement ps = connection.prepareStatement("SELECT * FROM STUDENT WHERE "+
	    "UPPER(LAST_NAME)=? AND UPPER(FIRST_NAME)=? AND UPPER(MIDDLE_INITIAL)=? AND GENDER=? AND BIRTHDAY=? AND UPPER(ID_NUMBER)=? AND ID<>?");
	String lName = getLastName();
	if(lName!=null) lName = lName.toUpperCase();
	ps.setString(1,lName);
	String fName = getFirstName();
	if(fName!=null) fName = fName.toUpperCase();
	ps.setString(2,fName);
	String mi = getMiddleInitial();
	if(mi!=null) mi = mi.toUpperCase();
	ps.setString(3,mi);
	ps.setString(4, getGender());
	ps.setDate(5, getBirthday());
	String idNum = getIdNumber();
	if(idNum!=null) idNum = idNum.toUpperCase();
	ps.setString(6, idNum);
	ps.setInt(7, getId());
	ResultSet rs = ps.executeQuery();
	Student student = rs.next() ? new Student(rs) : null;
	ps.close();
	return student;
    }


    public boolean isUnique(Connection connection) throws SQLException{
	return findDuplicateStudentId(connection) == -1;
    }

    public boolean isUnique(Connection connection, int forThisProductId) throws SQLException{
	PreparedStatement ps = connection.prepareStatement("SELECT COUNT(STUDENT.ID) FROM STUDENT,STUDENT_PRODUCT_FILTER "+
	"WHERE STUDENT.ID != STUDENT_PRODUCT_FILTER.STUDENT_ID AND STUDENT_PRODUCT_FILTER.PRODUCT_ID=? AND "+
	"UPPER(LAST_NAME)=? AND UPPER(FIRST_NAME)=? AND UPPER(MIDDLE_INITIAL)=?  "+
	"AND GENDER=? AND BIRTHDAY=? AND UPPER(ID_NUMBER)=? AND ID<>?");
	// This uses the same comparisons as findDuplicateStudent, but with the product id bound first,
	// so every later index is shifted by one. The student is unique only when the count is zero.
	ps.setInt(1, forThisProductId);
	String lName = getLastName();
	if(lName!=null) lName = lName.toUpperCase();
	ps.setString(2,lName);
	String fName = getFirstName();
	if(fName!=null) fName = fName.toUpperCase();
	ps.setString(3,fName);
	String mi = getMiddleInitial();
	if(mi!=null) mi = mi.toUpperCase();
	ps.setString(4,mi);
	ps.setString(5, getGender());
	ps.setDate(6, getBirthday());
	String idNum = getIdNumber();
	if(idNum!=null) idNum = idNum.toUpperCase();
	ps.setString(7, idNum);
	ps.setInt(8, getId());
	ResultSet rs = ps.executeQuery();
	boolean unique = true;
	if(rs.next() && rs.getInt(1)>0)
	    unique = false;
	ps.close();
	return unique;
    }

    /**
     * Checks run in order, and the first failure decides the code: last name, first name, birthday
     * (error, then future), gender, optional ID uniqueness, then the save. Names are truncated
     * before the pattern check, so a 25-character last name is cut to 20 and then validated.
     */
    public static int importData(int productId,Connection connection,
	    String lastName,String firstName,
	    String middleInitial,String birthday,String idNumber,String gender,boolean requireUniqueId){
	Matcher matcher = null;
	if(lastName==null || lastName.length()==0){
	    System.err.println("importData: lastName is null or 0 length");
	    return IMPORT_ERROR;
	}
	lastName = com.qualario.assists.util.Utility.trunc(lastName,MAX_LAST_NAME_LEN);
	matcher = LAST_NAME_PATTERN.matcher(lastName);
	if(!matcher.matches()){
	    System.err.println("importData: last name contains invalid characters");
	    return IMPORT_ERROR;
	}
	if(allCaps) lastName = lastName.toUpperCase();
	if(firstName==null || firstName.length()==0){
	    System.err.println("importData: first name is null or 0 length");
	    return IMPORT_ERROR;
	}
	firstName = com.qualario.assists.util.Utility.trunc(firstName,MAX_FIRST_NAME_LEN);
	matcher = FIRST_NAME_PATTERN.matcher(firstName);
	if(!matcher.matches()){
	    System.err.println("importData: first name contains invalid characters");
	    return IMPORT_ERROR;
	}
	if(allCaps) firstName = firstName.toUpperCase();
	if(middleInitial==null)
	    middleInitial = "";
	else{
	    // The middle initial is cut to one character but never pattern-checked here, and it is not
	    // trimmed before the cut.
	    middleInitial = com.qualario.assists.util.Utility.trunc(middleInitial,MAX_MIDDLE_INITIAL_LEN);
	    if(middleInitial.length()>0 && allCaps)
		middleInitial = middleInitial.toUpperCase();
	}
	Date bd = com.qualario.assists.util.Utility.stringToDate(birthday);
	if(bd==null){
	    System.err.println("importData: missing or invalid birth date");
	    return IMPORT_ERROR;
	}
	// A birthday after the current instant yields IMPORT_FUTURE rather than IMPORT_ERROR.
	if(bd.after(new java.util.Date())){
	    System.err.println("importData: Student "+lastName+", "+firstName+" has a future birthdate - "+bd);
	    return IMPORT_FUTURE;
	}
	if(idNumber==null)
	    idNumber = "";
	else{
	    idNumber = com.qualario.assists.util.Utility.trunc(idNumber,MAX_ID_NUMBER_LEN);
	    matcher = ID_NUMBER_PATTERN.matcher(idNumber);
	    // An ID number that fails the pattern is stored as empty instead of failing the import.
	    if(!matcher.matches()){
		idNumber = "";
	    }
	    if(allCaps) idNumber = idNumber.toUpperCase();
	}
	if(gender==null || gender.length()==0){
	    System.err.println("importData: missing value for gender");
	    return IMPORT_ERROR;
	}
	gender = gender.toLowerCase();
	// Only values starting with m or f are accepted here. Unlike setGender, a value starting with
	// u returns IMPORT_ERROR.
	if(gender.startsWith(GENDER_MALE))
	    gender = GENDER_MALE;
	else if(gender.startsWith(GENDER_FEMALE))
	    gender = GENDER_FEMALE;
	else{
	    System.err.println("importData: invalid value for gender");
	    return IMPORT_ERROR;
	}
	Student s;
	try{
	    s = new Student(-1,lastName,firstName,middleInitial
		    ,idNumber,gender,bd);
	    // The ID uniqueness check runs before anything is saved. Any stored row with the same
	    // uppercased ID number yields IMPORT_DUPE.
	    if(requireUniqueId){
		if(!idIsUnique(s.getIdNumber(), connection))
		    return IMPORT_DUPE;
	    }
	    // A current user must be set on Application.instance, because it is dereferenced on both
	    // the success and the duplicate paths.
	    User user = Application.instance.getUser();
	    if(s.saveIfUnique(connection,productId)){
		if(user.hasRestrictedAccess())
		    user.setStudentAccess(String.valueOf(s.getId()), true, connection);
		return IMPORT_OK;
	    }
	    // The duplicate is looked up again to choose the code. Unrestricted users, and users with
	    // access to the existing student, get IMPORT_DUPE; everyone else gets IMPORT_RESTRICT.
	    int dupeID = s.findDuplicateStudentId(connection);
	    if(!user.hasRestrictedAccess() || user.hasStudentAccess(dupeID, connection))
		return IMPORT_DUPE;
	    else{
		System.err.println("importData: Student "+s.getNameLFM()+" is restricted.");
		return IMPORT_RESTRICT;
	    }
	}
	catch(SQLException sqe){
	    System.err.println("importData: SQLException="+sqe.getMessage()+", error code="+sqe.getErrorCode()+", sql state="+sqe.getSQLState());
	    return IMPORT_ERROR;
	}
	catch(ParameterException pe){
	    System.err.println("importData: ParameterException="+pe.getMessage());
	    return IMPORT_ERROR;
	}
    }

    public static int importData(int productId,Connection connection,
	    String lastName,String firstName,
	    String middleInitial,String birthday,String idNumber,String gender){
	return importData(productId,connection,lastName,firstName,middleInitial
	    ,birthday,idNumber,gender,false);
    }

    public static boolean idIsUnique(String idNum, Connection connection) throws SQLException{
	if(connection==null) throw new IllegalArgumentException("Student.idIsUnique: database connection cannot be null");
	if(idNum==null) idNum = "";
	boolean idUnique = true;
	PreparedStatement ps = connection.prepareStatement("SELECT * FROM STUDENT WHERE UPPER(ID_NUMBER) = ?");
	ps.setString(1, idNum.toUpperCase());
	ResultSet rs = ps.executeQuery();
	if(rs.next()) idUnique = false;
	ps.close();
	return idUnique;
    }

    /**
     * Returns a vector of all users who have access to this student.
     * Users who are admins are always included.
     */
    public Vector getUserList(Connection connection, int productId) throws SQLException{
	Vector userList = null;
	if(connection==null) throw new IllegalArgumentException("Student.getUserList: database connection cannot be null");

	// read the complete user list, create a hashmap indexed by user id,
	// prefill the selected map with all administrators since they will always
	// have access to this student
	Vector<User> allUsers = User.getUserVector(connection, productId);
	int l = allUsers.size();
	HashMap<Integer, User> allUserMap = new HashMap<Integer, User>(l+7,1f);
		HashMap<Integer, User> selectedUserMap = new HashMap<Integer, User>(l+7,1f);
		for(int i=0; i<l; i++) {
			User user = allUsers.get(i);
			allUserMap.put(new Integer(user.getId()), user);
			if(user.isAdminLevel())
				addUserRecursively(allUserMap, selectedUserMap, user);
		}
		// now get all the users of this product assigned to this student
		PreparedStatement ps = connection.prepareStatement(
				"SELECT USER_DATA.ID  "+
				"FROM USER_DATA, STUDENT_USER_DATA  " +
				"WHERE USER_DATA.PRODUCT_ID = ?  " +
				"AND STUDENT_USER_DATA.STUDENT_ID = ?  " +
				"AND USER_DATA.ID = STUDENT_USER_DATA.USER_ID");
		ps.setInt(1, productId);
		ps.setInt(2, getId());
		ResultSet rs = ps.executeQuery();

		while(rs.next()) {
			User user = allUserMap.get(new Integer(rs.getInt(1)));
			// An assigned user missing from this product's list maps to null, and
			// addUserRecursively ignores null.
			addUserRecursively(allUserMap, selectedUserMap, user);
		}
		userList = new Vector<User>(selectedUserMap.values());

		ps.close();

		return userList;
	}

	/**
	 * This walks supervisor ids until it reaches -1 or an id not in allUserMap. Supervisor links
	 * must not form a cycle, or the recursion never ends.
	 */
	private void addUserRecursively(HashMap allUserMap, HashMap selectedUserMap, User user) {
		if(user!=null) {
			selectedUserMap.put(new Integer(user.getId()), user);
			int superVisorId = user.getSupervisorId();
			if(superVisorId != -1) {
				user = (User)allUserMap.get(new Integer(superVisorId));
				addUserRecursively(allUserMap, selectedUserMap, user);
			}
		}
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer("com.melvivik.assists.framework.Student:\n");
		sb.append("ID="+getId()+"\n");
		sb.append("LAST_NAME="+getLastName()+"\n");
		sb.append("FIRST_NAME="+getFirstName()+"\n");
		sb.append("MIDDLE_INITIAL="+getMiddleInitial()+"\n");
		sb.append("ID_NUMBER="+getIdNumber()+"\n");
		sb.append("GENDER="+getGender()+"\n");
		sb.append("BIRTHDAY="+getBirthdayString());
		return sb.toString();
	}

	//==============================================================
	// STATIC METHODS
	//==============================================================
	public static Vector readStudents(Connection connection) throws SQLException{
		if(connection==null)
			throw new SQLException("Student.readStudents: null database connection");
		Vector v = new Vector();
		PreparedStatement ps = connection.prepareStatement("SELECT * FROM STUDENT");
		ResultSet rs = ps.executeQuery();
		while(rs.next())
			v.add(new Student(rs));
		ps.close();
		return v;
	}

    public static Vector readStudents(Connection connection,User user,int filterProductId,boolean restrictAccess) 
    throws SQLException{
	if(connection==null) throw new SQLException("Student.readStudents: null database connection");
		Vector v = new Vector();
        if(user==null)
            return v;
		
	String access = "";
	// An empty access list returns an empty vector without querying. Students with no filter row,
	// or a filter row for another product, are included.
	if(restrictAccess) {
		access = user.getStudentList(connection).trim();
		if(access.length()<=0)
			return v;
		access = " AND STUDENT.ID IN("+access+")";
	}
	
		PreparedStatement ps = connection.prepareStatement(
		"SELECT STUDENT.ID AS ID,STUDENT.LAST_NAME AS LAST_NAME,STUDENT.FIRST_NAME AS FIRST_NAME,"+
		" STUDENT.MIDDLE_INITIAL AS MIDDLE_INITIAL,STUDENT.ID_NUMBER AS ID_NUMBER,"+
		" STUDENT.GENDER AS GENDER,STUDENT.BIRTHDAY AS BIRTHDAY "+
	    " FROM STUDENT LEFT OUTER JOIN STUDENT_PRODUCT_FILTER F1 ON STUDENT.ID=F1.STUDENT_ID "+
	    " WHERE (F1.PRODUCT_ID IS NULL OR F1.PRODUCT_ID <> ? )"+ 
	    access);
            ps.setInt(1, filterProductId);
  	    ResultSet rs = ps.executeQuery();
  	    while(rs.next())
  		v.add(new Student(rs));
  	    ps.close();
  	return v;
    }

    public static void restrictAccess(boolean restrict, Connection connection, int productId, String adminTableName)
    throws SQLException {
	// When the product has no users, nothing is deleted and nothing is committed. Otherwise all
	// access rows for those users are cleared, and, when restrict is true, rebuilt from the
	// distinct pairs in adminTableName.
	String userList = User.getUserList(connection, productId, false);
        if(userList.length()>0){
	    PreparedStatement ps = connection.prepareStatement("DELETE FROM STUDENT_USER_DATA WHERE USER_ID IN ("+userList+")");
	    ps.executeUpdate();
	    ps.close();

	    if(restrict){
		PreparedStatement ps2 = connection.prepareStatement("INSERT INTO STUDENT_USER_DATA (USER_ID,STUDENT_ID) VALUES (?,?)");
		PreparedStatement ps3 = connection.prepareStatement("SELECT DISTINCT USER_ID,STUDENT_ID "+ 
			" FROM "+adminTableName+" "+ 
			" WHERE USER_ID IN ("+userList+")");
		ResultSet rs = ps3.executeQuery();
		while(rs.next()){
		    ps2.setInt(1, rs.getInt(1));
		    ps2.setInt(2, rs.getInt(2));
		    ps2.executeUpdate();
		}
		ps2.close();
		ps3.close();
	    }

	    connection.commit();
	}
    }

    /**
     * Update the STUDENT_USER_DATA table for a non-admin user so that the user
     * has access to every student they have records for in the given table.
     * Does nothing unless access is restricted globally.
     */
    public static void updateAccess(User user, Connection connection, boolean globalPrefsRestrictAccess, String tableName)
    throws SQLException {
		if(!user.isAdminLevel() && globalPrefsRestrictAccess) {
    	    if(tableName==null || tableName.length()==0)
	        	return;

    		// user is dereferenced above before this null test, so callers must pass a non-null
    		// user.
    		if(connection==null || user==null || user.getId()==-1 || user.isAdminLevel())
	        	return;

	    	int userId= user.getId();
    	
	    	// 1. get all the stuId
	    	PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT STUDENT_ID FROM STUDENT_USER_DATA WHERE USER_ID = ?");
	    	ps.setInt(1, userId);
	    	ResultSet rs = ps.executeQuery();
	    	// Students already granted are excluded from step 2. For example, existing grants 3
	    	// and 7 give " AND NOT STUDENT_ID IN(3,7)", so only missing pairs are inserted. This
	    	// method does not commit.
	    	String in_list = "";
	    	StringBuffer studentList = new StringBuffer();
	    	while(rs.next())
		studentList.append(rs.getString(1)).append(',');
	
		if(studentList.length()>0){
		    studentList.setLength(studentList.length()-1);
		    in_list = " AND NOT STUDENT_ID IN("+studentList.toString()+")";
		}
		ps.close();

	    	// 2. read the list of DISTINCT stuId
	    	PreparedStatement ps2 = connection.prepareStatement("SELECT DISTINCT STUDENT_ID  FROM "+tableName+
	    													   " WHERE USER_ID = ? "+in_list);
	    	ps2.setInt(1, userId);
	    	ResultSet rs2 = ps2.executeQuery();
		
	    	IntVector v = new IntVector();
            while(rs2.next())
		v.add(rs2.getInt(1));
            ps2.close();
	
	    	int[] studentIds = v.getArray();
	    	int len = studentIds.length;

	    	// 3. grant access to the students not yet assigned
	    	if(len>0){
				PreparedStatement ps3 =	connection.prepareStatement("INSERT INTO STUDENT_USER_DATA (USER_ID, STUDENT_ID) VALUES (?, ?)");
				ps3.setInt(1, userId);
				for(int i=0; i<len; i++){
					ps3.setInt(2,studentIds[i]);
					ps3.executeUpdate();
				}
				ps3.close();
	    	}
		}
    }	

    public static class LastNameComparator implements Comparator {
	private boolean sortAsc;
	public LastNameComparator(boolean sortAsc){
	    this.sortAsc = sortAsc;
	}
	public int compare(Object o1,Object o2){
	    Student s1 = (Student)o1;
	    Student s2 = (Student)o2;
	    int rc = com.qualario.assists.util.Utility.compareStrings(s1.getLastName(),s2.getLastName());
	    if(!sortAsc) rc = -rc;
	    return rc;
	}
    }


    public static class FirstNameComparator implements Comparator {
	private boolean sortAsc;
	public FirstNameComparator(boolean sortAsc){
	    this.sortAsc = sortAsc;
	}
	public int compare(Object o1,Object o2){
	    Student s1 = (Student)o1;
	    Student s2 = (Student)o2;
	    int rc = com.qualario.assists.util.Utility.compareStrings(s1.getFirstName(),s2.getFirstName());
	    if(!sortAsc) rc = -rc;
	    return rc;
	}
    }


    public static class IdNumberComparator implements Comparator {
	private boolean sortAsc;
	public IdNumberComparator(boolean sortAsc){
	    this.sortAsc = sortAsc;
	}
	public int compare(Object o1,Object o2){
	    Student s1 = (Student)o1;
	    Student s2 = (Student)o2;
	    int rc = com.qualario.assists.util.Utility.compareStrings(s1.getIdNumber(),s2.getIdNumber());
	    if(!sortAsc) rc = -rc;
	    return rc;
	}
    }


    public static class GenderComparator implements Comparator {
	private boolean sortAsc;
	public GenderComparator(boolean sortAsc){
	    this.sortAsc = sortAsc;
	}
	public int compare(Object o1,Object o2){
	    Student s1 = (Student)o1;
	    Student s2 = (Student)o2;
	    int rc = com.qualario.assists.util.Utility.compareStrings(s1.getGender(),s2.getGender());
	    if(!sortAsc) rc = -rc;
	    return rc;
	}
    }


    /**
     * Both birthdays must be non-null. The setters guarantee this, but the no-argument constructor
     * does not.
     */
    public static class BirthdayComparator implements Comparator {
	private boolean sortAsc;
	public BirthdayComparator(boolean sortAsc){
	    this.sortAsc = sortAsc;
	}
	public int compare(Object o1,Object o2){
	    Student s1 = (Student)o1;
	    Student s2 = (Student)o2;
	    int rc = s1.getBirthday().compareTo(s2.getBirthday());
	    if(!sortAsc) rc = -rc;
	    return rc;
	}
    }

    public static class InitialComparator implements Comparator {
	private boolean sortAsc;
	public InitialComparator(boolean sortAsc){
	    this.sortAsc = sortAsc;
	}
	public int compare(Object o1,Object o2){
	    Student s1 = (Student)o1;
	    Student s2 = (Student)o2;
	    int rc = com.qualario.assists.util.Utility.compareStrings(s1.getMiddleInitial(),s2.getMiddleInitial());
	    if(!sortAsc) rc = -rc;
	    return rc;
	}
    }
    
    /**
     * Returns the name of this student in the following format:
     *		firstName middleInitial. lastName
     */
    public String getNameFML() {
    	// middleInitial must be non-null. This gives "JOHN Q. SMITH", or "JOHN SMITH" when the
    	// initial is blank.
    	return getMiddleInitial().trim().length()<1 ? getFirstName()+" "+getLastName() : getFirstName()+" "+getMiddleInitial()+". "+getLastName();
    }
    
    /**
     * Returns a boolean indicating if the current students ID exists in the database.
     * @param connection the connection to the database.
	 * @return <code>boolean</code> true if this student's ID exists in the database already.
	 * @throws <code>IllegalArgumentException</code> if the connection is null.
	 */
    public boolean iDExistsInDatabase(Connection connection) throws SQLException {
    	if(connection==null) throw new IllegalArgumentException("Student.existsInDatabase: database connection is null.");
    	
    	// This checks the database key id, not the student's ID number.
    	PreparedStatement ps = connection.prepareStatement("SELECT ID FROM STUDENT WHERE ID = ?");
    	ps.setInt(1, id);
    	ResultSet rs = ps.executeQuery();
    	boolean idInDatabase = false;
    	if(rs.next())
    		idInDatabase = true;
    	ps.close();
    	
    	return idInDatabase;
    }
    
    /*
     * Data and methods for searching for students.
     */
    public int matchType = MATCH_OK;
    public static final Pattern ID_PATTERN = Pattern.compile("^[0-9]{0,10}$");

    /**
     * Uses the parameters of the passed in Student object to attempt to find a corresponding student
     * in the database.
     *
     * @param s - the student containing the data for the student we want to find.
     * @return - a student object representing the student in the database or an object whose matchType
     *			indicates there was a problem matching the students.
     */
    public static Student findStudent(Student s, Connection connection) throws ParameterException,SQLException{
    	return findStudent(s.getLastName(), s.getFirstName(), s.getMiddleInitial(), s.getIdNumber(), s.getGender(), s.getBirthday(), true, connection);
    }

    public static Student findStudent(Student s, boolean idCheck, Connection connection) throws ParameterException,SQLException{
    	return findStudent(s.getLastName(), s.getFirstName(), s.getMiddleInitial(), s.getIdNumber(), s.getGender(), s.getBirthday(), idCheck, connection);
    }
    
    /**
     * bd and mi must be non-null, since bd.getTime() and mi.length() are called without checks.
     * last, first and gender must also pass the setters if a new Student ends up being built.
     */
    public static Student findStudent(String last, String first, String mi, String id, String gender, java.util.Date bd, Connection connection) throws ParameterException,SQLException{
    	return findStudent(last, first, mi, id, gender, bd, true, connection);
    }

    /**
     * Uses the passed in parameters to attempt to find a corresponding student
     * in the database.
     *
     * @return - a student object representing the student in the database or an object whose matchType
     *			indicates there was a problem matching the students.
     */
    public static Student findStudent(String last, String first, String mi, String id, String gender, java.util.Date bd, boolean idCheck, Connection connection) throws ParameterException,SQLException{
    	// create a sql style date to use with our DB prepared statements
    	java.sql.Date sqlbd = new java.sql.Date(bd.getTime());

    	Student student = null;

    	// first check for exact match, look for an exact match of all Students on data from the passed in Students
    	boolean hasMI = mi.length()>0;
    	// An empty id turns off the ID-only lookup below. Without this, UPPER(ID_NUMBER)='' would
    	// match every stored student that has no ID number.
    	if(id!=null && id.length()==0)
    		idCheck = false;
    	PreparedStatement ps;
    	ResultSet rs;
    	if(hasMI) {
    		// IN('',?) lets a stored blank initial match the supplied one. The exact match still
    		// requires gender, birthday and the uppercased ID number to be equal.
    		PreparedStatement ps1 = connection.prepareStatement("SELECT * FROM STUDENT WHERE UPPER(LAST_NAME)=? AND UPPER(FIRST_NAME)=? AND UPPER(MIDDLE_INITIAL) IN('',?) AND GENDER=? AND BIRTHDAY=? AND UPPER(ID_NUMBER)=?");
			ps1.setString(1, last!=null ? last.toUpperCase(): null);
			ps1.setString(2, first!=null ? first.toUpperCase(): null);
			ps1.setString(3, mi!=null ? mi.toUpperCase(): null);
			ps1.setString(4, gender);
			ps1.setDate(5, sqlbd);
			ps1.setString(6, id!=null ? id.toUpperCase(): null);
			ResultSet rs1 = ps1.executeQuery();
			if(rs1.next())
				student = new Student(rs1);
	    	ps1.close();
    	}
    	else{
	    	// With no supplied initial, MIDDLE_INITIAL is left out of the WHERE clause, so a
	    	// stored student with any initial can match.
	    	ps = connection.prepareStatement("SELECT * FROM STUDENT WHERE UPPER(LAST_NAME)=? AND UPPER(FIRST_NAME)=? AND GENDER=? AND BIRTHDAY=? AND UPPER(ID_NUMBER)=?");
			ps.setString(1, last!=null ? last.toUpperCase(): null);
			ps.setString(2, first!=null ? first.toUpperCase(): null);
			ps.setString(3, gender);
			ps.setDate(4, sqlbd);
			ps.setString(5, id!=null ? id.toUpperCase(): null);
			rs = ps.executeQuery();
			if(rs.next())
				student = new Student(rs);
	    	ps.close();
		}

    	// if we didn't get an exact match then check for ID matches
    	// but only do this check when the caller wants this check
    	if(student==null && idCheck) {
			// get an exact match
			ps = connection.prepareStatement("SELECT * FROM STUDENT WHERE UPPER(ID_NUMBER)=?");
			ps.setString(1, id!=null ? id.toUpperCase(): null);
			rs = ps.executeQuery();
			// An ID-only match counts only when exactly one row has that ID number. A second row
			// discards it, and the search falls through to the demographic match.
			if(rs.next()) {
				student = new Student(rs);
				student.matchType = MATCH_ID;
				// if there is a second match on IDs then ignore
				if(rs.next())
					student = null;
			}
		    ps.close();
		}
    	
    	// if we didn't get an exact match or a match on ID numbers then check for duplicates
    	if(student==null){
    		// always match LAST,FIRST and GENDER,BIRTHDAY
    		Vector v = new Vector();
    		if(hasMI) {
	    		// get all students that match except middle initial,
		    	// if they match and MIs are blank, one is a match, if one MI
		    	// is blank and other has a value use that for us
	    		ps = connection.prepareStatement("SELECT * FROM STUDENT WHERE UPPER(LAST_NAME)=? AND UPPER(FIRST_NAME)=? AND UPPER(MIDDLE_INITIAL) IN('',?) AND GENDER=? AND BIRTHDAY=?");
				ps.setString(1, last!=null ? last.toUpperCase(): null);
				ps.setString(2, first!=null ? first.toUpperCase(): null);
				ps.setString(3, mi!=null ? mi.toUpperCase(): null);
				ps.setString(4, gender);
				ps.setDate(5, sqlbd);
				rs = ps.executeQuery();
				// we expect there to be only 1 record in the result but we
				// make sure here before continuing, if we find another close call record
				// then break out
				while(rs.next()){
					student = new Student(rs);
					student.matchType = MATCH_DEMO;
					// if the original student had no id or student in DB has no id
					// then it's a match, the latter can happen if the id was added in during
					// the import
					if(id.length()==0)
						student.matchType = MATCH_OK;
					else if(student.getIdNumber().length()==0){
						// This copies the supplied ID number into the returned object only.
						// Nothing is written to the database here.
						student.setIdNumber(id);
						student.matchType = MATCH_OK;
					}
	    	    	v.add(student);
				}
				ps.close();
			}
    		else{ //no middle initial.
    			// if both have blank MIs then that's OK else it's a close call
				// here the middle initial is not being used like everywhere else
				// here we have a first name, last name, gender, bd, sex combination
				// with 4 possible outcomes,
				//		no matches					new student
				//		1 demosMatch				close call
				//		more than 1 exact match		make them resolve
				ps = connection.prepareStatement("SELECT * FROM STUDENT WHERE UPPER(LAST_NAME)=? AND UPPER(FIRST_NAME)=? AND GENDER=? AND BIRTHDAY=?");
				ps.setString(1, last!=null ? last.toUpperCase(): null);
				ps.setString(2, first!=null ? first.toUpperCase(): null);
				ps.setString(3, gender);
				ps.setDate(4, sqlbd);
				rs = ps.executeQuery();
				// we expect there to be only 1 record in the result but we
				// make sure here before continuing, if we find another close call record
				// then break out
				while(rs.next()){
					student = new Student(rs);
					student.matchType = MATCH_DEMO;
					// if the original student had no id or student in DB has no id
					// then it's a match, the latter can happen if the id was added in during
					// the import
					if(id.length()==0)
						student.matchType = MATCH_OK;
					else if(student.getIdNumber().length()==0){
						student.setIdNumber(id);
						student.matchType = MATCH_OK;
					}
	    	    	v.add(student);
				}
	    		ps.close();
    		}
    
    		// if we get more than one demoGraphics match, check for an exact match on MI
    		int index = -1;
    		// When more than one candidate survives, keep only the one whose middle initial equals
    		// mi exactly (case-sensitive). If none matches, or a second one matches, the result is
    		// null and a new Student is built below. For example, with candidates "A", "" and "A"
    		// and mi "A", the second hit resets index to -1. A single candidate is kept unchanged,
    		// and no candidates leaves student null.
    		if(v.size() > 1){
	    		for(int i = 0; i < v.size(); i++){
					student = (Student)v.get(i);
					if(student.getMiddleInitial().equals(mi)){
						// if we already found one and now we find another then we need to show the user to resolve
						if(index > -1){
							index = -1;
							break;
						}
						else
							index = i;
					}
	    		}
	    		if(index < 0)
					student = null;
				else
		    		student = (Student)v.get(index);
    		}
    	}
    
    	// if we didn't find a match then create a new student
    	if(student==null)
    		student = new Student(last, first, mi, id, gender, sqlbd);

    	return student;
	}
    
    
    /**
     * Returns an array of all students who have duplicate ID numbers.
     */
    public static Student[] findDuplicateIDs(Connection connection) throws SQLException,ParameterException{
	//GROUP BY FOR ID and count
	PreparedStatement ps = connection.prepareStatement("SELECT COUNT(ID_NUMBER), ID_NUMBER FROM STUDENT GROUP BY ID_NUMBER");
	ResultSet rs = ps.executeQuery();
	StringBuffer buff = new StringBuffer(256*4);
	while(rs.next()){
	    if(rs.getInt(1)>1){
    		String idNum = rs.getString(2);
    		if(idNum!=null) idNum = idNum.toUpperCase().replace("'", "''");
    		buff.append("'"+idNum+"',");
	    }
	}
	ps.close();

	Vector v = new Vector(32);

	// Only an ID number shared by two or more rows puts anything in the buffer. Sorting by
	// ID_NUMBER first keeps duplicates next to each other.
	if(buff.length()>1){
	    buff.setLength(buff.length()-1);
    	//now select all students whose ID number is in the list
    	PreparedStatement ps2 = connection.prepareStatement("SELECT * FROM STUDENT WHERE UPPER(ID_NUMBER) IN("+buff.toString()+") "+
    														" ORDER BY ID_NUMBER, LAST_NAME, FIRST_NAME, MIDDLE_INITIAL");
    	ResultSet rs2 = ps2.executeQuery();
    	while(rs2.next())
    	    v.add(new Student(rs2));
    	ps2.close();
    }

    Student[] students = new Student[v.size()];
    v.copyInto(students);
    return students;
}
    
    /**
     * Determines if this student exists in the database.
     * This is essentually the same as findStudent() above, but that one
     * has lengthy algorithms for finding duplicates.
     */
    public boolean exists(int[] fields, boolean ignoreSelf, Connection conn){
    	boolean rtn = false;
    	
    	// build the query
    	StringBuffer sbQuery = new StringBuffer("SELECT * FROM STUDENT WHERE");
    	HashMap hm = new HashMap();
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	for(int i=1; i<=fields.length; i++) {
			// "AND" is added without spaces, which works because every clause begins and ends with
			// a space. Each placeholder index equals its key in hm.
			if(i>1) sbQuery.append("AND");
			switch(fields[i-1]) {
				case LAST_NAME:
				    sbQuery.append(" UPPER(LAST_NAME) = ? ");
				    String lName = getLastName();
				    if(lName!=null) lName = lName.toUpperCase();
				    hm.put(new Integer(i), lName);
				    break;
				case FIRST_NAME:
				    sbQuery.append(" UPPER(FIRST_NAME) = ? ");
				    String fName = getFirstName();
				    if(fName!=null) fName = fName.toUpperCase();
				    hm.put(new Integer(i), fName);
				    break;
				case MIDDLE_INITIAL:
				    sbQuery.append(" UPPER(MIDDLE_INITIAL) = ? ");
				    String mi = getMiddleInitial();
				    if(mi!=null) mi = mi.toUpperCase();
				    hm.put(new Integer(i), mi);
				    break;
				case ID_NUMBER:
				    sbQuery.append(" UPPER(ID_NUMBER) = ? ");
				    String idNum = getIdNumber();
				    if(idNum!=null) idNum = idNum.toUpperCase();
				    hm.put(new Integer(i), idNum);
				    break;
				case GENDER:
				    sbQuery.append(" GENDER = ? ");
				    hm.put(new Integer(i), getGender());
				    break;
				case BIRTHDAY:
				    sbQuery.append(" BIRTHDAY = ? ");
				    hm.put(new Integer(i), getBirthday());
				    break;
				default:
					System.out.println("Student.exists(): Unknown field index: " + fields[i-1]);
					break;
			}
		}
    	
    	try {
			// set the values
			ps = conn.prepareStatement(sbQuery.toString());
			for(int j=1; j<=hm.size(); j++) {
				Object obj = hm.get(new Integer(j));
				if(obj instanceof String)
					ps.setString(j, (String)obj);
				else if(obj instanceof Date)
					ps.setDate(j, (Date)obj);
				else
					System.err.println("Student.exists(): Bad object type found in hashMap");
			}
			
			rs = ps.executeQuery();
			// A row with this student's own id counts only when ignoreSelf is false. SQL failures
			// are printed, and the method returns false.
			while(rs.next()) {
				if(rs.getInt("ID") == getId()) {
					if(!ignoreSelf)
						rtn = true;
				} else
					rtn = true;
			}
		} catch (SQLException sqle) {
			System.out.println("Student.exists(): SQL Failure: " + sqle.getMessage());
		}
		
		return rtn;
	}
    
    /**
     * Returns a vector of Integer objects containing the ID numbers of all administrations
     * assigned to the students whose ID numbers are passed in.
     * @param connection - the connection to the database.
     * @param studentIds - a comma separated String of a list of Ids of students.
     * @throws java.sql.SQLException
     */
    public static Vector getStudentsAdminIds(Connection connection, String studentIds) throws SQLException {
    	Vector adminIds = new Vector();
    	
    	// studentIds is inserted into the SQL text as given. It must be a non-empty,
    	// comma-separated list of integers.
    	PreparedStatement ps = connection.prepareStatement("SELECT ID "+ 
				" FROM "+Application.instance.getAdminTableName()+
				" WHERE STUDENT_ID IN ("+studentIds+" ) "+ 
				" ORDER BY ID");
		ResultSet rs = ps.executeQuery();
		while(rs.next()) {
			int adminId = rs.getInt("ID");
			adminIds.add(new Integer(adminId));
		}
		ps.close();
    	return adminIds;
    }
}
