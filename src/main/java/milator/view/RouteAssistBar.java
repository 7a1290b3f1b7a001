/*
 * Drives a route assistance bar inflated from a layout, with two text lines and previous and next
 * buttons. The caller supplies an ETA button and a map toggle button separately. The click handler
 * objects keep the bar and read its listener field at each click, so previous, next and map clicks
 * reach whichever RouteAssistListener is current at that moment. The ETA is stored in seconds and
 * redrawn whenever the value or the short/long format changes. As a MapnameActionCallback, confirm
 * shows the map button and cancel hides it.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import milator.util.DateUtil;

class RouteAssistBar implements MapnameActionCallback {
	private View barView;
	private TextView nameText;
	private TextView detailText;
	private Button prevButton;
	private Button nextButton;
	private Button etaButton;
	private Animation animation = null;
	RouteAssistListener listener;
	private ImageButton mapToggleButton;
	private Context context;
	private boolean etaShortForm = false;
	
	/**
	 * Negative values are markers: -1 means no ETA, Integer.MIN_VALUE means arrived, and any other
	 * negative shows as unknown.
	 */
	private long etaSeconds = -1;// -1 no eta, -2147483648 arrived

	public RouteAssistBar(Context context1) {
		context = context1;
		inflateViews(context);	
		listener = null;
		mapToggleButton = null;
	}

	private void inflateViews(Context context1) {
		LayoutInflater inflater = (LayoutInflater) context1
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must hold all four ids used below; the ETA and map buttons are not looked up
		// here.
		barView = inflater.inflate(milator.view.LayoutIds.route_assist_bar,null);
		nameText = (TextView) barView.findViewById(milator.view.ViewIds.topLeft);
		detailText = (TextView) barView
				.findViewById(milator.view.ViewIds.secondLine);
		prevButton = (Button) barView.findViewById(milator.view.ViewIds.prev_button);
		nextButton = (Button) barView.findViewById(milator.view.ViewIds.next_button);		
	}
	
	final void toggleEtaFormat() {
		etaShortForm = !etaShortForm;
		updateEta();
	}
	
	private void updateEta() {
		String etaString;
		// Example: -1 shows 'ETA: unknown', -2147483648 shows 'Arrived!!', and 90 is formatted by
		// DateUtil in short or long form.
		if(etaSeconds < 0) {
			if(etaButton != null) {				
				etaString = (etaSeconds == -1)?"ETA: unknown":
					((etaSeconds == -2147483648)?"Arrived!!" : "ETA: unknown");
				etaButton.setText(etaString);				
			}
		} else {
			etaString = DateUtil.formatDuration(etaSeconds,etaShortForm);
			if(etaButton != null) {				
				etaButton.setText(etaString);				
			}
		}
	}

	public void setBarVisibility(int visibilityType /* VISIBLE, INVISIBLE, GONE */) {
		barView.setVisibility(visibilityType);
		// The ETA button is supplied separately from barView, so it is shown or hidden on its own.
		if(etaButton != null)
			etaButton.setVisibility(visibilityType);
	}
	
	
	public void setEta(long etaSec) {
		etaSeconds = etaSec;
		updateEta();
	}


	public void setEtaButton(Button etaToggleButton) {
		etaButton = etaToggleButton;
		// With a null button, later setEta calls still store the value, but nothing is drawn.
		if(etaButton != null) {
			etaButton.setOnClickListener(new EtaToggleClick(this));
		}
	}
	
	public void setMapButton(ImageButton mapButton) {
		mapToggleButton = mapButton;
		if(mapToggleButton != null) {
			mapToggleButton.setOnClickListener(new MapButtonClick(this));
		}
	}

	public void setTopText(String text1, String text2) {
		nameText.setText(text1);
		detailText.setText(text2);
	}

	public void setListener(final RouteAssistListener inputListener) {
		// Next and prev handlers are attached only here, so those buttons do nothing before a
		// listener is set.
		listener = inputListener;
		// Set next button
		nextButton.setOnClickListener(new NextButtonClick(this));
		// Set prev button
		prevButton.setOnClickListener(new PrevButtonClick(this));
	}

	@Override
	public void onConfirm() {
		if (mapToggleButton != null)
			mapToggleButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCancel() {
		if (mapToggleButton != null)
			mapToggleButton.setVisibility(View.GONE);
	}

	public void setNextVisible(boolean visible) {
		int currentVisibility = nextButton.getVisibility();
		if (visible) {
			// INVISIBLE keeps the button's layout space, unlike GONE; visibility is set only when
			// it actually changes.
			if (currentVisibility != View.VISIBLE)
				nextButton.setVisibility(View.VISIBLE);
		} else {
			if (currentVisibility != View.INVISIBLE)
				nextButton.setVisibility(View.INVISIBLE);
		}
	}

	public void setPrevVisible(boolean visible) {
		int currentVisibility = prevButton.getVisibility();
		if (visible) {
			if (currentVisibility != View.VISIBLE)
				prevButton.setVisibility(View.VISIBLE);
		} else {
			if (currentVisibility != View.INVISIBLE)
				prevButton.setVisibility(View.INVISIBLE);
		}
	}

	public View getBarView() {
		return barView;
	}

	public boolean isMapButtonVisible() {
		return mapToggleButton != null
				&& mapToggleButton.getVisibility() == View.VISIBLE;
	}
}
