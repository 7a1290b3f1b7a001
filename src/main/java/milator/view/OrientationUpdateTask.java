/*
 * Carries three orientation values onto the UI thread and passes them, in order, as bearing,
 * velocity and altitude to applyMapPosition.
 */
package milator.view;

class OrientationUpdateTask implements Runnable {
	final MapContainerView owner;
	final float x;
	final float y;
	final float z;

	OrientationUpdateTask(MapContainerView easelView, float x, float y, float z) {
		this.owner = easelView;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public void run() {
		owner.applyMapPosition(x, y, z);
	}
}
