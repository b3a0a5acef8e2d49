package app.fss;

import java.util.List;

import felica.model.CardDetails;
import util.pair.SerializablePair;

/**
 * Supplies the FSS sessions to run for the card that was read (for example by asking the server to
 * start a charge): the endpoints first, and a second value the caller passes on.
 */
public interface FssSessionSource {

    SerializablePair<List<FssEndpoint>, Object> requestEndpoints(CardDetails cardDetails);

    /** Same as {@link #requestEndpoints(CardDetails)}, under the name the chip sessions use. */
    default SerializablePair<List<FssEndpoint>, Object> resolve(CardDetails cardDetails) {
        return requestEndpoints(cardDetails);
    }
}
