/*
 * Relays an integer dialog result unchanged to the owner's dialog choice handler.
 */
package milator.view;

class ChoiceListener implements IntCallback {
  final TrackNavigatorView owner;

  ChoiceListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onResult(int choice) {
    owner.onDialogChoice(choice);
  }

}
