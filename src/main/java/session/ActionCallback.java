package session;

/**
 * The callback a charge run hands to {@code app.felica.EdyFelicaManager}: the manager's charge
 * handler takes the run (and the card it read) back from it when the chip session ends.
 */
public interface ActionCallback {
}
