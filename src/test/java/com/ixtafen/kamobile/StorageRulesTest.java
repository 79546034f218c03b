/*
 * Pins down storage rules. StorageManager compares a wanted block version with the stored or
 * preinstalled one, and DataStorage handles absent and empty tables. RMSCacheManager matches
 * cached URLs regardless of their hash parameter, and FileUtils reports a failed write.
 * RecordStore ids keep rising, and deleted records and missing stores are refused.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import xs2.async.RMSCacheManager;
import xs2.datastorage.DataStorage;

import xs2.utils.FileUtils;
import xs2.utils.StorageManager;

public class StorageRulesTest extends AppTest {
	@Test
	public void blockVersionsDecideWhichUpdatesAreWanted() throws Exception {
		Assets.install();
		StorageManager.init();
		assertEquals("/index.pack", StorageManager.INDEX_PACK);
		// preinstalled at version 1
		assertTrue(StorageManager.haveResource("/ka_new_inflight/en.pack"));
		// A block is wanted only when the asked version is above the one held. Version 1 is held,
		// so asking for 1 is not wanted and asking for 2 is, even without force.
		assertFalse(StorageManager.needUpdateVersion("/ka_new_inflight/en.pack", 1, true));
		assertTrue(StorageManager.needUpdateVersion("/ka_new_inflight/en.pack", 2, false));
		// unknown blocks are wanted only when forced
		assertTrue(StorageManager.needUpdateVersion("/destinations/en.pack", 1, true));
		assertFalse(StorageManager.needUpdateVersion("/destinations/en.pack", 1, false));
		// A null name is not wanted, even with force.
		assertFalse(StorageManager.needUpdateVersion(null, 1, true));

		// a stored block takes its version from its last four bytes
		byte[] block = { 0, 0, 0, 1, 42, 0, 0, 1, 2 };
		assertNull(StorageManager.loadResource("/destinations/en.pack"));
		// The block's last four bytes, 0, 0, 1, 2, read big-endian as 258, which becomes its
		// version.
		StorageManager.saveResource("/destinations/en.pack", block, 0, block.length);
		assertArrayEquals(block, StorageManager.loadResource("/destinations/en.pack"));
		assertTrue(StorageManager.haveResource("/destinations/en.pack"));
		// At 258 nothing is wanted; 259 is above the stored version, so it is wanted even without
		// force.
		assertFalse(StorageManager.needUpdateVersion("/destinations/en.pack", 258, true));
		assertTrue(StorageManager.needUpdateVersion("/destinations/en.pack", 259, false));
	}

	@Test
	public void emptyTablesReadAsEmptyTheCacheKeepsEachUrlAndFailedWritesShow() throws Exception {
		Assets.install();
		DataStorage storage = DataStorage.getInstance(RuntimeEnvironment.getApplication());
		// All tables are removed first so the counts below start from zero.
		for (String table : storage.getAllTables()) {
			storage.removeTable(table);
		}
		assertEquals(0, storage.getAllTables().length);
		// getTable with create false returns false for a table that does not exist.
		assertFalse(storage.getTable("absent", false));
		storage.createTable("empty");
		assertEquals(0, storage.getTableSize("empty"));

		RMSCacheManager.createInstance();
		RMSCacheManager cache = RMSCacheManager.getInstance();
		// Both URLs share hash=9 but differ in x, so they make two entries.
		cache.setCachedURL("/a?x=1&hash=9", new byte[] { 1 });
		cache.setCachedURL("/a?x=2&hash=9", new byte[] { 2 });
		// The lookup ignores the hash parameter: hash=5, or no hash at all, finds the entry stored
		// under hash=9.
		assertArrayEquals(new byte[] { 1 }, cache.getCachedURL("/a?x=1&hash=5"));
		assertArrayEquals(new byte[] { 2 }, cache.getCachedURL("/a?x=2"));

		// a file that cannot be written is not reported as saved
		File folder = Files.createTempDirectory("saved").toFile();
		// A directory named coupon.png sits where the file should go, so the write has to fail.
		assertTrue(new File(folder, "coupon.png/taken").mkdirs());
		assertFalse(FileUtils.saveBytesToFile(new byte[] { 1 }, folder.getPath(), "coupon.png"));
	}

	@Test
	public void recordStoresKeepIdsAndRefuseMissingRecords() throws Exception {
		Assets.install();
		RecordStore store = RecordStore.openRecordStore("teststore", true);
		// Only bytes 1 to 3 of the array are stored (offset 1, length 3), and the first id is 1.
		assertEquals(1, store.addRecord(new byte[] { 9, 1, 2, 3 }, 1, 3));
		int second = store.addRecord(new byte[] { 4 }, 0, 1);
		assertEquals(2, second);
		assertArrayEquals(new byte[] { 1, 2, 3 }, store.getRecord(1));
		// Here getSize counts the stored bytes, 3 plus 1; after the delete only the one-byte
		// record remains.
		assertEquals(4, store.getSize());
		store.deleteRecord(1);
		assertEquals(1, store.getSize());
		// Ids are not reused after a delete, so the next one is 3.
		assertEquals(3, store.addRecord(new byte[] { 5 }, 0, 1));
		try {
			// Setting a record under a deleted id throws.
			store.setRecord(1, new byte[] { 1 }, 0, 1);
			fail("a deleted record cannot be set");
		} catch (RuntimeException expected) {
		}
		try {
			// With create false, opening an absent store throws instead of creating it.
			RecordStore.openRecordStore("absent", false);
			fail("a missing store is not created without asking");
		} catch (RuntimeException expected) {
		}
	}
}
