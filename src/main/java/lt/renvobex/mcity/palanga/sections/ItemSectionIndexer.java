package lt.renvobex.mcity.palanga.sections;

import android.util.SparseArray;
import android.widget.SectionIndexer;

import java.text.Collator;
import java.util.ArrayList;

import lt.renvobex.mcity.palanga.model.ListItem;

/**
 * Supports alphabetic sections in the list of {@link ListItem}
 */
public class ItemSectionIndexer implements SectionIndexer {

	protected ArrayList<ListItem> items;
	protected ArrayList<String> headers;
	private int headerCount;
	private String[] sectionLabels;
	private SparseArray<String> sectionMap;
	private Collator collator;

	public ItemSectionIndexer(ArrayList<ListItem> items, ArrayList<String> headers) {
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

	/**
	 * Returns 0 when the name and the letter are equal under the collator's primary strength.
	 */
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
		ArrayList<ListItem> items = this.items;
		if (items != null && headers != null) {
			if (section <= 0) {
				return 0;
			}
			// Section indices past the end are clamped to the last header.
			if (section >= headerCount) {
				section = headerCount - 1;
			}
			int count = items.size();
			int start = 0;
			int end = count;
			String letter = headers.get(section);

			// The map goes from list position to letter, so a letter is found by a linear value
			// search and its position is read back with keyAt.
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
				// The scan begins at the cached start of the previous section; if no item matches,
				// 0 is returned.
				for (int pos2 = start; pos2 < end; pos2++) {
					String curName = items.get(pos2).getSectionHeader();
					index = compareLabels(curName, letter);
					if (index == 0) {
						// The match is cached so later calls for this section skip the scan.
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
		// Throws if the position is out of range. An item whose header is not among the headers
		// maps to section 0.
		ListItem item = items.get(position);
		String curName = item.getSectionHeader();
		index = headers.indexOf(curName);
		if (index < 0) {
			index = 0;
		}
		return index;
	}
}
