/*
 * Hash map whose keys match only when they are the same object. Keys and values sit in growing
 * arrays, and each bucket lists pairs of key index and value index pointing into them. `get` and
 * `put` hash a key to one bucket and scan its pairs with ==. `put` replaces the value of a present
 * key, appends otherwise, and rebuilds the buckets when the target bucket is full. Nothing is ever
 * removed.
 */
package sytaza;

/**
 * Map comparing its keys by identity; used to cache the line ends of sources.
 */
public final class IdentityMap {

private Object[] keys;
private Object[] values;
private int keyTop = -1;
private int valueTop = -1;
/**
 * Slot 0 of each bucket holds its next free slot, starting at 1, followed by key-index/value-index
 * pairs. A 21-slot bucket holds 10 pairs and is full when slot 0 reaches `bucketLimit`.
 */
private int[][] buckets;
private int bucketLimit;
/**
 * Room for 500 entries in 24 buckets.
 */
public IdentityMap() { this(500); }
private IdentityMap(int capacity) {
    this(500, 24);
}
private IdentityMap(int capacity, int buckets) {
    this.keys = new Object[capacity];
    this.values= new Object[capacity];
    this.buckets = new int[buckets][];
    this.bucketLimit = 21;
    for(int i=buckets; --i>=0; ) {
        this.buckets[i] = new int[this.bucketLimit];
        this.buckets[i][0] = 1;
    }
}
public final Object get(Object key) {
    // The key must be non-null. Pairs are read newest first: with slot 0 at 5, the loop checks
    // slots 3 and 4, then 1 and 2, and stops.
    int[] bucket = this.buckets[(key.hashCode() & 0x7fffffff) % buckets.length];
    for(int i = bucket[0]; --i > 0; ) {
        if(key == keys[bucket[--i]])
            return values[bucket[i + 1]];
    }
    return null;
}
public final void put(Object key, Object value) {
    int[] bucket;
    int next;
    while(true) { // look for previous place-holder
        bucket = this.buckets[(key.hashCode() & 0x7fffffff) % buckets.length];
        next = bucket[0];
        for(int i = next; --i > 0; ) {
            if(key == this.keys[bucket[--i]]) {
                this.values[bucket[i + 1]] = value;
                return;
            }
        }
        // With room left, `bucket` and `next` are used for the append below. Otherwise the table
        // is rebuilt and the loop hashes the key again against the new buckets.
        if(next != bucketLimit) {
            break;
        }
        // the bucket is full: rebuild the table, alternately doubling the bucket count
        // and enlarging the buckets, until a pass completes without a full bucket
        boolean doubleCount = true;
        boolean retry;
        do {
            retry = false;
            Object[] oldValues = this.values;
            // Values are re-added through `addValue` in bucket order, compacting them from index
            // 0. Key indices stay unchanged.
            this.values = new Object[keys.length]; // copy table
            valueTop = -1;
            int[][] oldBuckets = this.buckets;
            int newBucketCount;
            int newBucketSize;
            // Doubling mode turns 24 buckets into 48 of the same size. The other mode keeps the
            // count and widens every bucket through `bucketLimit`, for example from 21 to 43
            // slots.
            if(doubleCount) {
                newBucketCount = buckets.length << 1;
                newBucketSize = oldBuckets[0].length;
            } else {
                newBucketCount = buckets.length;
                newBucketSize = (this.bucketLimit = 2 * this.bucketLimit + 1);
            }
            this.buckets = new int[newBucketCount][];
            for(int i = newBucketCount; --i >= 0; ) {
                this.buckets[i] = new int[newBucketSize];
                this.buckets[i][0] = 1; // leave zone for counter
            }
            for(int i = oldBuckets.length; --i >= 0; ) {
                int[] oldBucket = oldBuckets[i];
                for(int j = oldBucket[0]; --j > 0; ) {
                    int index = oldBucket[--j];
                    int target = (this.keys[index].hashCode() & 0x7fffffff) % newBucketCount;
                    int[] newBucket = this.buckets[target];
                    int top = newBucket[0];
                    // When a target bucket has only its last pair free, the pass is marked to
                    // repeat with the growth mode switched.
                    if(top == newBucket.length - 2) {
                        if(!retry) {
                            doubleCount = !doubleCount;
                            retry = true;
                        }
                        int[] copy = new int[top + 2];
                        System.arraycopy(newBucket, 0, copy, 0, top);
                        this.buckets[target] = (newBucket = copy);
                    }
                    newBucket[top] = index; // key index
                    newBucket[top + 1] = addValue(oldValues[oldBucket[j + 1]]);
                    newBucket[0] += 2;
                }
            }
        } while(retry);
    }
    try {
        // Keys grow by doubling: at `keyTop` 500 the 500 stored keys move into 1000 slots.
        this.keys[++keyTop] = key;
    } catch(ArrayIndexOutOfBoundsException ex) {
        System.arraycopy(this.keys, 0, this.keys = new Object[keyTop << 1], 0, keyTop);
        this.keys[keyTop] = key;
    }
    bucket[next] = keyTop;
    bucket[next+1] = addValue(value);
    bucket[0] = next + 2;
}
/**
 * Appends a value and returns its index, doubling the array when full in the same way as keys.
 */
private int addValue(Object value) {
    try {
        values[++valueTop] = value;
    } catch(ArrayIndexOutOfBoundsException ex) {
        System.arraycopy(values, 0, values = new Object[valueTop << 1], 0, valueTop);
        values[valueTop] = value;
    }
    return valueTop;
}
/**
 * Lists pairs bucket by bucket from the last bucket, newest pair first within each, as key=value
 * with a trailing comma.
 */
public final String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("{ "); //$NON-NLS-1$
    Object key;
    Object value;
    for(int i = buckets.length; --i >= 0; ) {
        int[] bucket = buckets[i];
        for(int j = bucket[0]; --j > 0; --j) {
            if(bucket[j] < 0) continue;
            key = keys[bucket[j - 1]];
            value = values[bucket[j]];
            buffer.append(key == null ? "null" : key.toString()); //$NON-NLS-1$
            buffer.append('='); //$NON-NLS-1$
            buffer.append(value == null ? "null" : value.toString()); //$NON-NLS-1$
            buffer.append(", "); //$NON-NLS-1$
        }
    }
    buffer.append('}'); //$NON-NLS-1$
    return buffer.toString();
}
}
