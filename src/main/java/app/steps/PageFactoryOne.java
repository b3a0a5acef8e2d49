/*
 * Maps a step index to a pair of index + 1 and a second value: 100 for indices 30–43, 45–58 and
 * 60–73, and 200 for 0–8, 10–18, 20–28 and 75–98. Any other index, such as 9, 44, 74 or 99,
 * returns the index unchanged with 200.
 */
package app.steps;

import app.dialog2.SerializablePageFactory;

import util.pair.SerializablePair;

public final class PageFactoryOne implements SerializablePageFactory {

	@Override
	public final SerializablePair getPage(int index) {
		if (index >= 0 && index < 9) {
			return new SerializablePair(index + 1, 200);
		} else if (index >= 10 && index < 19) {
			return new SerializablePair(index + 1, 200);
		} else if (index >= 20 && index < 29) {
			return new SerializablePair(index + 1, 200);
		} else if (index >= 30 && index < 44) {
			return new SerializablePair(index + 1, 100);
		} else if (index >= 45 && index < 59) {
			return new SerializablePair(index + 1, 100);
		} else if (index >= 60 && index < 74) {
			return new SerializablePair(index + 1, 100);
		} else if (index >= 75 && index < 99) {
			return new SerializablePair(index + 1, 200);
		} else {
			return new SerializablePair(index, 200);
		}
	}

}
