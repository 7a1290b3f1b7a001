/*
 * A TrackSet whose label (pop) is a name held in memory. setName here only replaces that name; it
 * renames nothing on disk, unlike TrackSet.setName.
 */
package milator.storage;

public class NamedTrackSet extends TrackSet
{
   private String name;
   final TrackFileStore manager2;

   public NamedTrackSet(TrackFileStore fs, String p, String n)
   {
      super(fs, p);
      manager2 = fs;
      this.name = n;
   }

   public String pop() { return this.name; }

   public void setName(String nickName)
   {
      this.name = nickName;
   }
}
