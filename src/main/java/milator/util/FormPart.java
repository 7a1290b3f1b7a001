/*
 * Name and value pair for one form field; HttpUploader accepts String, byte array or InputStream
 * values.
 */
package milator.util;

public class FormPart
{
  public Object name;
  public Object value;

  public FormPart(Object name, Object value)
  {
    this.name = name;
    this.value = value;
  }
}
