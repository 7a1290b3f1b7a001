/*
 * Declares an empty final class with no members or constructor.
 */
package milator.view;

final public class ViewConstants
{
}
