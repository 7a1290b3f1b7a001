package milator.tide;

/**
  * <P>Called when a <code>FavoritesTask</code> has
  * completed its operation.</P>
  *
  */
public interface ResultListener {
    
  /**
   * obj is the loaded or saved StationList, or null when nothing was loaded or changed.
   */
  public void onResult(int mode,
                       boolean failed,
                       String errorText,
                       Object obj);
}
