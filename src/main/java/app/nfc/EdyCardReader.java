package app.nfc;

import java.io.IOException;
import java.util.ArrayList;

import app.charge.FelicaError;
import app.charge.FelicaHelper;
import app.charge.ResultState;
import app.util.BinaryCodec;
import app.util.TransactionState;
import felica.model.CardDetails;
import felica.model.FelicaCommand;
import payment.model.Transaction;

/**
 * Reads the e-money of a physical card over NFC-F with FeliCa Read Without Encryption: the card
 * number (service 0x110B, block 0, bytes 2-9), the balance (purse service 0x1317, block 0, purse
 * value in bytes 0-3, low byte first as in every FeliCa purse block) and the history (cyclic
 * service 0x170F, six records; a record whose byte 1 is not 0 ends the list), into one
 * CardDetails as the chip's reader fills it: IDm in issuerId, balance in recordIndex.
 * IOExceptions of the exchange go to the caller, which reports a lost card.
 */
public final class EdyCardReader {

    private static final int SERVICE_INFO = 0x110B;
    private static final int SERVICE_PURSE = 0x1317;
    private static final int SERVICE_HISTORY = 0x170F;
    private static final int HISTORY_RECORDS = 6;

    public NfcFCard card;

    /** Reads the card number, balance and history. */
    public TransactionState read() throws IOException {
        CardDetails details = new CardDetails();
        TransactionState idmState = card.requestIdm(details);
        if (idmState.state != ResultState.SUCCESS) {
            return idmState;
        }
        byte[] idm = card.getLastFrame();

        byte[] info = card.readWithoutEncryption(SERVICE_INFO, 1, idm);
        if (!succeeded(info, 1)) {
            return failed(FelicaCommand.GET_EDY_NO, FelicaError.ERR_NFC_UNSUPPORTED_OPERATION, info);
        }
        String edyNo = BinaryCodec.toHexId(BinaryCodec.sliceBlock(0, info));
        if (!FelicaHelper.isValidEdyNo(edyNo)) {
            return failed(FelicaCommand.GET_EDY_NO, FelicaError.ERR_NFC_EDY_NO, info);
        }
        details.edyNo = edyNo;

        byte[] purse = card.readWithoutEncryption(SERVICE_PURSE, 1, idm);
        if (!succeeded(purse, 1)) {
            return failed(FelicaCommand.GET_EDY_BALANCE, FelicaError.ERR_NFC_UNSUPPORTED_OPERATION, purse);
        }
        byte[] purseBlock = BinaryCodec.sliceBlock(0, purse);
        details.recordIndex = (purseBlock[0] & 0xFF) | (purseBlock[1] & 0xFF) << 8
                | (purseBlock[2] & 0xFF) << 16 | (purseBlock[3] & 0xFF) << 24;

        byte[] history = card.readWithoutEncryption(SERVICE_HISTORY, HISTORY_RECORDS, idm);
        if (!succeeded(history, HISTORY_RECORDS)) {
            return failed(FelicaCommand.GET_EDY_HISTORY, FelicaError.ERR_NFC_UNSUPPORTED_OPERATION, history);
        }
        ArrayList<Transaction> historyList = new ArrayList<>();
        for (int i = 0; i < HISTORY_RECORDS; i++) {
            byte[] record = BinaryCodec.sliceBlock(i, history);
            if (record[1] != 0) {
                break;
            }
            historyList.add(BinaryCodec.parseRecord(record));
        }
        details.historyList = historyList;

        TransactionState result = new TransactionState();
        result.state = ResultState.SUCCESS;
        result.position = FelicaCommand.GET_EDY_HISTORY;
        result.location = details;
        return result;
    }

    /** Same read, under the name the NFC read session uses. */
    public TransactionState readEdyInfo() throws IOException {
        return read();
    }

    // Reply: length, 0x07, IDm (8), status flag 1, status flag 2, block count, then the blocks.
    private static boolean succeeded(byte[] reply, int blocks) {
        return reply != null && reply.length >= 13 + 16 * blocks && reply[1] == 0x07
                && reply[10] == 0 && reply[11] == 0;
    }

    private static TransactionState failed(FelicaCommand command, FelicaError error, byte[] reply) {
        TransactionState result = new TransactionState();
        result.state = ResultState.ERROR;
        result.additionalInfo = error;
        result.position = command;
        if (reply != null && reply.length >= 12) {
            result.reference = String.format("status %02X %02X", reply[10], reply[11]);
        }
        return result;
    }
}
