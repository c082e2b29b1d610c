/*
 * Holds a byte buffer of the given length for NV item data together with one id. The first
 * instance also creates a QcNvItems object that every later instance shares.
 */
package com.ralsadex.usercare.business.diagnose.util;

public class FactoryInfo {

	/*
	 * Nv Item data
	 */
	public int size = 0;
	public byte data[];
	private int ids[];
	public boolean ready = false;
	private static String factoryInfoTag = "FactoryInfo";
	static QcNvItems qcNvItems;

	private FactoryInfo(int length) {
		this.data = new byte[length];
		this.ready = false;
		if(this.qcNvItems == null)
			this.qcNvItems = new QcNvItems();
	}

	FactoryInfo(int length, int id) {
		this(length);
		this.size = length;
		ids = new int[1];
		ids[0] = id;
	}
}
