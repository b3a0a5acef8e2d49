package jp.belvevio.edyapp.android.common.felica;

/** The card as the chip read gave it: its Edy number and IDm (null when the read failed before them). */
public class EdyCardInformationBean {

    public final String edyNo;
    public final String idm;

    public EdyCardInformationBean(String edyNo, String idm) {
        this.edyNo = edyNo;
        this.idm = idm;
    }
}
