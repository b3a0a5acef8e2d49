package felica.reader;

import app.util.TransactionState;

import com.felicanetworks.mfc.FelicaException;

import felica.model.FelicaCommand;

/**
 * Turns a chip library error into the reader's result, as FelicaEdyReader.mapFelicaError does, in
 * a fresh holder.
 */
public final class FelicaErrors {

    private FelicaErrors() {
    }

    public static TransactionState.StateHolder map(FelicaCommand command, FelicaException e) {
        return FelicaEdyReader.mapFelicaError(new TransactionState.StateHolder(), command, e);
    }
}
