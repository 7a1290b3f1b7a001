/*
 * Passes an integer choice from a selection dialog to the static ImportController.onImportChoice,
 * together with its controller.
 */
package milator.view;

class IntCallbackAdapter implements IntCallback {
    final ImportController controller;

    IntCallbackAdapter(ImportController importController) {
        controller = importController;
    }

    @Override
    public void onResult(int selection) {
        ImportController.onImportChoice(controller, selection);
    }
}
