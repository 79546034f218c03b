/*
 * Stand-in for the MIDP 2.0 RecordStore, on the app's xs2.datastorage.DataStorage (through the
 * Host): one SQLite table per record store, one blob row per record, so records survive a
 * restart.
 */
package javax.microedition.rms;

import javax.microedition.Host;

public class RecordStore {
	private final String name;

	private RecordStore(String name) {
		this.name = name;
	}

	/** A missing store with create false throws. */
	public static RecordStore openRecordStore(String name, boolean create) {
		Host.get().openStore(name, create);
		return new RecordStore(name);
	}

	public static void deleteRecordStore(String name) {
		Host.get().deleteStore(name);
	}

	/** The names of the stores, or null when there is none. */
	public static String[] listRecordStores() {
		try {
			return Host.get().listStores();
		} catch (RuntimeException e) {
			return null;
		}
	}

	public void closeRecordStore() {
	}

	public int addRecord(byte[] data, int offset, int length) {
		return Host.get().addRecord(name, copy(data, offset, length));
	}

	/** Throws for a missing record. */
	public void setRecord(int id, byte[] data, int offset, int length) {
		Host.get().setRecord(name, id, copy(data, offset, length));
	}

	public byte[] getRecord(int id) {
		return Host.get().getRecord(name, id);
	}

	public void deleteRecord(int id) {
		if (!Host.get().deleteRecord(name, id)) {
			throw new IllegalArgumentException("no record " + id);
		}
	}

	public int getNumRecords() {
		return Host.get().numRecords(name);
	}

	/** Bytes held by the records. */
	public int getSize() {
		try {
			return (int) Host.get().size(name);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static byte[] copy(byte[] data, int offset, int length) {
		byte[] b = new byte[length];
		if (data != null) {
			System.arraycopy(data, offset, b, 0, length);
		}
		return b;
	}
}
