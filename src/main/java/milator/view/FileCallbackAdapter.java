/*
 * Bridges file-chooser results to ImportController. A selected file closes dialog 9 and is
 * imported by its absolute path, while a chooser error is shown in the message dialog.
 */
package milator.view;

import java.io.File;

class FileCallbackAdapter implements milator.view.FileSelectionListener {
    final ImportController controller;

    FileCallbackAdapter(ImportController importController) {
        controller = importController;
    }

    @Override
    public void onFileSelected(File selectedFile) {
        try {
            controller.activity.dismissDialog(9);
        } catch (Exception ignored) {
        }
        String path = selectedFile.getAbsolutePath();
        controller.importFile(path);
    }

    @Override
    public void onError(String error) {
        controller.activity.showMessageDialog("Error", error, null);
        controller.activity.showDialog(1);
    }
}
