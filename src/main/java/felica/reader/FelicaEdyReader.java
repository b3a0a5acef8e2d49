/*
 * Runs FeliCa commands through the MFC `Felica` object and turns each outcome into a
 * `TransactionState` instead of throwing. Every getter takes an optional `CardDetails`, writes the
 * value it decodes into it, and returns it in `result.location`, so several getters can fill one
 * shared card object. `getEdyNo` reads the `keyVersion` that `getKeyVersion` stored, so it needs
 * that card after `getKeyVersion` has run. Library exceptions become error states through
 * `FelicaErrors.map` or `mapFelicaError`, and `normalizeResult` can refine them afterwards.
 * `ReaderEventListener` posts activation outcomes as `Message` objects to a `Handler`.
 */
package felica.reader;

import app.charge.FelicaError;
import app.charge.FelicaHelper;
import app.charge.ResultState;

import felica.model.CardDetails;
import felica.model.FelicaCommand;
import felica.model.KeyVersionType;

import payment.model.Transaction;

import app.edy.errors.ApplicationShareInfo;


import app.util.BinaryCodec;
import app.util.TransactionState;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.felicanetworks.mfc.AppInfo;
import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.CyclicData;
import com.felicanetworks.mfc.Data;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaEventListener;
import com.felicanetworks.mfc.FelicaException;
import com.felicanetworks.mfc.PurseData;
import com.felicanetworks.mfc.RandomData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;

/**
 * edy用felicaコマンドの実行クラス。
 */
public final class FelicaEdyReader implements CardReader {

    public static final String[] STRING_TABLE = {"MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDA1OBYEMDAwMDAqGBMyMDEwMDkwMzAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDAxNBYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDEmbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwMTA0FgQwMDAyBCwwKgQCAAAEAgAHMCAwHhYERkUwMDAWMBQWCDAwMDAxMDAwFggwMDAwMTczRjAsFgQwMDA0BCQwIgQg/rpaaBm4a9O4cTAf4GKWTFU5ccMuc68cTZ43Y8A3lvADggEBAEh+xHQXrq7eTC7TYnOpO0YzQ4r/PgQzD6c8MfEhJAgTZLOQqQCTSADYzJVuinGU8g5WsjX3ksIMLFV2KUHEOIPEsym/nH/XJ35ZgGBMh6OQ3lpxSenHvKNvJdSD14Gg3RLUuGGy9+TeaWdVIrWxCTDpC44zLIRm6LpO3Nt5fIaah6r4gKR92jgoLQbVX/VQuU1s9wVtAe2IawSjWm53hdJ9OA/yB6Ec9q1sRLRhJg/ptZygjcZXQkFnNClQkxsNV+O57KXxh3vbcrXYPulitFvEhSGbCmXCB/x8DEEtfLPS0wlixJ0sRIdfPgNTaeaLP4s5qaXz8hQBOSumQutlH9Y=",
            "MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDA1ORYEMDAwMDAqGBMyMDEwMDkwMzAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDAxNBYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDImbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwMjA0FgQwMDAyBCwwKgQCAAAEAgAHMCAwHhYERkUwMDAWMBQWCDAwMDAxMDAwFggwMDAwMTczRjAsFgQwMDA0BCQwIgQg/rpaaBm4a9O4cTAf4GKWTFU5ccMuc68cTZ43Y8A3lvADggEBADrMQcn4ZDlCaoE5Tfzz8bNEg96Xd91vo+yajWO35dtKWhWVYT6ClKUp+3wjj5VvGgHUtCIkwXYlkxB24U+8pYtcs+R5nZPJ/ICG/ss4tvFacv8/L/t5LuttIxCUoUgqGgamoIuBjkdU/l3xtj8SzA8yKypN7nXLdEbY8yNsGLzN+dbUMiGFBRTP6Sc47gWWOZCvpwVGWj89qpFmIeJRE8iu8exeeCM/C7K2iaNqLI19U5BLhQqTy/g1GLu5prFM86yk95mhB/lbOOUdyU6QoT89x98NxrI5C2jutqSRBs/yoLe0HNQJtG6kSW+UqvHFp/B2NjCQlaTjWZvOIjHVwUg=",
            "MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDA2MBYEMDAwMDAqGBMyMDEwMDkwMzAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDAxNBYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDMmbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwMzA0FgQwMDAyBCwwKgQCAAAEAgAHMCAwHhYERkUwMDAWMBQWCDAwMDAxMDAwFggwMDAwMTczRjAsFgQwMDA0BCQwIgQg/rpaaBm4a9O4cTAf4GKWTFU5ccMuc68cTZ43Y8A3lvADggEBAMM744r7QzuQPm8gScMzXQweJZt8HFbRRt+78qITbQV659J1KCVMzufrEghjjosJZY9yQ0s6xJdQvbULHAoLmATc3WHFYygFHM04Ij4LrdDpPcLhl4c7zVopJPwhDIbH7R1IVTFKZt3l/tw7mLE1ByM+RgLsL51b3YP6V0863lZoB4xwN1Bx3aG9/oEnbIwg/f8QUPAB3pdHAcH0wFNStabAdiZUBDlw5tKYiheyuuixATQVt4bOsU1bKvFjjMRBGEIRgJ/Q6rsWVP1bO6dN7RIdHWXyOUlGyhITF5Z9vWPxpcVDoDo4v05FzBgP0lEUAOAA808tUsWcykgGxGexvrk=",
            "MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDA2MRYEMDAwMDAqGBMyMDEwMDkwMzAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDAxNBYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDQmbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwNDA0FgQwMDAyBCwwKgQCAAAEAgAHMCAwHhYERkUwMDAWMBQWCDAwMDAxMDAwFggwMDAwMTczRjAsFgQwMDA0BCQwIgQg/rpaaBm4a9O4cTAf4GKWTFU5ccMuc68cTZ43Y8A3lvADggEBAHgW5iAsGN/CxyP8KmOjmh2bs5LjTpfKIT9q2KYwe3X0B3o/skZoCoEh1x1TJ/nf/G3NsdhXk/RxMWz/0xxWhjJ8h2zFGeZpNdwZNsO3aY8w8eeJvOzrjaCk2GM7225bsaHlg5QTCZ9OwRdDfcTg76FX3F7klLP8FMJ+V4rA8JPJBRsVUb+DgsS/VrONbRe1Tk22ien663mPVMveAxZrbYTx+b6x3QYJnp4ZtJ419qH7LPWdR+3vDcjOdSVbcNb6fgbiKr7mnwxCZLk0ctZ4em6dEKvmLmj6d0BRcL8H3RS2S7ZorufV24O0gfQR6EYDagZheYmMehSDgdFKz8N3eOE=",
            "MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMDY3MxYEMDAwMDAqGBMyMDEyMTAxOTAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDAxMxYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDcmbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwNzA0FgQwMDAyBCwwKgQCAAAEAgAHMCAwHhYERkUwMDAWMBQWCDAwMDAxMDAwFggwMDAwMTczRjAsFgQwMDA0BCQwIgQg/rpaaBm4a9O4cTAf4GKWTFU5ccMuc68cTZ43Y8A3lvADggEBAMrc+nDRSwLbfl7sOJvlkt7w5VoaGPW4cAMpg7weMV0zn49mGnu6V2XukP6fCASI9/IyR85fjGb1ZhUF74IBll1aWaIwHyNY7L7/fSIgNtMlB9PnsHssC/i4Fn1pZz9tNiFih1pI0UxUOhbp0sF2yhZGl/WlDzdpZBg42nAYuYT7Aj4wDqwEzulM50QC1zHbRNgbSm0inQG5D7OOhYktYQU98TlwRpI7PWDXBx0qJvDrAptmzzkImpSjJK/Bqp24guJ5+YbPPsKdJNL0U1pslVtXbDNsbLGzEa8nyUYT0x35GMJErV4lVQM1ioioMRlK/bbNkiRQ8olwqW9VPjh4+VE=",
            "MIICFDCCAQsWBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMTM4NxYEMDAwMDAqGBMyMDE1MDExOTAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDAxMxYzaHR0cHM6Ly9tcy5mbm9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDgmbj0xMHgwEhYEMDAwMQQKMAgWBjEwMDAwODA0FgQwMDAyBCwwKgQCAAAEAgAHMCAwHhYERkUwMDAWMBQWCDAwMDAxMDAwFggwMDAwMTczRjAsFgQwMDA0BCQwIgQg/rpaaBm4a9O4cTAf4GKWTFU5ccMuc68cTZ43Y8A3lvADggEBAG/uAJzn4pw+//F9IScfKdNB2Q1w/nUcCb1tATzMUMuoy++yVcxVu03NoetqPvl+e0/GLB7s4yOYqylHjrB70Lhs3wmmm4+67DSb6FRrdWKdyXqo+I3J1vzM6C73lfMCAll8F5HZN+id2LTYlz3qNwWg600/OxLFUKtwTbr+6Lv1/shkd7VIsd9XYEve0LDv/VrdfPz1ryB4zXUMMP6hJLMF7JmAnY3mGr8GyNVlIkAHXXu+CACUIGhd/0zrdHvNLDpFL2Gq3xl/8bCabBeWLuBddIz2mo3x0fX8KO0itT90XE8oAPind6WcHc/1yiZ+e2YTC93rcxmwZAOCBGnUDus="};

    /**
     * MFC handle that every command goes through. It starts null and this class never assigns it.
     * Until a caller sets it, each command dereferences null inside its try block and reports
     * `UNKNOWN_ERROR`. The public fields `retryCount` and `cancelled` below drive the loop in
     * `selectExternal`.
     */
    public Felica felica = null;
    
    // タイムアウト時のリトライ回数
	public int retryCount = 0;
	
	// 実行キャンセル
	public final AtomicBoolean cancelled = new AtomicBoolean(false);

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // Utility
    // /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 実行結果のエラー内容をMFCの状態に応じて補正する。
     *
     * @param context コンテキスト
     * @param result MFC実行結果
     * @return 補正後のMFC実行結果
     */
    public static TransactionState normalizeResult(Context context, TransactionState result) {
        // A null result is returned unchanged. `NO_STATE` and `SUCCESS` also pass through
        // untouched; only the error states are re-examined.
        if (result != null) {
            ResultState state = result.state;
            if (state != ResultState.NO_STATE && state != ResultState.SUCCESS) {
                FelicaError additionalInfo = result.additionalInfo;
                TransactionState.StateHolder holder = null;
                // For a generic `ERROR`, the MFC is probed again to tell whether the failure comes
                // from the FeliCa environment rather than from the command itself.
                if (state == ResultState.ERROR) {
                    try {
                        // The returned version is discarded. The call only serves to see whether
                        // it throws `FelicaException`, which is handled in the catch below.
                        Felica.getMFCVersion(context);
                        // Only on SDK levels where the status query is available, a FeliCa status
                        // other than `ACTIVE` replaces the error with `MFC_INVALID`. On older
                        // levels, or when the status is `ACTIVE`, `holder` stays null and the
                        // original error is kept.
                        if (EnvironmentUtil.isSdkAtLeast(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) && EnvironmentUtil.getFelicaStatus(context) != EnvironmentUtil.FelicaStatus.ACTIVE) {
                            TransactionState.StateHolder invalid = new TransactionState.StateHolder();
                            TransactionState invalidState = invalid.value;
                            invalidState.state = ResultState.ERROR;
                            invalidState.additionalInfo = FelicaError.MFC_INVALID;
                            holder = invalid;
                        }
                    } catch (FelicaException fe) {
                        // A failing version probe replaces the whole result with the mapped probe
                        // error, whose `position` is `GET_MFC_VERSION`. Because `holder` stays
                        // null here, none of the original command's details are carried over.
                        TransactionState.StateHolder failed = new TransactionState.StateHolder();
                        mapFelicaError(failed, FelicaCommand.GET_MFC_VERSION, fe);
                        result = failed.value;
                    } catch (Exception e) {
                        // その他の例外は元の結果のまま
                    }
                } else if (state == ResultState.ERR_NOT_ISSUED
                        && additionalInfo != FelicaError.NOT_INITIALIZED
                        && additionalInfo != FelicaError.ERR_IS_DELETING
                        && additionalInfo != FelicaError.ERR_IS_ISSUING) {
                    // Collapses any not-issued reason other than the three listed ones to
                    // `NOT_ISSUED`. For example, `NOT_FORMATTED` from `getEdyNo` becomes
                    // `NOT_ISSUED`, while `ERR_IS_DELETING` is returned as it was.
                    holder = new TransactionState.StateHolder();
                    TransactionState notIssued = holder.value;
                    notIssued.state = ResultState.ERR_NOT_ISSUED;
                    notIssued.additionalInfo = FelicaError.NOT_ISSUED;
                }
                // The code relies on a new `StateHolder` carrying a ready `value`, because it
                // writes into `holder.value` without a null check.
                if (holder != null) {
                    // 元の結果の詳細情報を引き継ぐ
                    TransactionState replaced = holder.value;
                    // Copying `position`, `recordIndex`, `amount` and `reference` keeps the
                    // failing command and the raw MFC error ID, type and message visible after the
                    // state is replaced.
                    replaced.recordIndex = result.recordIndex;
                    replaced.amount = result.amount;
                    replaced.reference = result.reference;
                    replaced.position = result.position;
                    result = replaced;
                }
            }
        }
        // Either the original object, a fresh replacement, or the mapped probe failure. Callers
        // must use the return value, not the argument they passed in.
        return result;
    }

    /**
     * バイト列をHex値に変換する。
     *
     * @param bytes バイト列
     * @return Hex値
     */
    public static String toHexString(byte[] bytes) {
        // `bytes` must be non-null, since `bytes.length` is read before the loop. An empty array
        // yields an empty string.
        StringBuilder sb = new StringBuilder(bytes.length * 4);
        for (byte bt : bytes) {
            // Each byte becomes exactly two uppercase hex digits. Formatting a `byte` with `%X`
            // treats it as unsigned, so `{0x01, (byte) 0xAB}` gives `"01AB"` rather than a
            // sign-extended value.
            sb.append(String.format(Locale.getDefault(), "%02X", bt));
        }
        return sb.toString();
    }

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// エラー処理
	// /////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * @param [in/out] result MCF実行結果
	 * @param [in] command MFC処理のコマンド
	 * @param [in] e MFC処理のexception
	 * @return MCF実行結果
	 */
	public static TransactionState.StateHolder mapFelicaError(TransactionState.StateHolder result, FelicaCommand command, FelicaException e) {
		command.getExplain();

		// 共通の設定
        int error_ID = e.getID();
        // The MFC exception supplies a numeric ID and a type, and the mapping below depends on
        // both.
        int error_Type = e.getType();
        String error_Msg = e.getMessage();

		// Mutates the holder's existing value in place, and the same holder is returned. Callers
		// read the outcome from `result.value`.
		TransactionState resultState = result.value;

		// Type 60 overrides every ID and maps straight to `NO_FELICA_EXIST`. It returns early but
		// records the same diagnostic fields as the normal path.
		if (error_Type == 60) {
			resultState.state = ResultState.ERROR;
			resultState.additionalInfo = FelicaError.NO_FELICA_EXIST;
			resultState.position = command;
			resultState.recordIndex = error_ID;
			resultState.amount = error_Type;
			resultState.reference = error_Msg;
			return result;
		}
		
		// Any ID/type pair not matched below falls back to `ERROR` with `UNKNOWN_ERROR`.
		switch (error_ID){
		 case 1:
		 case 2:
			 resultState.state = ResultState.ERROR;
			 resultState.additionalInfo = FelicaError.UNKNOWN_ERROR;
			 break;
		 case 8:
			 // Type 31 under ID 8 is the only case that produces `NOT_INITIALIZED`. That is one of
			 // the reasons `normalizeResult` leaves untouched.
			 if (error_Type == 31) {
				 // カード未発行
				 resultState.state = ResultState.ERR_NOT_ISSUED;
				 resultState.additionalInfo = FelicaError.NOT_INITIALIZED;
			 }
			 else if (error_Type == 55) {
				 resultState.state = ResultState.ERROR;
				 resultState.additionalInfo = FelicaError.ERR_FELICA_LOCKED;
			 } else {
				 resultState.state = ResultState.ERROR;
				 resultState.additionalInfo = FelicaError.UNKNOWN_ERROR;
			 }
			 break;
		 case 4:
		 case 5:
			 // Type 11 under ID 4 or 5 reports `ERR_NOT_ISSUED` with `NOT_FORMATTED`.
			 // `normalizeResult` later turns that into `NOT_ISSUED`.
			 if (11 == error_Type) {
				 resultState.state = ResultState.ERR_NOT_ISSUED;
				 resultState.additionalInfo = FelicaError.NOT_FORMATTED;
			 } else {
				 resultState.state = ResultState.ERROR;
				 resultState.additionalInfo = FelicaError.UNKNOWN_ERROR;
			 }
			 break;
		 case 3:
			 // ID 3 with type 7 is split by message text and command into three outcomes. Only the
			 // `ERR_TIMEOUT` outcome makes `selectExternal` try again.
			 if (7 == error_Type) {
				 // 他アプリ操作中
				 resultState.state = ResultState.ERROR;
				 // This is an exact, case-sensitive string comparison. Any other wording falls
				 // through to the checks below.
				 if ("Reader/Writer Function Stopped.".equals(error_Msg)) {
					 resultState.additionalInfo = FelicaError.ERR_OPERATION_STOPPED;
				 } else {
				 	// A null message only means access by another application when it comes from
				 	// `OPEN`. For every other command, a null message is treated as a timeout.
				 	if (command == FelicaCommand.OPEN && error_Msg == null) {
				 		resultState.additionalInfo = FelicaError.ERR_ACCESS_BY_EXTERNAL;
					} else {
						resultState.additionalInfo = FelicaError.ERR_TIMEOUT;
					}
				 }
			 }
			 else{
				 resultState.state = ResultState.ERROR;
				 resultState.additionalInfo = FelicaError.UNKNOWN_ERROR;
			 }
			 break;
		 default:
			 resultState.state = ResultState.ERROR;
			 resultState.additionalInfo = FelicaError.UNKNOWN_ERROR;
			 break;
		 }

		// The diagnostic fields are reused for raw error data: `recordIndex` holds the MFC error
		// ID, `amount` holds the error type, and `reference` holds the message.
		resultState.position = command;
		resultState.recordIndex = error_ID;
		resultState.amount = error_Type;
		resultState.reference = error_Msg;
		
		return result;
	}
	

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // 内部用メソッド
    // /////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * メソッドオープン
	 */
	@Override
    public TransactionState open() {
        TransactionState result = null;

        FelicaCommand command = FelicaCommand.OPEN;

        // When the shared lock flag is set, the MFC is not touched at all. The result is the same
        // `ERR_ACCESS_BY_EXTERNAL` that `mapFelicaError` gives for an `OPEN` failure with a null
        // message.
        if (ApplicationShareInfo.getInstance().locked) {
            // FeliCa が他のアプリで使用中です。
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.ERR_ACCESS_BY_EXTERNAL;
            result.position = command;
        } else {
            // A `SUCCESS` result is built only after `felica.open()` returns without throwing.
            try {
                this.felica.open();
                result = new TransactionState();
                result.state = ResultState.SUCCESS;
                result.position = command;
            } catch (FelicaException fe) {
                // Library failures are turned into a state by `FelicaErrors.map`, and its holder's
                // `value` becomes the result.
                result = FelicaErrors.map(command, fe).value;
            } catch (Exception e) {
                // Any other exception, including a `NullPointerException` from an unset `felica`,
                // is reported as `UNKNOWN_ERROR` with the exception message in `reference`.
                result = new TransactionState();
                result.state = ResultState.ERROR;
                result.additionalInfo = FelicaError.UNKNOWN_ERROR;
                result.position = command;
                result.reference = e.getMessage();
            }
        }

        return result;
    }

	/**
	 * カード選択
	 */
	public TransactionState selectExternal() {
        TransactionState result = null;

	    // Runs at most `retryCount` attempts. With the default of 0 the body never runs and null
	    // is returned, so callers must set `retryCount` to at least 1.
	    for (int retry = 0; retry < retryCount; retry++) {
			// Cancellation is checked before each attempt, never during one. Setting `cancelled`
			// stops further attempts but does not interrupt a `select` that is already running.
			if (cancelled.get()) {
				// キャンセルされた場合
				result = new TransactionState();
				result.state = ResultState.ERROR;
				result.additionalInfo = FelicaError.ERR_CANCELLED;
				result.position = FelicaCommand.SELECT_EXTERNAL;
				break;
			}
			result = selectExternal_Main();
			// Retries only on `ERR_TIMEOUT`. For example, with `retryCount` = 3, two timeouts
			// followed by success make three calls, while any other error stops after the first
			// call.
			if (result.state == ResultState.SUCCESS || result.additionalInfo != FelicaError.ERR_TIMEOUT) {
				break;
			}
		}

        return result;
    }

	private TransactionState selectExternal_Main() {
		TransactionState result = null;
		FelicaCommand command = FelicaCommand.SELECT_EXTERNAL;
		// Selects the card with system code `0xFE00`, as the comment below says. The first
		// argument is passed to the library as is.
		try {
			// システムコードを設定し、カードを選択
			felica.select(1, 0xFE00);
			result = new TransactionState();
			result.state = ResultState.SUCCESS;
			result.position = command;
		} catch (IllegalArgumentException e) {
			// 引数が不正な場合の処理
			result = new TransactionState();
			// An invalid argument is reported the same way as any other unexpected exception, with
			// the message in `reference`.
			result.state = ResultState.ERROR;
			result.additionalInfo = FelicaError.UNKNOWN_ERROR;
			result.position = command;
			result.reference = e.getMessage();
		}catch (FelicaException fe) {
			result = FelicaErrors.map(command, fe).value;
		} catch (Exception e) {
			result = new TransactionState();
			result.state = ResultState.ERROR;
			result.additionalInfo = FelicaError.UNKNOWN_ERROR;
			result.position = command;
			result.reference = e.getMessage();
		}
		return result;
	}


    /**
     * カードのIDm(ID NUM)を取得します。
     */
    public TransactionState getIdm(CardDetails... cardDetails) {
        TransactionState result = null;

        // Only the first vararg is used, and the same object is filled and returned in `location`.
        // This line runs outside the try, so passing an explicit null array throws to the caller
        // instead of producing a result.
        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_IDM;

        try {
            // Stores the IDm twice: once as raw bytes in `idm`, and once as a hex string in
            // `issuerId`. `getIssuerVendorId` also writes `issuerId`, so whichever of the two runs
            // later wins.
            byte[] idm = this.felica.getIDm();
            card.issuerId = toHexString(idm);
            card.idm = idm;

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            // Every getter below handles failures the same way. A `FelicaException` goes through
            // `FelicaErrors.map`. Anything else, such as a `ClassCastException` from an unexpected
            // `Data` subtype or an out-of-range index on a short block, becomes `UNKNOWN_ERROR`.
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaの種別を取得します。
     */
    public TransactionState getCardType(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_CARD_TYPE;

        try {
            // Block 0 of this service is read separately by six methods, each decoding a different
            // field. Every getter performs its own card read.
            Block block = new Block(4363, 0);
            BlockList blockList = new BlockList();
            blockList.add(block);
            Data[] dataList = this.felica.read(blockList);
            RandomData fedy = (RandomData) dataList[0];

            byte[] bytes = fedy.getBytes();
            // Keeps only the low nibble of byte 15. If byte 15 is `0xA3`, `cardType` is 3, and
            // `getCurrencyType` takes the 0xA from the same byte.
            card.cardType = (byte) (bytes[15] & 0x0000000f);

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaの金額上限額を取得します。
     */
    public TransactionState getChargeLimit(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_CHARGE_LIMIT;

        try {
            // Block 1 of the same service holds the limits and the reserved bytes read by
            // `getPayLimitOfOnce`, `getReserved` and `getRetentionLimit`.
            Block block = new Block(4363, 1);
            BlockList blockList = new BlockList();
            blockList.add(block);
            Data[] dataList = this.felica.read(blockList);
            RandomData fedy = (RandomData) dataList[0];

            byte[] bytes = fedy.getBytes();
            // Accumulating in a `long` keeps values of `0x80000000` and above positive.
            long chargeLimit = 0;
            for (int i = 0; i < 4; i++) {
                // Reads bytes 0–3 as a big-endian unsigned number. For example, `{0x00, 0x00,
                // 0xC3, 0x50}` gives 50000. Masking with `0xff` stops negative bytes from
                // sign-extending.
                chargeLimit = (chargeLimit << 8) + ((int) bytes[i] & 0x000000ff);
            }
            card.chargeLimit = chargeLimit;

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaの通貨の種別を取得します。
     */
    public TransactionState getCurrencyType(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_CURRENCY_TYPE;

        try {
            Block block = new Block(4363, 0);
            BlockList blockList = new BlockList();
            blockList.add(block);
            Data[] dataList = this.felica.read(blockList);
            RandomData fedy = (RandomData) dataList[0];

            byte[] bytes = fedy.getBytes();
            // Masking before `>>>` keeps only the high nibble of byte 15. `0xA3` gives 0x0A, and
            // without the mask a negative byte would shift in sign bits.
            card.containerType = (byte) ((bytes[15] & 0x000000ff) >>> 4);

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaエディ残高を取得します。
     */
    public TransactionState getEdyBalance(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_EDY_BALANCE;

        try {
            // Reads the purse block. The read must return a `PurseData`, otherwise the cast fails
            // and the call reports `UNKNOWN_ERROR`.
            Block block = new Block(4887, 0);
            BlockList blockList = new BlockList();
            blockList.add(block);
            Data[] dataList = this.felica.read(blockList);
            PurseData fedy = (PurseData) dataList[0];

            // The balance is stored in `card.recordIndex`, narrowed to `int`. Callers read the
            // balance from that field.
            card.recordIndex = (int) fedy.getPurseData();

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaエディ・カードの有効期限月を取得します。
     */
    public TransactionState getEdyExpireMonth(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_EDY_EXPIRE_MONTH;

        try {
            Block block = new Block(4363, 0);
            BlockList blockList = new BlockList();
            blockList.add(block);
            Data[] dataList = this.felica.read(blockList);
            RandomData fedy = (RandomData) dataList[0];

            // Byte 14 of block 0 is stored raw, with no range check.
            card.expireMonth = fedy.getBytes()[14];

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaエディ取引履歴を取得します。
     */
    public TransactionState getEdyHistory(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_EDY_HISTORY;

        try {
	        BlockList blockList = new BlockList();
            // All six cyclic records are requested in a single read.
            for (int i = 0; i < 6; i++) {
                Block block = new Block(5903, i);
		        blockList.add(block);
            }

            // `dataList[i]` is assumed to line up with block `i` of the request when the records
            // are cast below.
            Data[] dataList = this.felica.read(blockList);

		    ArrayList<Transaction> historyList = new ArrayList<>();

            for (int i = 0; i < 6; i++) {
			    CyclicData fHistory = (CyclicData) dataList[i];
			    byte[] bytes = fHistory.getBytes();

                // The scan stops at the first record whose byte 1 is nonzero, so the list has
                // between 0 and 6 entries. Records after that stop point are not read, even if
                // they would pass the check.
                if (bytes[1] != 0) {
	                //終了
	                break;
                } else {
	                // `BinaryCodec` turns the 16 raw bytes into a `Transaction`, which is added in
	                // card order.
	                Transaction transaction = BinaryCodec.parseRecord(bytes);
	                historyList.add(transaction);
		        }
	        }

	        card.historyList = historyList;

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaエディ・カードの発行日を取得します。
     */
    public TransactionState getEdyIssueDate(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_EDY_ISSUE_DATE;

        try {
            Block block = new Block(4363, 0);
            BlockList blockList = new BlockList();
            blockList.add(block);
            Data[] dataList = this.felica.read(blockList);
            RandomData fedy = (RandomData) dataList[0];

            byte[] bytes = fedy.getBytes();
            // Decoding is left entirely to `BinaryCodec`. This method only chooses block 0.
            card.issueDate = BinaryCodec.readUnsignedAt10(bytes);

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaの製造ID(IDi(ICコード))を取得します。
     */
    public TransactionState getIcCode(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_IC_CODE;

        try {
            byte[] icCode = this.felica.getICCode();
	        // リトルエンディアン化
	        byte[] leByte = new byte[icCode.length];
	        // Copies the IC code in reverse order. `{0x01, 0x02, 0x03}` becomes `{0x03, 0x02,
	        // 0x01}`, and an empty code gives an empty array.
	        for (int i = 0; i < icCode.length; i++) {
		        leByte[leByte.length - i - 1] = icCode[i];
	        }
            card.icCode = leByte;

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaエディ・発行者IDを取得します。
     */
    public TransactionState getIssuerVendorId(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_ISSUER_VENDOR_ID;

        try {
            Block block = new Block(4363, 0);
            BlockList blockList = new BlockList();
            blockList.add(block);
            Data[] dataList = this.felica.read(blockList);
            RandomData fedy = (RandomData) dataList[0];

            byte[] bytes = fedy.getBytes();
            // The decoded integer becomes a decimal string in `issuerId`, overwriting any hex IDm
            // that `getIdm` placed there on the same card.
            card.issuerId = String.valueOf(BinaryCodec.decodeBcdInt(bytes));

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaのキーバージョンを取得します。
     */
    public TransactionState getKeyVersion(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_KEY_VERSION;

        try {
            // Asks the MFC for the key version of service `0x1208` rather than reading a data
            // block.
            int keyVersion = this.felica.getKeyVersion(0x1208);
            // `getEdyNo` classifies this field, so calling `getKeyVersion` first on the same
            // `CardDetails` is what lets it detect deleting or issuing cards.
            card.keyVersion = keyVersion;

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaエディの利用限度額を取得します。
     */
    public TransactionState getPayLimitOfOnce(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_PAY_LIMIT_OF_ONCE;

        try {
            Block block = new Block(4363, 1);
            BlockList blockList = new BlockList();
            blockList.add(block);
            Data[] dataList = this.felica.read(blockList);
            RandomData fedy = (RandomData) dataList[0];

            byte[] bytes = fedy.getBytes();
            // `BinaryCodec` decodes this value from block 1, the block `getChargeLimit` also reads
            // from offset 0.
            card.payLimit = BinaryCodec.readUnsignedAt8(bytes);

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaの予約領域を取得します。
     */
    public TransactionState getReserved(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_RESERVED;

        try {
            Block block = new Block(4363, 1);
            BlockList blockList = new BlockList();
            blockList.add(block);
            Data[] dataList = this.felica.read(blockList);
            RandomData fedy = (RandomData) dataList[0];

            byte[] bytes = fedy.getBytes();
            // Copies bytes 12–15 of block 1 into a new 4-byte array.
            card.reservedData = new byte[] {bytes[12], bytes[13], bytes[14], bytes[15]};

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaエディの保持限度額を取得します。
     */
    public TransactionState getRetentionLimit(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_RETENTION_LIMIT;

        try {
            Block block = new Block(4363, 1);
            BlockList blockList = new BlockList();
            blockList.add(block);
            Data[] dataList = this.felica.read(blockList);
            RandomData fedy = (RandomData) dataList[0];

            // `BinaryCodec` decodes this value from block 1, the same block used by the charge and
            // payment limits.
            card.retentionLimit = BinaryCodec.readUnsignedAt4(fedy.getBytes());

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaエディの実行IDを取得します。
     */
    public TransactionState getExecutionId(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_EXECUTION_ID;

        try {
            Block block = new Block(4887, 0);
            BlockList blockList = new BlockList();
            blockList.add(block);
            Data[] dataList = this.felica.read(blockList);
            PurseData fedy = (PurseData) dataList[0];

            int execID = fedy.getExecID();
            // `ByteBuffer` writes the `int` big-endian, so `execIDByte[3]` is the least
            // significant byte.
            byte[] execIDByte = ByteBuffer.allocate(4).putInt(execID).array();
            int execIDinInt = 0;
            // Keeps only the low 16 bits and swaps their bytes. With execID `0x00001234`, i=3
            // gives `0x34`, then i=2 gives `0x3412` = 13330. The upper 16 bits are dropped.
            for (int i = 3; i >= 2; i--) {
                execIDinInt = (execIDinInt << 8) + ((int) execIDByte[i] & 0x000000ff);
            }
            card.executionId = execIDinInt;

            result = new TransactionState();
            result.state = ResultState.SUCCESS;
            result.position = command;
            result.location = card;
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

    /**
     * FeliCaエディ番号を取得します。
     */
    public TransactionState getEdyNo(CardDetails... cardDetails) {
        TransactionState result = null;

        CardDetails card = cardDetails.length > 0 ? cardDetails[0] : new CardDetails();

        FelicaCommand command = FelicaCommand.GET_EDY_NO;

        try {
        	// The key-version state is checked before any read. Deleting or issuing cards return
        	// `ERR_NOT_ISSUED` with reasons that `normalizeResult` keeps unchanged.
        	if (KeyVersionType.getKeyVersionType(card.keyVersion) == KeyVersionType.INCOMPLETE_REMOVE) {
		        // 削除未完了の場合
		        result = new TransactionState();
		        result.state = ResultState.ERR_NOT_ISSUED;
		        result.position = command;
		        result.additionalInfo = FelicaError.ERR_IS_DELETING;
	        } else if (KeyVersionType.getKeyVersionType(card.keyVersion) == KeyVersionType.INCOMPLETE_ISSUE) {
        		// 発行未完了の場合
		        result = new TransactionState();
		        result.state = ResultState.ERR_NOT_ISSUED;
		        result.position = command;
		        result.additionalInfo = FelicaError.ERR_IS_ISSUING;
	        } else {
		        // Only a card that is in neither incomplete state has block 0 read and its number
		        // formatted through `BinaryCodec`.
		        Block block = new Block(4363, 0);
		        BlockList blockList = new BlockList();
		        blockList.add(block);
		        Data[] dataList = this.felica.read(blockList);
		        RandomData fedy = (RandomData) dataList[0];
		        String edyNo = BinaryCodec.toHexId(fedy.getBytes());
		        // A number that fails `FelicaHelper`'s check is never stored in `card.edyNo`.
		        if (FelicaHelper.isValidEdyNo(edyNo)) {
			        card.edyNo = edyNo;
			        // 成功
			        result = new TransactionState();
			        result.state = ResultState.SUCCESS;
			        result.position = command;
			        result.location = card;
		        } else {
			        // カード未発行と同じエラーを返す
			        result = new TransactionState();
			        // An invalid number is reported like an unformatted card. After
			        // `normalizeResult`, it reads as `NOT_ISSUED` with `position` `GET_EDY_NO`.
			        result.state = ResultState.ERR_NOT_ISSUED;
			        result.position = command;
			        result.additionalInfo = FelicaError.NOT_FORMATTED;
		        }
	        }
        } catch (FelicaException fe) {
            result = FelicaErrors.map(command, fe).value;
        } catch (Exception e) {
            result = new TransactionState();
            result.state = ResultState.ERROR;
            result.additionalInfo = FelicaError.UNKNOWN_ERROR;
            result.position = command;
            result.reference = e.getMessage();
        }

        return result;
    }

	/**
	 * MFCに渡すEventListener
	 */
	public static final class ReaderEventListener implements FelicaEventListener {

		/**
		 * Every message this listener sends carries `ACTIVATE` as its `position`, whichever
		 * callback produced it.
		 */
		public static final FelicaCommand operation = FelicaCommand.ACTIVATE;

        /**
         * Must be set before the MFC calls back. Both callbacks cast it to `android.os.Handler`,
         * so it has to hold a `Handler` instance; a null value fails when the message is sent.
         */
        public ReaderCallback handler;

        @Override
		public void finished() {
			// 正常時の処理
			TransactionState state = new TransactionState();
			state.state = ResultState.SUCCESS;
			state.position = operation;
			// The result travels as `msg.obj` of a pooled `Message`. The receiving `Handler` must
			// cast `obj` back to `TransactionState`.
			Handler resultHandler = (Handler) handler;
			Message msg = Message.obtain();
			msg.obj = state;
			resultHandler.sendMessage(msg);
		}
	
		@Override
		public void errorOccurred(int errorID, String errorMsg, AppInfo picc) {
			
			ResultState errorState;
			FelicaError errorStatusID;
		
			// Only IDs 3 and 7 get specific reasons. Every ID yields `ResultState.ERROR`, and the
			// raw ID and message are kept in `recordIndex` and `reference`.
			switch(errorID){
				case 3:
					errorState = ResultState.ERROR;
					errorStatusID = FelicaError.FELICA_PERMIT_CHECK_ERROR;
					break;
				case 7:
					errorState = ResultState.ERROR;
					errorStatusID = FelicaError.EXTERNAL_BOOKING;
					break;
				default:
					errorState = ResultState.ERROR;
					errorStatusID = FelicaError.UNKNOWN_ERROR;
					break;
			}

			// エラー発生時の処理
			TransactionState state = new TransactionState();
			state.state = errorState;
			state.additionalInfo = errorStatusID;
			state.recordIndex = errorID;
			state.reference = errorMsg;
			state.position = operation;
			Handler resultHandler = (Handler) handler;
			Message msg = Message.obtain();
			msg.obj = state;
			resultHandler.sendMessage(msg);
		}
	}
}
