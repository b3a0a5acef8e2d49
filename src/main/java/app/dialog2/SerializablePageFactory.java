package app.dialog2;

import java.io.Serializable;

import util.pair.Pair2;

/**
 * Builds the page for a position; implementations must keep serializable state only.
 */
public interface SerializablePageFactory extends Serializable {

  Pair2 getPage(int position);
}
