/*
 * Serializable snapshot of one transaction step: its result state, error detail, card command
 * position and card details, plus amount, record index and reference.
 */
package app.util;

import app.charge.FelicaError;
import app.charge.ResultState;

import felica.model.CardDetails;
import felica.model.FelicaCommand;

import java.io.Serializable;

public final class TransactionState implements Serializable {
    public CardDetails location ;
    public int amount ;

    public FelicaError additionalInfo ;
    public static final class StateHolder {
        public final TransactionState value = new TransactionState();
    }
    public ResultState state ;
    public int recordIndex ;
    public String reference ;
    public FelicaCommand position ;

    /**
     * State, error and position start at NO_STATE, NO_ADDED_INFO and NOWHERE rather than null.
     * location starts null, and amount and recordIndex start at zero.
     */
    public TransactionState() {
        this.state = ResultState.NO_STATE ;
        this.additionalInfo = FelicaError.NO_ADDED_INFO ;
        this.position = FelicaCommand.NOWHERE ;
        this.location = null ;
    }
}
