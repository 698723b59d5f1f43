/*
 * Maps keys to values by object identity in a fixed array of singly linked bucket chains. Both put
 * and get hash with System.identityHashCode and mask the result to pick a bucket, then compare
 * keys with == rather than equals, so two equal but distinct objects are separate keys. The table
 * never grows and entries are never removed.
 */
package com.qx.wz.external.fastjson.util;

public class IdentityHashMap<K,V> {
	
	public final static int DEFAULT_TABLE_SIZE = 1024;
	
	private final Entry<K,V>[] buckets;
	private final int           indexMask;
	
	@SuppressWarnings("unchecked")
	public IdentityHashMap(){
		this(DEFAULT_TABLE_SIZE);
	}
	
	@SuppressWarnings("unchecked")
	public IdentityHashMap(int tableSize) {
		// Masking replaces modulo: with the default 1024 the mask is 1023, so a hash of 5000 maps
		// to bucket 904.
		indexMask = tableSize - 1;
		buckets = new Entry[tableSize];
	}
	
	public final V get(K key) {
		int hash = System.identityHashCode(key);
		int bucket = hash & indexMask;
		for (Entry<K,V> entry = buckets[bucket]; entry != null; entry = entry.next) {
			if (key == entry.key) {
				return entry.value;
			}
		}
		
		return null;
	}

	public boolean put(K key, V value) {
		int hash = System.identityHashCode(key);
		int bucket = hash & indexMask;
		
		for (Entry<K,V> entry = buckets[bucket]; entry != null; entry = entry.next) {
			if (key == entry.key) {
				entry.value = value;
				return true;
			}
		}
		
		// New entries go at the head of the chain; put returns false for a new key and true when
		// it replaced an existing value.
		Entry<K,V> entry = new Entry<K,V>(key, value, hash, buckets[bucket]);
		buckets[bucket] = entry;
		return false;
	}
	
	public int size() {
		int size = 0;
		for (int i = 0; i < buckets.length; ++i) {
			for (Entry<K,V> entry = buckets[i]; entry != null; entry = entry.next) {
				size++;
			}
		}
		return size;
	}
	
	public static final class Entry<K,V> {
		public final K      key;
		public V            value;
		public final Entry<K,V> next;
		public final int    hashCode;

		public Entry(K key, V value, int hash, Entry<K,V> next) {
			super();
			this.key = key;
			this.value = value;
			this.next = next;
			this.hashCode = hash;
		}
	}
}
