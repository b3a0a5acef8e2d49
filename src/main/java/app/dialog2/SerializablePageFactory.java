/*
 * Declares a serializable factory returning a SerializablePair for a page position.
 */
package app.dialog2;

import java.io.Serializable;

import util.pair.SerializablePair;

public interface SerializablePageFactory extends Serializable {

  SerializablePair getPage(int position);
}
