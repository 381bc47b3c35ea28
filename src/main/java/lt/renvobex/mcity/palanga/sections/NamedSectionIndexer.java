package lt.renvobex.mcity.palanga.sections;

import android.util.SparseArray;
import android.widget.SectionIndexer;

import java.text.Collator;
import java.util.ArrayList;

import lt.renvobex.mcity.palanga.model.Zone;

/**
 * Supports alphabetic sections in the list of {@link Zone}
 */
public class NamedSectionIndexer implements SectionIndexer {

	protected ArrayList<Zone> items;
	protected ArrayList<String> headers;
	private int headerCount;
	private String[] sectionLabels;
	private SparseArray<String> sectionMap;
	private Collator collator;

	public NamedSectionIndexer(ArrayList<Zone> items, ArrayList<String> headers) {
		this.items = items;
		this.headers = headers;
		headerCount = headers.size();
		sectionLabels = new String[headerCount];
		for (int i = 0; i < headerCount; i++) {
			sectionLabels[i] = headers.get(i);
		}

		// Map stores the list item position for each section letter
		sectionMap = new SparseArray<String>();
		collator = Collator.getInstance();
		// Primary strength: accents and case are ignored
		collator.setStrength(Collator.PRIMARY);
	}

	@Override
	public Object[] getSections() {
		return sectionLabels;
	}

	protected int compareLabels(String name, String letter) {
		// Compare letter to the item's name
		return collator.compare(name, letter);
	}

	@Override
	public int getPositionForSection(int section) {
		// Map the section by letter to an array position. If that position is
		// empty or if it
		// does not contain a position for the section, then another lookup is
		// necessary.
		int pos = 0;
		SparseArray<String> map = sectionMap;
		ArrayList<Zone> items = this.items;
		if (items != null && headers != null) {
			if (section <= 0) {
				return 0;
			}
			if (section >= headerCount) {
				section = headerCount - 1;
			}
			// Sections that are not cached are found by a linear scan of the zones, starting at
			// the previous section's cached position.
			int count = items.size();
			int start = 0;
			int end = count;
			String letter = headers.get(section);

			int key = map.indexOfValue(letter);
			if (key <= -1) {
				// Lookup starts at the previous section's position, if known
				String previousLetter;
				if (section > 0) {
					previousLetter = headers.get(section - 1);
				} else {
					previousLetter = headers.get(0);
				}
				if (map.indexOfValue(previousLetter) > -1) {
					int position = map.indexOfValue(previousLetter);
					key = map.keyAt(position);
					start = key;
				}

				// Need to go through all variations of equivalent characters.
				int index = -1;
				for (int pos2 = start; pos2 < end; pos2++) {
					// The streetTypeId is compared against the header labels using primary
					// collation, so case and accents are ignored.
					String curName = items.get(pos2).streetTypeId;
					index = compareLabels(curName, letter);
					if (index == 0) {
						map.put(pos2, letter);
						return pos2;
					}
				}
			} else {
				// Checks if has key
				int valueIndex = map.indexOfValue(letter);
				if (valueIndex > -1) {
					key = map.keyAt(valueIndex);
					pos = key;
				}
			}

			return pos;
		} else {
			return 0;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		int index = 0;
		Zone item = items.get(position);
		// A zone whose streetTypeId is not a header falls into section 0.
		String curName = item.streetTypeId;
		index = headers.indexOf(curName);
		if (index < 0) {
			index = 0;
		}
		return index;
	}
}
