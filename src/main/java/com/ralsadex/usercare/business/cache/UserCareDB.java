/*
 * Opens the shared usercare SQLite database that every cache here reads and writes.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.component.db.SqliteUtility;

public class UserCareDB {
	public static SqliteUtility getDB() {
		return SqliteUtility.getInstanceInApp("usercare", "usercare");
	}
}
