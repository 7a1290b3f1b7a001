/*
 * Receives an import's outcome: whether it failed, and the collected error text.
 */
package milator.importer;

public interface ImportListener {
  void onFinished(boolean hasError, String message);
}
