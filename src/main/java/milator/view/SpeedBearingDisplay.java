package milator.view;

/**
 * What MapView reports its speed and bearing to: the container that shows them, or hides the
 * text when visible is false.
 */
interface SpeedBearingDisplay {
	void updateSpeedBearingView(double speed, double bearing, boolean visible);
}
