// Stand-in for the SatelliteMenu library (android.view.ext; no registry serves it): one item of the fan-out menu.
package android.view.ext;

/**
 * An item's id and label (both handed to the click listener), its image, and the image shown
 * while it is pressed.
 */
public class SatelliteMenuItem {

	private final int mId;
	private final int mImgResourceId;
	private final String mLabel;
	private final int mPressedImgResourceId;

	public SatelliteMenuItem(int id, int imgResourceId, String label, int pressedImgResourceId) {
		mId = id;
		mImgResourceId = imgResourceId;
		mLabel = label;
		mPressedImgResourceId = pressedImgResourceId;
	}

	int getId() {
		return mId;
	}

	int getImgResourceId() {
		return mImgResourceId;
	}

	String getLabel() {
		return mLabel;
	}

	int getPressedImgResourceId() {
		return mPressedImgResourceId;
	}
}
