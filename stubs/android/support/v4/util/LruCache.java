// Stand-in for the support library's android.support.v4.util.LruCache, over android.util.LruCache.
package android.support.v4.util;

/**
 * Same cache as the platform one; callers override sizeOf as usual.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
