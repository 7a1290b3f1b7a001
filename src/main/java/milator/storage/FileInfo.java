/*
 * Pairs a store reference with a path string for one stored entry. It exposes the raw path, its
 * file-name part (through FileUtil) and its parent directory.
 */
package milator.storage;

import milator.util.FileUtil;

public class FileInfo
{
   final TrackFileStore owner;
   String path;

   public FileInfo(TrackFileStore fs)
   {
      this.owner = fs;
      path = null;
   }

   public FileInfo(TrackFileStore fs, String p)
   {
      this.owner = fs;
      this.path = p;
   }

   public String decodedPath()
   {
      return FileUtil.fileNameOf(path);
   }

   public String getPath2()
   {
      return path;
   }

   /**
    * Ignores one trailing slash, then keeps everything up to and including the last slash:
    * "a/b/c/" and "a/b/c" both give "a/b/". A path with no slash left throws
    * IllegalArgumentException.
    */
   public String getParentDir()
   {
      String dirPath = path;
      if (path.endsWith("/"))
      {
         int lastIndex = path.lastIndexOf('/');
         dirPath = path.substring(0, lastIndex);
      }

      int lastIndex = dirPath.lastIndexOf('/');
      if (-1 == lastIndex)
      {
         throw new IllegalArgumentException("fileinfo must have a slash");
      }
      return dirPath.substring(0, lastIndex+1);
   }
}
