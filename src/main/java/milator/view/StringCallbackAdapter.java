/*
 * Hands text entered in a string dialog to ImportController.importFromUrl, which receives it as
 * the URL to import from.
 */
package milator.view;

class StringCallbackAdapter implements milator.view.StringCallback {
    final ImportController controller;

    StringCallbackAdapter(ImportController importController) {
        controller = importController;
    }

    @Override
    public void onString(String input) {
        controller.importFromUrl(input);
    }
}
