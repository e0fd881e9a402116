/*
 * Keyed cache that evicts entries by last access time. put and get stamp entries with the current
 * time, and after each put trimToSize removes the oldest entries in one batch once the count
 * exceeds maxSize. All map access locks on the map, and each CacheEntry also records its key so
 * that eviction can remove it.
 */
package app.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LruCache2<K, V> {

	public Map<K, CacheEntry> cache = new HashMap<>();

	public int maxSize;

	public int reserveSize;

	public LruCache2(int maxSize, int reserveSize) {
		this.maxSize = maxSize;
		this.reserveSize = reserveSize;
		// maxSize must exceed reserveSize, since a trim removes maxSize minus reserveSize entries;
		// the fields are already set when the check throws.
		if(maxSize <= reserveSize) {
			throw new RuntimeException("最大缓存数量小于等于保留缓存数量");
		}
	}
	
	private void trimToSize(){
		// With maxSize 10 and reserveSize 4, the eleventh distinct key triggers a trim that
		// removes the 6 oldest entries, leaving 5.
		if(cache.size() > maxSize) {
			synchronized(cache) {
				List<CacheEntry> cacheValues = new ArrayList<>(cache.values());
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				Collections.sort(cacheValues, new Comparator<CacheEntry>() {
					@Override
					public int compare(CacheEntry o1, CacheEntry o2) {
						long timestamp1 = o1.getTimestamp();
						long timestamp2 = o2.getTimestamp();
						return Long.compare(timestamp1,timestamp2);
					}
				});
				// drop the (maxSize - reserveSize) least recently used entries
				for(int i=0;i<maxSize-reserveSize;i++){
					CacheEntry entry = cacheValues.get(i);
					K key = entry.getKey();
					cache.remove(key);
				}
			}
		}
	}
	
	public void put(K key, V value) {
		CacheEntry entry = new CacheEntry();
		entry.setKey(key);
		entry.setTimestamp(System.currentTimeMillis());
		entry.setValue(value);
		synchronized(cache) {
			cache.put(key, entry);
		}
		trimToSize();
	}

	/**
	 * The order follows the HashMap, not access time.
	 */
	public List<V> values() {
		synchronized (cache) {
			Collection<CacheEntry> entries = cache.values();
			List<V> result = new ArrayList<>();
			for(CacheEntry entry : entries) {
				result.add(entry.value);
			}
			return result;
		}
	}
	
	public V remove(K key) {
		synchronized(cache) {
			CacheEntry entry = cache.remove(key);
			if(entry != null) {
				return entry.getValue();
			}
		}
		return null;
	}
	
	public V get(K key) {
		synchronized(cache) {
			CacheEntry entry = cache.get(key);
			if(entry != null) {
				// Reading refreshes the timestamp, which keeps the entry out of the oldest group
				// at the next trim.
				entry.setTimestamp(System.currentTimeMillis());
				return entry.getValue();
			}
		}
		return null;
	}
	
	public void clear(){
		synchronized(cache) {
			cache.clear();
		}
	}
	
	public class CacheEntry{
		public K key;
		public V value;
		public long timestamp;
		
		public void setValue(V value) {
			this.value = value;
		}

		public V getValue() {
			return value;
		}
		
		public void setKey(K key) {
			this.key = key;
		}

		public K getKey() {
			return key;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
	
	}
}
