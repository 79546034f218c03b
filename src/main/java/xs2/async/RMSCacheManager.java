package xs2.async;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import xs2.AppBase;
import xs2.utils.Debug;

/**
 * Caches downloaded bytes in one record store, where record 1 holds the index and data records
 * start at 2. The index itself lives in cacheArray.
 */
public class RMSCacheManager {
    /** Cache version integer to be saved in the Cache index */
    final static int CACHE_VERSION = 1;

    /** RMS record name */
    final static String RECORD_NAME = "xs2cache";

    /** Instance of caching manager singleton */
    private static RMSCacheManager instance = null;

    /** Cache revision is system id of current server version. All data in cache is dropped when it changes */
    public static long revision = 0;

    /** Counter for new ID of record where the cache object will be saved */
    static int nextAvailableID = 2;

    /** Reference to current record store to prevent frequent opening/closing of RMS */
    static RecordStore rs = null;

    /** List of all Cached Records */
    Vector cacheArray = new Vector();

    /** List of deleted IDs which can be reused for new ones */
    Vector deletedIDs = new Vector();

    /** Flag indicating that there were any changes to cache and must be saved*/
    boolean needsSaving;

    public static void createInstance()
    {
        try
        {
            // Every start begins with an empty store, so cached data never carries over between
            // runs.
            RecordStore.deleteRecordStore(RECORD_NAME);
        }
        catch (Throwable t)
        {
        }
        instance = new RMSCacheManager();
    }

    public static RMSCacheManager getInstance()
    {
        return instance;
    }

    private RMSCacheManager()
    {
        instance = this;
        this.needsSaving = true;
        initIndex();
        close();
    }

    public void saveIndex()
    {
        if (needsSaving)
        {
            needsSaving = false;

            //
            // Saving of cache index
            //

            DataOutputStream dos = null;
            ByteArrayOutputStream baos = null;
            try
            {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);

            } catch (Throwable t1)
            {
            }
            try
            {
                dos.writeInt(CACHE_VERSION);
            } catch (Throwable t)
            {
                Debug.debugThrowable("RCM.sI", t);
            }

            try
            {
                dos.close();
            } catch (Throwable t1)
            {
            }
            try
            {
                baos.close();
                saveRecord(1, baos.toByteArray());
            } catch (Throwable t1)
            {
            }
            close();
        }
    }

    public void ensureRevision(long rev)
    {
        // When the server revision changes, all cached data and the whole index are dropped.
        if (rev != revision)
        {
            close();
            try
            {
                RecordStore.deleteRecordStore(RECORD_NAME);
            } catch (Throwable t)
            {
            }
            initIndex();

            revision = rev;
            needsSaving = true;
        }
    }

    /** Deletes the record store and resets the in-memory index
     */
    public void initIndex()
    {
        close();
        try
        {
            RecordStore.deleteRecordStore(RECORD_NAME);
        } catch (Throwable t)
        {
        }

        this.cacheArray = new Vector();
        this.deletedIDs = new Vector();
        // IDs 0 and 1 are reserved. saveRecord treats 0 as having no record yet, and 1 holds the
        // index.
        nextAvailableID = 2;
    }

    /** Calculates checksum for the given data and returns its modulo 65536
     *
     * @param data Bytearray includes the raw data for checksum calculation
     * @return Integer modulo 65536 of summary of all data in the bytearray
     */
    private int calculateChecksum(byte[] data) {
        int checksum = 0;
        for (int i = 0; i < data.length; i++) {
            // The bytes are signed, so 0xFF adds -1. Masking keeps the low 16 bits: 0x01,0xFF sums
            // to 0, 0x7F,0x7F to 254, and a sum of -1 gives 65535.
            checksum += data[i];
        }
        checksum = checksum & 0xFFFF;

        return checksum;
    }

    /** Places the data into cache under given URL
     *
     * @param url URL associated with the object
     * @param data Data to be cached
     */
    public void setCachedURL(String url, byte[] data) {
        url = cleanURL(url);
        try {
            Thread.sleep(1);
        } catch (InterruptedException ex) {
        }
        try {
                needsSaving = true;
                //
                // Push the data to the cache -when the cache is full, delete older entry
                //
                for (int i = 0; i < this.cacheArray.size(); i++) {
                    CacheRecord cr = (CacheRecord) this.cacheArray.elementAt(i);
                    if (url.equals(cr.getURL())) {
                        if (cr.setData(data) > 1) {
                            return;
                        }
                    }
                }
                int c = 0;
                try
                {
                    // The least recently accessed entries are evicted while the store holds over
                    // 800000 bytes or the index has over 60 entries.
                    open();
                    while (rs.getSize() > 800000 || this.cacheArray.size() > 60)
                    {
                        forceDeleteOlder();
                        c++;
                    }
                }
                catch (Throwable t)
                {
                    
                }
                int id = 0;
                // A freed record ID is reused before any new one is allocated.
                if (deletedIDs.size() > 0) {
                    id = ((Integer) deletedIDs.firstElement()).intValue();
                    deletedIDs.removeElementAt(0);
                }
                CacheRecord cr = new CacheRecord(url, id);
                if (cr.setData(data) > 1) {
                    this.cacheArray.addElement(cr);
                } else {
                    // After a failed write, one more entry is evicted and the write is tried once
                    // more.
                    forceDeleteOlder();
                    if (cr.setData(data) > 1) {
                        this.cacheArray.addElement(cr);
                    }
                }
            } catch (Throwable t) {
                Debug.debugThrowable("RCM.sCU", t);
            }
    }

    /** Renames the cached resource
     *
     * @param url URL of the existing cached record
     * @param newURL URL to be renamed to
     */
    public void renameCachedURL(String url, String newURL)
    {
        url = cleanURL(url);
        try
        {
            needsSaving = true;
            for (int i = 0; i < this.cacheArray.size(); i++)
            {
                CacheRecord cr = (CacheRecord) this.cacheArray.elementAt(i);
                if (url.equals(cr.getURL()))
                {
                    // After this, lookups must use newURL, because getURL returns the alias and
                    // the old URL no longer matches.
                    cr.setAliasURL(newURL);
                    return;
                }
            }
        } catch (Throwable t)
        {
            Debug.debugThrowable("RCM.sCU", t);
        }
    }

    /** Force deletion of the least recently accessed cache object to make room for new data */
    private void forceDeleteOlder() {
        try {
            boolean repeatSorting = false;
            do {
                repeatSorting = false;
                // Bubble sort by lastAccess, ascending, which leaves the least recently accessed
                // entry at index 0. Entries still at -1 sort first, and the new order is kept.
                for (int i = 1; i < cacheArray.size(); i++) {
                    CacheRecord cr1 = (CacheRecord) cacheArray.elementAt(i - 1);
                    CacheRecord cr2 = (CacheRecord) cacheArray.elementAt(i);
                    if (cr1.getLastAccess() > cr2.getLastAccess()) {
                        cacheArray.setElementAt(cr2, i - 1);
                        cacheArray.setElementAt(cr1, i);
                        repeatSorting = true;
                    }
                }
            } while (repeatSorting);
            // With an empty index this throws, the exception is swallowed, and nothing is deleted.
            CacheRecord c = (CacheRecord) cacheArray.firstElement();
            cacheArray.removeElementAt(0);
            deleteCacheRecord(c);
        } catch (Throwable t) {
        }
    }

    private void deleteCacheRecord(CacheRecord cacheEntry)
    {
        try
        {
            needsSaving = true;

            // The ID is offered for reuse only when the store deletion succeeds.
            deleteRecord(cacheEntry.recordID);

        } catch (Throwable t)
        {
            Debug.debugThrowable("RCM.dE", t);
        }
    }

    /** Returns a byte[] array cached under specified URl. If nothing found for this URL, the method returns null
     *
     * @param url URL of the cache record
     * @return Byte stream containing the object stored under given URL string
     * */
    public byte[] getCachedURL(String url) {
        url = cleanURL(url);
        try {
            Thread.sleep(1);
        } catch (InterruptedException ex) {
        }
        for (int i = 0; i < this.cacheArray.size(); i++) {
            CacheRecord cr = (CacheRecord) this.cacheArray.elementAt(i);
            // Matches the alias when one is set. An entry whose read failed has its url cleared
            // and no longer matches.
            if (url != null && url.equals(cr.getURL())) {
                return cr.getData();
            }
        }
        return null;
    }

    /** Finds out whether we have record with this URL cached.
     *
     * @param url URL of any record
     * @return Flag indicating that we already have the selected url in cache
     */
    public boolean isCachedURL(String url) {
        url = cleanURL(url);
        for (int i = 0; i < this.cacheArray.size(); i++) {
            CacheRecord cr = (CacheRecord) this.cacheArray.elementAt(i);
            if (url != null && url.equals(cr.getURL())) {
                return true;
            }
        }
        return false;
    }

    /** Cache index entity connecting the URL with recordStore ID. Records can be reused by the ID pointed on index */
    private class CacheRecord {

        private String url;

        private String aliasURL;

        private int recordID;

        private long lastAccess;

        private long created;

        public CacheRecord(String url, int id) {
            this.url = url;
            this.aliasURL = "";
            this.recordID = id;
            // With lastAccess at -1 the record counts as invalid until setData stamps the time.
            this.lastAccess = -1;
            this.created = AppBase.getGlobalClock();
        }

        /** Constructs Cache record from DataInputStream which must be still opened by the calling process
         *
         * @param dis DataInputStream to read the record from
         * @throws Exception
         */
        public CacheRecord(DataInputStream dis) throws Exception {
            this.url = dis.readUTF();
            this.aliasURL = dis.readUTF();
            this.recordID = dis.readInt();
            this.lastAccess = dis.readLong();
            this.created = dis.readLong();
        }

        /**
         * An entry with a null url writes nothing. Field order is url, alias, id, lastAccess,
         * created, and the stream constructor reads them back in that order.
         */
        public void saveIndex(DataOutputStream dos) throws Exception {
            if (this.url != null) {
                dos.writeUTF(this.url);
                dos.writeUTF(this.aliasURL);
                dos.writeInt(this.recordID);
                dos.writeLong(this.lastAccess);
                dos.writeLong(this.created);
            }
        }

        /** Returns the key to this record which is the alias or if not defined, then URL
         *
         * @return Key to this record
         */
        public String getURL() {

            return "".equals(this.aliasURL) ? this.url : this.aliasURL;
        }

        /** Returns the byte[] data saved under the chache record */
        public byte[] getData() {
            needsSaving = true;


            this.lastAccess = System.currentTimeMillis();
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            try {
                bais = new ByteArrayInputStream(loadRecord(this.recordID));
                dis = new DataInputStream(bais);
                // Record layout is a 16-bit checksum, the original URL, the length, then the
                // bytes. The stored URL must equal url before any data is trusted.
                int checksum = dis.readShort() & 0xFFFF;
                if (url.equals(dis.readUTF())) {
                    byte[] bs = new byte[dis.readInt()];
                    if (dis.read(bs) == bs.length) {
                        dis.close();
                        dis = null;
                        bais.close();
                        bais = null;

                        // A checksum mismatch returns null but leaves the entry valid. A short
                        // read or any other failure falls through and invalidates the entry.
                        if (checksum != calculateChecksum(bs)) {
                            bs = null;
                        }
                        return bs;
                    }
                }
            } catch (Throwable t) {
            }
            try {
                dis.close();
            } catch (Throwable t1) {
            }
            dis = null;
            try {
                bais.close();
            } catch (Throwable t1) {
            }
            bais = null;

            lastAccess = -1;
            url = null;
            return null;
        }

        /** Method saves the byte[] data into given cacheRecord. The cached data is stored in a record.
         *
         * @param data Data for caching
         * @return Record ID the data was saved under, 0 when nothing was written, -1 on failure
         */
        public int setData(byte[] data) {
            needsSaving = true;
            this.lastAccess = System.currentTimeMillis();

            ByteArrayOutputStream baos = null;
            DataOutputStream dos = null;
            try {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);

            } catch (Throwable t1) {
            }
            try {
                // lastAccess is stamped just above, so only a null url skips writing. An empty
                // buffer then goes to saveRecord, which returns 0.
                if (this.isValid()) {
                    dos.writeShort(calculateChecksum(data));
                    dos.writeUTF(url);
                    dos.writeInt(data.length);
                    dos.write(data);
                }
            } catch (Throwable t) {
            }
            try {
                dos.close();
            } catch (Throwable t1) {
            }
            dos = null;
            try {
                baos.close();
                // The ID can differ from the one passed, because saveRecord falls back to
                // addRecord when setRecord fails.
                this.recordID = saveRecord(this.recordID, baos.toByteArray());
                return this.recordID;
            } catch (Throwable t) {
                this.recordID = -1;
                this.url = null; //cache record is no longer valid
                return -1;
            }
        }

        /** Sets an alias URL for using it to access the data. The URL passed can be whatever string. This string will
         * serve as a key for the Cache Table, after the items are saved via the URL and then accessed via the changed
         * URL. Note that the &quot;getURL()&quot; method will return this alias and not the original URL
         *
         * @param aliasURL Alternative URL to access data.
         */
        public void setAliasURL(String aliasURL) {
            this.aliasURL = aliasURL;

        }

        public long getLastAccess() {
            return this.lastAccess;
        }

        public long getTimeCreated() {
            return this.created;
        }

        public boolean isValid() {
            return url != null && lastAccess > 0;
        }
    }

    /** Opens the record store unless it is already open.
     */
    private static void open() {
        try {
            // An already open store is reused. Opening it creates the store if it is absent.
            if (rs == null || rs.getSize() < 0) {
                rs = RecordStore.openRecordStore(RECORD_NAME, true);
                // A new store gets a placeholder as record 1, which the index overwrites, so data
                // gets IDs of 2 or more.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(new byte[1], 0, 1);
                }
            }
        } catch (Exception e) {
        }
    }

    /** Properly closes the record store.
     */
    private static synchronized void close() {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
            rs = null;
        }
    }

    /** Loads the data from given record ID
     *
     * @param recordIndex ID of record to be loaded
     * @return Data saved under given record ID, null if the operation failed
     */
    private static synchronized byte[] loadRecord(int recordIndex) {
        byte[] result = null;

        open();

        try {
            result = rs.getRecord(recordIndex);
        } catch (Throwable t) {
        }
        return result;
    }

    /** Method saves the data into the record to the cache ID.
     *
     * @param recordIndex Index of the record where we want to save caching data
     * @param data Serialized data to be stored in record
     * @return New recordID to be associated with cached data and setData method must take care of it.
     */
    private static synchronized int saveRecord(int recordIndex, byte[] data) {
        // Null or empty data writes nothing and returns 0.
        if (data != null && data.length != 0) {
            open();
            if (recordIndex == 0) {
                recordIndex = nextAvailableID;
                nextAvailableID = recordIndex + 1;
            }
            try {
                // setRecord fails for an ID that does not exist yet. addRecord then appends, and
                // nextAvailableID follows the ID the store actually assigned.
                rs.setRecord(recordIndex, data, 0, data.length);
            } catch (Exception e) {
                try {
                    recordIndex = rs.addRecord(data, 0, data.length);
                    nextAvailableID = recordIndex + 1;
                } catch (Exception t) {
                    recordIndex = -1;
                }
            }
        } else {
            // when no data, do not create any new record, return 0
            recordIndex = 0;
        }
        return recordIndex;
    }

    /** Delete record from the recordStore and reserve the deleted ID to be reused in future
     *
     * @param recordIndex Index of the record to be deleted
     */
    private static synchronized void deleteRecord(int recordIndex) {
        // ID 1 (the index) and IDs of 0 or less are never deleted here.
        if (recordIndex > 1) {
            open();

            try {
                rs.deleteRecord(recordIndex);
                getInstance().deletedIDs.addElement(new Integer(recordIndex));
            } catch (Exception e) {
            }
        }
    }

    private static String cleanURL(String input)
    {
        int index = input.indexOf("&hash=");
        if (index != -1)
        {
            // This cuts "&hash=" and what follows it, so "a?x=1&hash=9" becomes "a?x=1".
            return input.substring(0, index);
        }
        return input;
    }
}
