package jp.belvevio.edyapp.android.common.felica.nfc.fss;

/**
 * The chip access that the native tcapCommunicate receives and drives.
 */
public interface IFssFelicaAccessProvider {
    // The chip operations the TCAP exchange drives (FelicaChipAccess); the int results are
    // FssTcapResult ids.
    void felicaChipAbort();

    int felicaChipClose();

    int felicaChipDelete();

    byte[] felicaChipExecute(byte[] data);

    int felicaChipInitialize();

    int felicaChipOpen();

    void felicaChipSetRetryCount(int retries);

    void felicaChipSetTimeout(int timeout);
}
