/*
 * One int constant, preferences; ViewIds.preferences shares the name but not the value.
 */
package milator.view;

public final class XmlIds {
  public  final static int preferences = 2131034112;

}
