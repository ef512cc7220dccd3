package com.qualario.assists.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ArrayList extension that stores objects on disk instead of
 * holding them in memory. Optionally it can hold a set number
 * of objects in memory also.<br><br>
 * <p>
 * The main objective is to use less memory when storing large
 * amounts of data. <b>Note:</b> when storing data in the list,
 * make sure that the objectes are <code>Serializable</code>
 * before adding them.
 */
public class CachedArrayList extends ArrayList
{
      /**
       * Every temp file this list creates is named with this prefix and suffix. removeTempFiles
       * finds the files by the same pair.
       */
      public static final String PREFIX = "CachedArrayList_";
      public static final String SUFFIX = ".class";

      public static final int DEFAULT_NUM_TO_CACHE = 5;
      public static final int DEFAULT_INITIAL_CAPACITY = 50;
      public static final int DEFAULT_GROW_SIZE = 50;

      private MemCache memCache;
      private ProgressUpdater progressUpdater = null;
      private int currentSize;
      private int growSize;
      private boolean cacheFirst = false;

      public CachedArrayList()
      {
            this(DEFAULT_NUM_TO_CACHE, DEFAULT_INITIAL_CAPACITY, DEFAULT_GROW_SIZE);
      }

      /**
       * numToMemCache is the most objects held in memory at once. growSize is how far capacity
       * rises once size passes currentSize. With the defaults 5, 50 and 50, adding the 51st
       * element raises capacity to 100.
       */
      public CachedArrayList(int numToMemCache, int initialCapacity, int growSize)
      {
            super(initialCapacity);
            memCache = new MemCache(numToMemCache);
            this.growSize = growSize;
            currentSize = initialCapacity;
      }

      /**
       * Inserts the specified element at the end of this collection.
       */
      public boolean add(Object o)
      {
            try
            {
                  // Already have reached ensure capacity limit?
                  if(size() + 1 > currentSize)
                  {
                        currentSize = size() + growSize;
                        ensureCapacity(currentSize);
                  }

                  // Each element is serialized to its own temp file. The list itself stores only
                  // that file's absolute path, as bytes.
                  File cacheFile = File.createTempFile(PREFIX, SUFFIX);
                  Utility.saveObject(o, cacheFile);
                  super.add(cacheFile.getAbsolutePath().getBytes());

                  // With cacheFirst off, every added object enters the memory cache and pushes out
                  // the least recently used one. With it on, objects are cached only while the
                  // cache still has room.
                  if(!cacheFirst || (cacheFirst && !memCache.isFull()))
                        memCache.put(new Integer(size() - 1), o);
            }
            catch(Exception e)
            {
                  // Errors are printed and then thrown, so add reports true only when the
                  // element was stored.
                  System.err.println(e);
                  throw new IllegalStateException(e.toString());
            }

            return true;
      }

      /**
       * Inserts the specified element at the specified position in this collection.
       */
      public void add(int index, Object element)
          throws IndexOutOfBoundsException
      {
            try
            {
                  File cacheFile = File.createTempFile(PREFIX, SUFFIX);
                  Utility.saveObject(element, cacheFile);
                  super.add(index, cacheFile.getAbsolutePath().getBytes());
                  memCache.clear();
                  memCache.put(new Integer(index), element);
            }
            catch(Exception e)
            {
                  System.err.println(e);
                  throw new IllegalStateException(e.toString());
            }
      }

      /**
       * Returns an Object element from this collection.
       */
      public Object get(int index)
          throws IndexOutOfBoundsException
      {
            Integer key = new Integer(index);
            Object obj = memCache.get(key);

            // On a cache miss the object is reloaded from its file and cached again. If the file
            // no longer exists, null is returned.
            if(obj == null)
            {
                  try
                  {
                        File cacheFile = new File(new String((byte[])super.get(index)));
                        if(cacheFile != null && cacheFile.exists())
                              obj = Utility.loadObject(cacheFile);

                        memCache.put(key, obj);
                  }
                  catch(Exception e)
                  {
                        System.err.println(e);
                  }
            }

            // The updater is notified on every get, whether it hits the cache or not.
            if(progressUpdater != null) progressUpdater.updateProgress();

            return obj;
      }

      /**
       * Removes the Object element at the specified position in this collection.
       */
      public Object remove(int index)
          throws IndexOutOfBoundsException
      {
            return remove(index, true);
      }

      /**
       * Removes the Object element at the specified position in this collection.
       */
      public Object remove(int index, boolean returnObject)
          throws IndexOutOfBoundsException
      {
            // The object is read before its file is deleted below. Passing false skips that read
            // when the caller ignores the result.
            Object obj = returnObject ? get(index) : null;
            File cacheFile = new File(new String((byte[])super.get(index)));
            if(cacheFile != null && cacheFile.exists()) cacheFile.delete();
            super.remove(index);
            memCache.clear();

            return obj;
      }

      /**
       * Removes all of the elements from this collection.
       * The collection will be empty after this method returns.
       */
      public void clear()
      {
            // Removing from the end backwards keeps the remaining indices valid while each
            // element's temp file is deleted.
            for(int i = size() - 1; i >= 0; i--)
                  remove(i, false);

            super.clear();
            memCache.clear();
      }

      /**
       * Turn on or off caching when adding objects to the list.
       */
      public void setCacheFirst(boolean cacheFirst)
      {
            this.cacheFirst = cacheFirst;
      }

      /**
       * Provides a ProgressUpdater to get notified about <code>get</code>
       * actions on the list.
       */
      public void setProgressUpdater(ProgressUpdater progressUpdater)
      {
            this.progressUpdater = progressUpdater;
      }

      protected void finalize()
      {
            clear();
      }

      /**
       * Deletes every file in the temp directory that matches PREFIX and SUFFIX, including files
       * of lists still in use. The temp directory is found by creating a temp file, and that probe
       * file also matches and is deleted.
       */
      public static void removeTempFiles()
      {
            try
            {
                  // Get the temp directory.
                  File tempDir = File.createTempFile(PREFIX, SUFFIX).getParentFile();
	              if(tempDir.exists() && tempDir.isDirectory())
	              {
	                    // Delete all temp files created by a CachedArrayList.
                        File[] tempFiles = tempDir.listFiles(new CachedFilenameFilter());
	                    for(int i = 0; i < tempFiles.length; i++)
	                          tempFiles[i].delete();
	              }
            }
            catch(Exception e) {}
      }

      /**
       * Simple LinkedHashMap cache.
       */
      class MemCache extends LinkedHashMap
      {
            private int maxEntries;

            public MemCache(int maxEntries)
            {
                  // The third argument selects access order, so get counts as a use.
                  // removeEldestEntry then drops the least recently used entry once size exceeds
                  // maxEntries.
                  super(maxEntries + 3, 1.0f, true);
                  this.maxEntries = maxEntries;
            }

            protected boolean removeEldestEntry(Map.Entry eldest)
            {
                  return size() > maxEntries;
            }

            public boolean isFull()
            {
                  return size() >= maxEntries;
            }
      }

      /**
       * To filter only .class files created by a CachedArrayList.
       */
      static class CachedFilenameFilter implements FilenameFilter
      {
            public boolean accept(File file, String name)
            {
                  return name.startsWith(PREFIX) && name.endsWith(SUFFIX);
            }
      }
}
