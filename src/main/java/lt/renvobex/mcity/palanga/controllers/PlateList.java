package lt.renvobex.mcity.palanga.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.ParkingData;

/**
 * Fills the plate window's holder with an input for a new plate and one row per saved plate.
 * Tapping a row chooses that plate; in edit mode (the window's modify button) each row can be
 * deleted. Every view's clicks go through the window, which hands them back to onClick.
 */
public class PlateList {

	private Context context;
	private View.OnClickListener window;
	private LinearLayout holder;
	private MainListener listener;
	private ParkingSession order;
	private EditText input;
	private boolean editing;

	public PlateList(Context context, View.OnClickListener window, LinearLayout holder, MainListener listener, ParkingSession order) {
		this.context = context;
		this.window = window;
		this.holder = holder;
		this.listener = listener;
		this.order = order;
		fill();
	}

	/**
	 * Stays false when there is no holder, because fill then returns before creating the input.
	 */
	public boolean isReady() {
		return input != null;
	}

	public View getInputView() {
		return input;
	}

	/**
	 * Checked in this order: the modify button by id, then the tag of a plate row, a delete button
	 * or the add button. Clicks from any other view are ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.an_button_modify) {
			editing = !editing;
			fill();
		} else if (v.getTag() instanceof Vehicle) {
			choosePlate((Vehicle) v.getTag());
		} else if (v.getTag() instanceof DeleteTag) {
			removePlate(((DeleteTag) v.getTag()).vehicle);
		} else if (v.getTag() == input) {
			addPlate(input.getText().toString());
		}
	}

	/**
	 * Rebuilds every row from storage. It runs from the constructor, on each edit toggle and after
	 * each removal. Every call creates a new EditText, so typed text is lost and getInputView
	 * returns a different view.
	 */
	public void fill() {
		if (holder == null) {
			return;
		}
		holder.removeAllViews();
		LinearLayout inputRow = new LinearLayout(context);
		inputRow.setOrientation(LinearLayout.HORIZONTAL);
		input = new EditText(context);
		input.setHint(R.string.plate_input_hint);
		input.setSingleLine(true);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		input.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, including the Enter key, adds the plate; returning true
				// consumes it.
				addPlate(v.getText().toString());
				return true;
			}
		});
		inputRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		Button add = new Button(context);
		add.setText(R.string.plate_add);
		add.setTag(input);
		add.setOnClickListener(window);
		inputRow.addView(add);
		holder.addView(inputRow);

		// Plates of an older install, moved into the SMS part's plates table on upgrade, join the list.
		for (String migrated : ParkingData.getPlateNumbers()) {
			// storePlate skips labels that already exist, so repeated fills add no duplicates.
			storePlate(migrated);
		}
		Vehicle current = order != null ? order.getVehicle() : null;
		ArrayList<Vehicle> plates = ParkingData.getPlatesByRecency(context);
		for (Vehicle plate : plates) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			TextView label = new TextView(context);
			label.setText(plate.label);
			label.setTextSize(20);
			label.setPadding(16, 24, 16, 24);
			// The current parking's plate is matched by label and shown in bold.
			if (current != null && plate.label.equals(current.label)) {
				label.setTypeface(Typeface.DEFAULT_BOLD);
			}
			label.setTag(plate);
			label.setOnClickListener(window);
			row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			if (editing) {
				Button delete = new Button(context);
				delete.setText(R.string.plate_delete);
				// A separate tag type lets onClick tell deleting a plate from choosing it, since
				// both carry the same Vehicle.
				delete.setTag(new DeleteTag(plate));
				delete.setOnClickListener(window);
				row.addView(delete);
			}
			holder.addView(row);
		}
	}

	private void addPlate(String text) {
		// Input " abc " is stored as "ABC". Blank input shows an error and stores nothing.
		String label = text.trim().toUpperCase();
		if (label.length() == 0) {
			input.setError(context.getString(R.string.warning_bad_number_input));
			return;
		}
		storePlate(label);
		// Reads back the stored row. If the lookup returns null, choosePlate does nothing.
		choosePlate(ParkingData.getPlateByName(context, label));
	}

	private void storePlate(String label) {
		// only a plate that no row holds yet is added
		if (!ParkingData.plateExists(context, label)) {
			ParkingData.updatePlate(context, new Vehicle(label, Vehicle.INACTIVE, 0));
		}
	}

	private void choosePlate(Vehicle plate) {
		if (plate != null) {
			// The plate's parking, if it has one, becomes the current one before the screen shows it.
			ServiceController.getService(context).selectTransactionByPlate(plate.label);
			listener.onPlateSelected(plate);
		}
	}

	private void removePlate(Vehicle plate) {
		// ParkingData.removePlate removes the plate's row; a plate of an older install leaves the plates table too.
		ParkingData.removePlate(context, plate);
		MyApplication.getInstance().getDatabase().database.delete("plates", "plates_number = ?", new String[] { plate.label });
		listener.onPlateRemoved(plate);
		// Rebuilds so the removed row disappears; edit mode stays on.
		fill();
	}

	private static class DeleteTag {
		final Vehicle vehicle;

		DeleteTag(Vehicle vehicle) {
			this.vehicle = vehicle;
		}
	}
}
