/*
 * Keeps a size-capped pool of reusable byte arrays so callers such as HttpNetwork and
 * PooledOutputStream can borrow buffers instead of allocating each time. Each pooled array sits in
 * two lists at once: lruList in the order arrays were returned, and sortedBuffers ordered by
 * SIZE_COMPARATOR. getBuffer removes an array from both lists, and returnBuffer adds it to both
 * and then trims. Trimming evicts the earliest-returned arrays until totalSize is within maxSize,
 * and every public method is synchronized on the pool.
 */
package com.ralsadex.push.android.service.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 内存池
 * 
 */
public final class BufferPool
{

    /**
     * Buffers的最大内存，超过这个值的时候移除Buffers
     */
    private final int maxSize;

    /**
     * 可用的buffers
     */
    private List<byte[]> lruList = new LinkedList<byte[]>();

    /**
     * 可用的buffers 按大小排序
     */
    private List<byte[]> sortedBuffers = new ArrayList<byte[]>(64);

    /**
     * 当前可用的总内存
     */
    private int totalSize = 0;

    /**
     * 排序方式
     */
    protected static final Comparator<byte[]> SIZE_COMPARATOR = new BufferSizeComparator();

    public BufferPool(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * 分配Buffer，如果没有可用的，就新建一个
     * 
     * @param len
     *            Bytes of capacity
     * @return A buffer of the requested capacity
     */
    public synchronized byte[] getBuffer(int len)
    {

        // 首先查找能用的
        for (int i = 0; i < sortedBuffers.size(); i++)
        {
            byte[] buf = sortedBuffers.get(i);

            // Takes the first array, in comparator order, whose length is at least len, so the
            // caller may receive a larger array than it asked for.
            if (buf.length >= len)
            {
                // The array must leave both lists and the running total together, or totalSize
                // would stop matching the pooled arrays.
                totalSize -= buf.length;
                sortedBuffers.remove(i);
                lruList.remove(buf);
                return buf;
            }
        }

        // 没有可用的 新建一个
        return new byte[len];
    }

    /**
     * 返回buffers到pool中(如果它不超过buffers最大限制)
     * 
     * @param buf
     *            Buffer
     */
    public synchronized void returnBuffer(byte[] buf)
    {
        // Null is ignored so callers can return unconditionally, and an array longer than maxSize
        // could never fit, so it is dropped.
        if (buf != null && buf.length <= maxSize)
        {
            lruList.add(buf);
            int pos = Collections.binarySearch(sortedBuffers, buf, SIZE_COMPARATOR);
            if (pos < 0)
            {
                // binarySearch returns -(insertion point)-1 when no equal-sized array exists; for
                // example -3 becomes index 2, which keeps sortedBuffers ordered.
                pos = -pos - 1;
            }
            sortedBuffers.add(pos, buf);
            // 更新Buffers总大小
            totalSize += buf.length;
            // 修剪
            trim();
        }
    }

    /**
     * 移除Buffers
     */
    private synchronized void trim()
    {
        // Eviction follows return order, not size: with maxSize 4096, returning a 3000-byte array
        // and then a 2000-byte one gives 5000, so the 3000-byte array goes and 2000 remains.
        while (totalSize > maxSize)
        {
            byte[] buf = lruList.remove(0);
            // List.remove(Object) uses equals, which is identity for arrays, so only this exact
            // array is removed even when another has the same length.
            sortedBuffers.remove(buf);
            totalSize -= buf.length;
        }
    }

}
