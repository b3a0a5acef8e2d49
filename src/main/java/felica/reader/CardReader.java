package felica.reader;

import app.util.TransactionState;

/**
 * A reader of the e-money on a chip: open starts the access and reports the outcome as a result
 * state (FelicaEdyReader is the chip's reader).
 */
public interface CardReader {

    TransactionState open();
}
