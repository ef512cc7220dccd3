/*
 * Works out which of four products or levels are unlocked for the current user. A slot is unlocked
 * only when the product is registered with the application and its id is not in the user's
 * NotAuthorized set. The constructor fills the registration flags, then the permission flags, then
 * builds the array from both. The array must be built last because it reads all eight flags. Slot
 * 0 is the default product and slots 1 to 3 are ER levels 1 to 3.
 */
package com.melvivik.assists.er.database;

import com.qualario.assists.gui.keymath.Application;
import com.melvivik.assists.framework.database.NotAuthorized;

import java.sql.SQLException;

public class UnlockedLevels {
	
	private boolean isKMRegistered = false;
	private boolean isL1Registered = false;
	private boolean isL2Registered = false;
	private boolean isL3Registered = false;
	private boolean isUserPermittedKM = false;
	private boolean isUserPermittedL1 = false;
	private boolean isUserPermittedL2 = false;
	private boolean isUserPermittedL3 = false; 
	private boolean[] unlockedLevelArray;
	
	
	public UnlockedLevels() throws SQLException {
		checkAppRegistration();
		checkUserAuthorization();
		unlockedLevelArray = getUnlockedLevelArray();
	}
	
	
	private void checkAppRegistration() {
		int[] registeredProducts = getApplication().getRegisteredProducts();
		for (int i = 0; i < registeredProducts.length; i++) {
			// Each registered id is compared with all four ids, so repeats or unknown ids change
			// nothing.
			if (registeredProducts[i] == getApplication().getDefaultProductId()) isKMRegistered = true;
			if (registeredProducts[i] == Application.ER_LEVEL_1) isL1Registered = true;
			if (registeredProducts[i] == Application.ER_LEVEL_2) isL2Registered = true;
			if (registeredProducts[i] == Application.ER_LEVEL_3) isL3Registered = true;
		}
		
	}
	
	
	private void checkUserAuthorization() throws SQLException {
		// Runs a database query for the current user's id, and an SQLException escapes the
		// constructor.
		NotAuthorized notAuthorized = NotAuthorized.getNotAuthorized(getApplication().database.getConnection(), getApplication().getUser().getId());
		if (!notAuthorized.containsProductId(new Integer(getApplication().getDefaultProductId()))) isUserPermittedKM = true;
		if (!notAuthorized.containsProductId(new Integer(Application.ER_LEVEL_1))) isUserPermittedL1 = true;
		if (!notAuthorized.containsProductId(new Integer(Application.ER_LEVEL_2))) isUserPermittedL2 = true;
		if (!notAuthorized.containsProductId(new Integer(Application.ER_LEVEL_3))) isUserPermittedL3 = true;
	}

	
	private boolean[] getUnlockedLevelArray() {
		boolean[] rtn = {isKMRegistered && isUserPermittedKM, isL1Registered && isUserPermittedL1, isL2Registered && isUserPermittedL2, isL3Registered && isUserPermittedL3};
		return rtn;
	}


	public boolean isLevelUnlocked(int level) {
		boolean rtn = false;
		// Only indexes 1 to 3 are read, so slot 0 is never reported here; for example,
		// isLevelUnlocked(2) returns slot 2, while 0 and 4 return false.
		if (level > 0 && unlockedLevelArray != null && unlockedLevelArray.length > level) rtn = unlockedLevelArray[level];
		return rtn;
	}
	

	/**
	 * Casts the shared Application.instance on every call.
	 */
	private static Application getApplication() {return (Application)Application.instance;}
	

}
