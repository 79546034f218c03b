/*
 * Keeps downloaded resource blocks in numbered record stores, with a name-to-location index that
 * survives restarts. init builds the index from a bundled list of preinstalled versions and then
 * from record 1 of store "resources0". saveIndex later writes the index back to that record
 * together with the preferences. init must run first because it creates the tables. saveResource
 * puts a block in the first store with room and marks the index dirty; loadResource and
 * openResource read blocks back, and the version checks compare stored or preinstalled versions
 * with a requested one.
 */
package xs2.utils;

import com.ixtafen.kamobile.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import xs2.custom.CustomPreferences;
import xs2.custom.ResourceManager;
import xs2.datastorage.DataStorage;
import xs2.serialization.Serializable;
import xs2.serialization.Serializer;
import xs2.serialization.SerializerReader;
import xs2.serialization.SerializerWriter;

public class StorageManager {

    /**
     * Entry found by the last loadResource or haveResource lookup, paired with lastCheckedURL;
     * null when that name has no entry.
     */
    static StoredResourcesInfo lastChekedValue;
    private static boolean initialized = false;
    /**
     * Set by saveResource or setDirty and cleared by saveIndex or factoryReset; saveIndex does
     * nothing while it is false.
     */
    private static boolean dirty;
    private static Hashtable recordStores;
    private static Hashtable storedResources;
    /**
     * Format number written first in the index record; when init finds a different stored number
     * it wipes all stores through factoryReset.
     */
    private static int VERSION = 3;
    private static DataStorage dataStorageInstance;

    public static String INDEX_PACK = null;
    public static String IMAGE_PACK = null;

    public static String DOWNLOAD_PREFIX = "http://downloads.example/cxupdates3/";

    /**
     * One index entry per block name. recordStoreIndex packs the store number in its upper 16 bits
     * and the record id in its lower 16, so 0x00020005 means record 5 of "resources2", and a
     * record id of 0 means nothing is stored.
     */
    protected static class StoredResourcesInfo implements Serializable {
        int recordStoreIndex;
        String blockName;
        int installedVersion;
        int preinstalledVersion;

        /**
         * Both constructors register the entry in storedResources under its name, replacing any
         * earlier entry, so init must already have created the table.
         */
        protected StoredResourcesInfo(String blockName) {
            this.blockName = blockName;
            storedResources.put(blockName, this);
        }

        protected StoredResourcesInfo(SerializerReader serializer) throws IOException {
            serialize(serializer);
            storedResources.put(blockName, this);
        }

        /**
         * Reads or writes three fields in tag order; preinstalledVersion is not persisted, and
         * init rebuilds it from the bundled list.
         */
        @Override
        public void serialize(Serializer serializer) throws IOException {

            blockName = serializer.serializeString(0, blockName);
            recordStoreIndex = serializer.serializeInteger(1, recordStoreIndex);
            installedVersion = serializer.serializeInteger(2, installedVersion);

            serializer.end();
        }

        /**
         * Returns null when no record is assigned, or when the store cannot be opened or read,
         * because the exception from a null store or a missing record is swallowed.
         */
        protected byte[] load() {

            byte[] ret;

            if ((recordStoreIndex & 0xFFFF) == 0) {
                ret = null;
            } else {
                RecordStore rs = openStore("resources" + (recordStoreIndex >> 16));

                ret = null;
                try {
                    ret = rs.getRecord(recordStoreIndex & 0xFFFF);
                } catch (Throwable t) {
                }
            }

            return ret;
        }

        /**
         * Overwrites the assigned record, or adds a new one when none is assigned, and moves on to
         * the next numbered store whenever the write fails.
         */
        protected void save(byte[] ba, int offset, int size) {
            int storeNumber = recordStoreIndex >> 16;
            int recordId = recordStoreIndex & 0xFFFF;

            // After a failure the old record is deleted and the write is retried as an add in the
            // next store. The loop stops on success, or when the failing store held only its
            // placeholder, because then a store with no other data could not take the block.
            RecordStore rs;
            do {
                rs = openStore("resources" + storeNumber);
                try {
                    if (recordId > 0) {
                        rs.setRecord(recordId, ba, offset, size);
                    } else {
                        recordId = rs.addRecord(ba, offset, size);
                    }
                } catch (Throwable t) {
                    if (recordId > 0) {
                        try {
                            rs.deleteRecord(recordId);
                        } catch (Throwable t2) {
                        }
                        recordId = 0;
                    }
                    storeNumber++;
                }

                // More than one record means the store held data besides its placeholder, so a
                // fresh store may still fit the block; a null store throws here, which also ends
                // the loop.
                if (recordId == 0) {
                    try {
                        if (rs.getNumRecords() > 1) {
                            continue;
                        }
                    } catch (Throwable t) {
                    }
                }

                break;
            } while (true);

            // The new location and version are recorded only when the array is longer than four
            // bytes; a save that found no room removes the entry from the index.
            if (recordId > 0) {
                if (ba.length > 4) {
                    recordStoreIndex = (storeNumber << 16) + recordId;
                    // The last four bytes of the whole array are read as a big-endian version,
                    // e.g. 00 00 01 02 gives 258, and preinstalledVersion is cleared so the stored
                    // copy takes over.
                    int i = ba.length - 4;
                    int v = ba[i] & 0xFF;
                    v <<= 8;
                    v |= ba[i + 1] & 0xFF;
                    v <<= 8;
                    v |= ba[i + 2] & 0xFF;
                    v <<= 8;
                    v |= ba[i + 3] & 0xFF;
                    installedVersion = v;
                    preinstalledVersion = 0;
                }
            } else {
                storedResources.remove(blockName);
            }
        }
    }

    /**
     * Creates the entry on the first save of a name; setting dirty lets the next saveIndex persist
     * the new location.
     */
    public static synchronized void saveResource(String blockName, byte[] blockData, int offset, int size) {

        StoredResourcesInfo sri = (StoredResourcesInfo) storedResources.get(blockName);
        if (null == sri) {
            sri = new StoredResourcesInfo(blockName);
        }

        sri.save(blockData, offset, size);
        // The cached lookup of loadResource/haveResource may describe this block before the save.
        lastCheckedURL = "";

        if (blockName.equals(INDEX_PACK)) {
            ResourceManager.reloadResourceIndex();
        } else if (blockName.equals(ResourceManager.lastResourceURL)) {
            // The open pack reader holds the old block; the next read of this pack opens the new one.
            ResourceManager.lastResourceURL = null;
        }

        dirty = true;
    }

    static String lastCheckedURL = "";
    /**
     * Lookups are cached by name, so repeated calls for one block skip the table; this is why
     * saveResource resets lastCheckedURL. A null name returns null.
     */
    public static synchronized byte[] loadResource(String blockName) {

        byte[] ret = null;

        if (null != blockName) {
            if (!lastCheckedURL.equals(blockName)) {
                lastCheckedURL = blockName;
                try {
                    lastChekedValue = (StoredResourcesInfo) storedResources.get(blockName);
                } catch (Throwable t) {
                    lastChekedValue = null;
                }
            }

            if (null != lastChekedValue) {
                ret = lastChekedValue.load();
            }
        }

        return ret;
    }

    /**
     * Shares the lookup cache with loadResource but is not synchronized.
     */
    public static boolean haveResource(String blockName) {

        boolean ret;

        if (null != blockName) {
            if (!lastCheckedURL.equals(blockName)) {
                lastCheckedURL = blockName;
                try {
                    lastChekedValue = (StoredResourcesInfo) storedResources.get(blockName);
                } catch (Throwable t) {
                    lastChekedValue = null;
                }
            }

            // True when the block has a stored record or a preinstalled version; false for a null
            // name or an unknown block.
            ret = (null != lastChekedValue) && ((((lastChekedValue.recordStoreIndex & 0xFFFF) != 0)) || (lastChekedValue.preinstalledVersion != 0));
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * The unlocked get skips locking for stores already open, and the second get inside the lock
     * stops two threads from opening the same store twice. Returns null when opening fails.
     */
    private static RecordStore openStore(String storeName) {
        RecordStore res;

        res = (RecordStore) recordStores.get(storeName);
        if (null == res) {
            synchronized (recordStores) {
                res = (RecordStore) recordStores.get(storeName);
                if (null == res) {
                    try {
                        res = RecordStore.openRecordStore(storeName, true);
                        if (null != res) {
                            try {
                                // A one-byte placeholder fills record 1 of each new store. In
                                // "resources0" that record holds the index, and resource records
                                // get ids from 2 up.
                                if (res.getNumRecords() == 0) {
                                    res.addRecord(new byte[1], 0, 1);
                                }
                            } catch (Throwable t) {
                            }
                            recordStores.put(storeName, res);
                        }
                    } catch (Throwable t) {
                        res = null;
                    }
                }
            }
        }

        return res;
    }

    /**
     * Closing errors are ignored; clearing the cache makes the next openStore reopen each store.
     */
    public static synchronized void closeAllStores() {
        Enumeration stores;

        stores = recordStores.elements();
        while (stores.hasMoreElements()) {
            RecordStore rs = (RecordStore) stores.nextElement();
            try {
                rs.closeRecordStore();
            } catch (Throwable t) {
            }
        }

        recordStores.clear();
    }

    public static DataStorage getDataStorageInstance() {
        if (null == dataStorageInstance) {
            dataStorageInstance = DataStorage.getInstance(MainActivity.getInstance());
        }
        return dataStorageInstance;
    }

    public static void setDataStorageInstance(DataStorage dataStorageInstance) {
        StorageManager.dataStorageInstance = dataStorageInstance;
    }

    /**
     * Runs once, until factoryReset clears initialized. Bundled entries are created first, so a
     * saved entry with the same name replaces them and starts with preinstalledVersion 0.
     */
    public static synchronized void init() {
        if (!initialized) {
            getDataStorageInstance();

            storedResources = new Hashtable(200);
            recordStores = new Hashtable(20);

            initialized = true;

            DataInputStream dis;
            try {
                // Bundled list layout: a UTF pack name that becomes INDEX_PACK as "/name.pack", an
                // int count, then that many pairs of UTF name and int version. A read error keeps
                // the entries read so far.
                InputStream is = new ByteArrayInputStream(UtilityHelper.readWrappedData("/installed2"));
                dis = new DataInputStream(is);

                // pack file name

                INDEX_PACK = "/" + dis.readUTF() + ".pack";

                int versions = dis.readInt();
                for (int v = 0; v < versions; ++v) {
                    String name = dis.readUTF();
                    int version = dis.readInt();
                    new StoredResourcesInfo(name).preinstalledVersion = version;
                }

                UtilityHelper.inputStreamClose(dis);
                UtilityHelper.inputStreamClose(is);

            } catch (Throwable t) {
            }

            dirty = false;

            RecordStore rs = openStore("resources0");

            byte[] data = null;
            try {
                data = rs.getRecord(1);
            } catch (Throwable t) {
                data = null;
            }

            // A one-byte record is only the placeholder, so no index has been saved yet.
            if ((null != data) && (data.length > 1)) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);
                try {

                    int version = dis.readInt();

                    // factoryReset deletes all stores and runs init again inside this call; this
                    // call then goes on to close the streams and initialise the messages.
                    if (version != VERSION) {
                        factoryReset();
                    } else {
                        CustomPreferences.instance.serialize(new SerializerReader(dis));

                        // Read as unsigned to match the short count written by saveIndex, so up to
                        // 65535 entries round-trip.
                        int coll = dis.readUnsignedShort();
                        for (int ix = 0; ix < coll; ++ix) {
                            SerializerReader serializer = new SerializerReader(dis);
                            StoredResourcesInfo sri = new StoredResourcesInfo(serializer);
                        }
                    }
                } catch (Throwable t) {
                }

                try {
                    dis.close();
                } catch (Throwable t) {
                }
                try {
                    bais.close();
                } catch (Throwable t) {
                }
            }

            CustomPreferences.instance.initMessages();
        }
    }

    /**
     * Does nothing unless dirty, and closes every store once the index is written.
     */
    public static synchronized void saveIndex() {
        if (dirty) {
            dirty = false;

            RecordStore rs;

            rs = openStore("resources0");

            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeInt(VERSION);
                CustomPreferences.instance.serialize(new SerializerWriter(dos));

                // Both passes use the same test, so the count written matches the entries that
                // follow. Entries with only a preinstalled version are left out, because init
                // rebuilds them from the bundled list.
                int installed = 0;
                Enumeration stored = storedResources.elements();
                while (stored.hasMoreElements()) {
                    StoredResourcesInfo sri = (StoredResourcesInfo) stored.nextElement();
                    if (sri.recordStoreIndex > 0) {
                        installed++;
                    }
                }
                dos.writeShort(installed);

                stored = storedResources.elements();
                while (stored.hasMoreElements()) {
                    StoredResourcesInfo sri = (StoredResourcesInfo) stored.nextElement();
                    if (sri.recordStoreIndex > 0) {
                        sri.serialize(new SerializerWriter(dos));
                    }
                }
            } catch (Throwable t) {
            }
            try {
                dos.close();
            } catch (Throwable t) {
            }
            try {
                baos.close();
            } catch (Throwable t) {
            }
            // The bytes replace record 1 of "resources0", the placeholder that openStore added.
            byte[] data = baos.toByteArray();
            try {
                rs.setRecord(1, data, 0, data.length);
            } catch (Throwable t) {
            }

            closeAllStores();
        }
    }

    /**
     * Deletes every record store listed for the application, the index included, then reruns init
     * so the bundled preinstalled entries come back.
     */
    public static synchronized void factoryReset() {
        closeAllStores();
        storedResources = new Hashtable();
        recordStores = new Hashtable();
        dirty = false;
        initialized = false;
        String[] list = RecordStore.listRecordStores();
        if (null != list) {
            for (int listIx = 0; listIx < list.length; ++listIx) {
                try {
                    RecordStore.deleteRecordStore(list[listIx]);
                } catch (Throwable t) {
                }
            }
        }
        StorageManager.init();
    }

    public static void setDirty() {
        dirty = true;
    }

    /**
     * Returns the stored copy of a block when there is one and otherwise opens the bundled
     * resource of the same name; unlike loadResource it bypasses the lookup cache.
     */
    public static InputStream openResource(String blockName) {

        StoredResourcesInfo sri = (StoredResourcesInfo) storedResources.get(blockName);
        byte[] data = null;

        if (null != sri) {
            data = sri.load();
        }

        return (null == data) ? UtilityHelper.inputStreamOpen(blockName) : new ByteArrayInputStream(data);
    }

    /**
     * Returns false for a null name and leaves the caller's flag unchanged when the block has no
     * entry. Otherwise it returns true when a stored record has a nonzero installed version other
     * than the requested one, or when a nonzero preinstalled version differs from it. With no
     * preinstalled version, installed 5 and requested 6 gives true, while installed 6 and
     * requested 6 gives false.
     */
    public static boolean needUpdateVersion(String blockName, int version, boolean forcedInstallation) {

        if (null == blockName) {
            forcedInstallation = false;
        } else {
            StoredResourcesInfo sri = (StoredResourcesInfo) storedResources.get(blockName);
            if (null != sri) {
                if ((sri.recordStoreIndex != 0) && (sri.installedVersion != version) && (sri.installedVersion != 0)) {
                    forcedInstallation = true;
                } else if ((sri.preinstalledVersion != 0) && (sri.preinstalledVersion != version)) {
                    forcedInstallation = true;
                } else {
                    forcedInstallation = false;
                }
            }
        }

        return forcedInstallation;
    }
}
