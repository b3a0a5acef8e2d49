package jp.belvevio.edyapp.android.common.felica.nfc.fss;

/**
 * Marker interface with no methods. It is the parameter type that the native tcapCommunicate
 * receives.
 */
public interface IFssFelicaAccessProvider {
}
