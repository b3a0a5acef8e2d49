package felica.reader;

/**
 * Receiver of the chip's activation result. FelicaEdyReader.ReaderEventListener posts the result
 * as a Message, so implementations are Handlers (FelicaSession.CommandHandler).
 */
public interface ReaderCallback {
}
