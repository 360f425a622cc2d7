/*
 * Maps a Key to a string made from the SHA-256 digest that the key writes itself into, keeping
 * results in an LruCache.
 */
package app.live;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheKeyFactory {
	public final LruCache<Key, String> cache = new LruCache<>(1000L);

	public String getKey(Key key) {
		String result;
		// The lock covers only cache access and hashing runs outside it, so two threads that miss
		// on the same key may both hash it and both store the same value.
		synchronized(this.cache) {
			result = this.cache.get(key);
		}

		if(result == null) {
			try{
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
				key.update(messageDigest);
				result = CollectionUtils.bytesToHex(messageDigest.digest());
			}
			catch(NoSuchAlgorithmException ex) {
				ex.printStackTrace();
			}
			catch(Exception ex2) {
				ex2.printStackTrace();
			}

			synchronized(this.cache) {
				this.cache.put(key, result);
			}
		}
		return result;
	}
}
