/*
 * Walks a plate through PlateList: the plate is typed and added, chosen, then deleted in edit
 * mode, and each step is checked through listener callbacks and the stored plates. The test finds
 * the add and delete buttons by their position in the views, so it depends on PlateList's row
 * layout.
 */
package lt.renvobex.mcity.palanga.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lt.renvobex.mcity.palanga.location2.ZoneFixtures;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.util.ParkingData;
import syrelix.Parking.R;

@RunWith(RobolectricTestRunner.class)
public class PlateListTest {

	private final List<String> heard = new ArrayList<>();
	/**
	 * A field rather than a local, because the click lambda reads it when a click happens, after
	 * the constructor has returned and plates has been assigned.
	 */
	private PlateList plates;

	@Test
	public void plateIsAddedChosenAndDeletedInEditMode() throws Exception {
		Context ctx = ZoneFixtures.setUp("1");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout holder = new LinearLayout(activity);
		MainListener listener = new ZoneFixtures.Screen() {
			@Override
			public void onPlateSelected(Vehicle plate) {
				heard.add("chosen " + plate.label);
			}

			@Override
			public void onPlateRemoved(Vehicle plate) {
				heard.add("removed " + plate.label);
			}
		};
		plates = new PlateList(activity, v -> plates.onClick(v), holder, listener, new ParkingSession(activity));

		TextView input = (TextView) plates.getInputView();
		// The surrounding spaces and lower case are expected to be dropped, so the plate is stored
		// and reported as "ABC123".
		input.setText(" abc123 ");
		((ViewGroup) input.getParent()).getChildAt(1).performClick();
		View modify = new View(activity);
		modify.setId(R.id.an_button_modify);
		// A view with the modify id switches the list into edit mode, so the next click on the
		// plate row deletes it instead of choosing it.
		plates.onClick(modify);
		((ViewGroup) holder.getChildAt(1)).getChildAt(1).performClick();

		// After the delete, no plates are stored and the holder is back to one child.
		assertEquals("[chosen ABC123, removed ABC123]", heard.toString());
		assertTrue(ParkingData.getPlates(ctx).isEmpty());
		assertEquals(1, holder.getChildCount());
	}
}
