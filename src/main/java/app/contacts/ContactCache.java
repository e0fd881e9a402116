/*
 * Keeps a process-wide, in-memory cache of contacts keyed by uid. Each CacheEntry holds a
 * flattened copy of a ContactPersonInfo, a state flag and a last-access time. put and putPending
 * add or replace entries while holding the lock of the entries map, then call evictStale. Once the
 * map grows past an adaptive limit, evictStale drops the oldest entries that have been idle for
 * more than a minute. Readers either copy the map's values under that lock and scan the copy, or
 * look up one uid directly. They return ContactPersonInfo objects rebuilt from the cached fields.
 * A state of 1 marks a placeholder without a contact, which putPending creates and isPending
 * checks.
 */
package app.contacts;

import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactCache {
    /**
     * One map slot. key is the uid it is stored under. state is 0 for a normal entry and 1 for a
     * pending placeholder. contact is null for placeholders. lastAccess, in epoch milliseconds,
     * drives both eviction and the pending window.
     */
    public class CacheEntry{
        public String key;
        public int state;
        public CachedContact contact;
        public long lastAccess;
        public String getKey() {
            return key;
        }
        public void setKey(String key) {
            this.key = key;
        }
        public int getState() {
            return state;
        }
        public CachedContact getContact() {
            return contact;
        }
        public void setContact(CachedContact contact) {
            this.contact = contact;
        }
        public void setState(int state) {
            this.state = state;
        }
        public void setLastAccess(long lastAccess) {
            this.lastAccess = lastAccess;
        }
        public long getLastAccess() {
            return lastAccess;
        }

    }
    /**
     * Flat snapshot of the ContactPersonInfo fields the cache keeps; other fields of the source
     * object are not carried over.
     */
    public class CachedContact{
        public String uid;
        public String puid;
        public String name;
        public String nick;
        public String phone;
        public String email;
        public String pic;
        public String schoolname;
        public int sex = -1;
        public String fid;
        public String role;
        public String fullpinyin;
        /**
         * Copies every field once at construction, so replacing a field on person afterwards does
         * not reach the cache; the sex default of -1 is always overwritten here.
         */
        public CachedContact(ContactPersonInfo person){
            uid = person.getUid();
            puid = person.getPuid();
            name = person.getName();
            nick = person.getNick();
            phone = person.getPhone();
            email = person.getEmail();
            pic = person.getPic();
            sex = person.getSex();
            schoolname = person.getSchoolname();
            fid = person.getFid();
            role = person.getRole();
            fullpinyin=person.getFullpinyin();
        }
        public String getEmail() {
            return email;
        }
        public String getFullpinyin() {
            return fullpinyin;
        }
        public String getName() {
            return name;
        }
        public String getNick() {
            return nick;
        }
        public String getPhone() {
            return phone;
        }
        public String getPic() {
            return pic;
        }
        public String getPuid() {
            return puid;
        }
        public String getRole() {
            return role;
        }
        public String getSchoolname() {
            return schoolname;
        }
        public void setUid(String uid) {
            this.uid = uid;
        }
        public String getUid() {
            return uid;
        }
        /**
         * Reused output object: toContactPersonInfo refills and returns this same instance on
         * every call. All callers asking for this contact therefore share it, and any change they
         * make is overwritten by the next lookup.
         */
        public ContactPersonInfo cachedInfo = new ContactPersonInfo();
        public ContactPersonInfo toContactPersonInfo(){
            cachedInfo.setUid(uid);
            cachedInfo.setName(name);
            cachedInfo.setNick(nick);
            cachedInfo.setPuid(puid);
            cachedInfo.setPhone(phone);
            cachedInfo.setEmail(email);
            cachedInfo.setPic(pic);
            cachedInfo.setSchoolname(schoolname);
            cachedInfo.setSex(sex);
            cachedInfo.setFid(fid);
            cachedInfo.setRole(role);
            cachedInfo.setFullpinyin(fullpinyin);
            return cachedInfo;
        }
        public void setEmail(String email) {
            this.email = email;
        }
        public void setFullpinyin(String fullpinyin) {
            this.fullpinyin = fullpinyin;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setNick(String nick) {
            this.nick = nick;
        }
        public void setPhone(String phone) {
            this.phone = phone;
        }
        public void setPic(String pic) {
            this.pic = pic;
        }
        public void setPuid(String puid) {
            this.puid = puid;
        }
        public void setRole(String role) {
            this.role = role;
        }
        public void setSchoolname(String schoolname) {
            this.schoolname = schoolname;
        }
        public int getSex() {
            return sex;
        }
        public void setSex(int sex) {
            this.sex = sex;
        }

    }
    /**
     * Current eviction threshold, shared by all instances. evictStale raises or lowers it in steps
     * of CLEANUP_BATCH_SIZE. Because it starts at MAX_ENTRIES and is only lowered while above it,
     * its value is always MAX_ENTRIES plus a multiple of 2000.
     */
    public static int maxSize = 10000;
    /**
     * Floor for maxSize: evictStale lowers maxSize only while it is above this value.
     */
    public static final int  MAX_ENTRIES = 10000;
    /**
     * Number of oldest entries evictStale examines in one pass.
     */
    public static final int CLEANUP_BATCH_SIZE = 2000;
    /**
     * Map from uid to entry; its own monitor is the lock taken by writers and by the value copies
     * in readers.
     */
    public Map<String,CacheEntry> entries = new HashMap<String,CacheEntry>();
    public static ContactCache instance = null;
    /**
     * Lazily creates the shared instance on the first call and returns the same one afterwards.
     */
    public static ContactCache getInstance(){
        if(instance==null){
            instance = new ContactCache();
        }
        return instance;
    }
    /**
     * Stores or replaces the entry for the person's uid and resets its access time to now.
     * Resetting state to 0 also turns a pending placeholder into a real entry. Null input is
     * ignored.
     */
    public void put(ContactPersonInfo person){
        if(person==null){
            return;
        }
        synchronized (entries){
            CacheEntry entry = entries.get(person.getUid());
            if(entry==null){
                entry = new CacheEntry();
                entry.setKey(person.getUid());
            }
            // These two fields are cleared on the caller's own object, not only in the cached
            // copy.
            person.setUserFlowerData(null);
            person.setShowDesc(null);
            entry.setContact(new ContactCache.CachedContact(person));
            entry.setLastAccess(System.currentTimeMillis());
            entry.setState(0);
            entries.put(person.getUid(), entry);
            evictStale();
        }
    }
    /**
     * Copies the values under the lock and scans the copy without holding it. Returns the first
     * contact whose name matches exactly, in HashMap iteration order, so which one wins is
     * unspecified when several share a name. Unlike getByPuid, this leaves lastAccess unchanged.
     */
    public ContactPersonInfo getByName(String name){
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        List<CacheEntry> cacheEntries;
        synchronized (entries) {
            Collection<CacheEntry> collection = this.entries.values();
            cacheEntries = new ArrayList<>(collection);
        }
        for (CacheEntry entry : cacheEntries) {
            CachedContact contact = entry.getContact();
            if (contact != null && name.equals(contact.getName())) {
                return contact.toContactPersonInfo();
            }
        }
        return null;
    }

    /**
     * Same copy-then-scan approach as getByName, matching on puid. A hit refreshes the entry's
     * lastAccess, which pushes it later in eviction order.
     */
    public ContactPersonInfo getByPuid(String puid){
        if (TextUtils.isEmpty(puid)) {
            return null;
        }

        List<CacheEntry> cacheEntries;
        synchronized (entries) {
            Collection<CacheEntry> collection = this.entries.values();
            cacheEntries = new ArrayList<>(collection);
        }
        for (CacheEntry entry : cacheEntries) {
            CachedContact contact = entry.getContact();
            if (contact != null && puid.equals(contact.getPuid())) {
                synchronized (entries) {
                    entry.setLastAccess(System.currentTimeMillis());// 更新缓存命中时间
                }
                return contact.toContactPersonInfo();
            }
        }

        return null;
    }

    // 不存在时添加一个状态为1的占位条目
    public void putPending(String uid){
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        synchronized (entries) {
            CacheEntry entry = entries.get(uid);

            // An existing entry, real or placeholder, is left as it is, and its timestamp is not
            // refreshed.
            if (entry != null){
                return;
            }
            entry = new CacheEntry();
            entry.setKey(uid);
            entry.setLastAccess(System.currentTimeMillis()); // 更新缓存命中时间
            entry.setState(1);
            entries.put(uid, entry);
            evictStale();
        }

    }

    /**
     * Returns true only while a placeholder is at most 3000 ms old. After that, the first call
     * flips its state to 0, and the contact-less entry stays in the map. Example: putPending at
     * time t, then isPending at t+2999 returns true; at t+3001 it returns false, clears the flag,
     * and every later call returns false.
     */
    public boolean isPending(String uid) {
        CacheEntry entry = entries.get(uid);
        if (entry != null 
                && entry.getState() == 1) {
            if (System.currentTimeMillis() - entry.getLastAccess() <= 3000) { // 有3s间隔限制
                return true;
            } else {
                entry.setState(0);
            }
        }
        return false;
    }

    /**
     * Deletes the uid only when its entry holds no contact, that is, a placeholder; entries filled
     * by put are kept.
     */
    public void remove(String uid){
        CacheEntry entry = entries.get(uid);
        if (entry == null){
            return ;
        }
        synchronized (entries) {
            if (entry.getContact() == null){
                entries.remove(uid);
            }
        }
    }
    /**
     * Like getByName, but collects every exact match instead of the first; an empty name yields an
     * empty list rather than null.
     */
    public List<ContactPersonInfo> getAllByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return new ArrayList<ContactPersonInfo>();
        }
        List<CacheEntry> cacheEntries;
        synchronized (entries) {
            Collection<CacheEntry> collection = entries.values();
            cacheEntries = new ArrayList<>(collection);
        }
        List<ContactPersonInfo> resultContacts = new ArrayList<>();
        for (CacheEntry entry : cacheEntries) {
            CachedContact contact = entry.getContact();
            if (contact != null && TextUtils.equals(name, contact.getName())) {
                resultContacts.add(contact.toContactPersonInfo());
            }
        }
        return resultContacts;
    }

    /**
     * Smallest lastAccess across all entries, or 0 when the map is empty.
     */
    public long oldestAccessTime(){
        if (entries.isEmpty()) return 0;
        List<CacheEntry> entryList = new ArrayList<>(entries.values());
        long minTime = entryList.get(0).getLastAccess();
        for (int i =1;i<entryList.size();i++){
            CacheEntry entry = entryList.get(i);
            if (minTime>entry.getLastAccess()){
                minTime=entry.getLastAccess();
            }
        }
        return minTime;
    }

    /**
     * Direct map lookup by uid. A placeholder has no contact and gives null. A hit refreshes
     * lastAccess before the contact is rebuilt.
     */
    public synchronized ContactPersonInfo getByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        CacheEntry entry = entries.get(uid);
        if (entry != null && entry.getContact() != null){
            synchronized (entries) {
                entry.setLastAccess(System.currentTimeMillis());// 更新缓存命中时间
            }
            return entry.getContact().toContactPersonInfo();
        }
        
        return null;
    }

    /**
     * Does anything only when the map holds more than maxSize entries. Since maxSize is at least
     * 10000, that also guarantees the list has more than CLEANUP_BATCH_SIZE items for the loop
     * below.
     */
    private void evictStale(){
        if(entries.size()>maxSize){
            synchronized(entries){
                List<CacheEntry> es = new ArrayList<>(entries.values());

                //set the System property if you want to use the older merge sort.
                //The system uses the TimSort, which is similar to,
                // but not precisely the same as, the older mergesort code.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

                // Sorts entries oldest first by lastAccess.
                java.util.Collections.sort(es,new Comparator<ContactCache.CacheEntry>() {
                    @Override
                    public int compare(ContactCache.CacheEntry o1,
                            ContactCache.CacheEntry o2) {
                        if(o1.getLastAccess()==o2.getLastAccess()){
                            return 0;
                        }else{
                            return( o1.getLastAccess()>o2.getLastAccess()?1:-1);
                        }
                    }
                });
                // Becomes true at the first entry used within the last 60 s. Because the list is
                // sorted and later entries are newer, nothing further is removed after that point.
                boolean atomic = false;
                long currentTime = System.currentTimeMillis();
                // Example with maxSize 10000 and 10001 entries: if the 500 oldest have been idle
                // over 60000 ms and the 501st has not, 500 are removed and maxSize becomes 12000,
                // so the next pass waits until the map exceeds 12000. If all 2000 are idle, all
                // 2000 go, and maxSize drops by 2000 only if it was above 10000.
                for(int i=0;i<CLEANUP_BATCH_SIZE;i++){
                    ContactCache.CacheEntry e = es.get(i);
                    if(!atomic && currentTime - e.getLastAccess() > 60000){
                        entries.remove(e.getKey());
                    }else{
                    	atomic = true;
                    }
                }
                if(atomic){
                    maxSize += CLEANUP_BATCH_SIZE; // 更新最大maxSize
                }
                else if(maxSize > MAX_ENTRIES){
                    maxSize -= CLEANUP_BATCH_SIZE;
                }

            }
        }

    }

    public void clear2() {
        synchronized (entries){
            entries.clear();
        }
    }

}
