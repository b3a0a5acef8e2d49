/*
 * Maps a numeric standardCode to the name of an IEEE 802.11 standard.
 */
package app.analytics;

public final class WifiStandard {
  public Integer version;
  public String label;
  public Integer standardCode;

  public final String getStandardName() {
    Integer i = standardCode;
    if (i != null && i.intValue() == 1) {
      return "802.11a/b/g";
    }
    if ((standardCode != null && standardCode.intValue() == 4)) {
      return "802.11n";
    }
    if ((standardCode != null && standardCode.intValue() == 5)) {
      return "802.11ac";
    }
    if ((standardCode != null && standardCode.intValue() == 6)) {
      return "802.11ax";
    }
    if ((standardCode != null && standardCode.intValue()  == 7)) {
      return "802.11ad";
    }

    // Any other non-null code, such as 2 or 3, falls through to "Unknown"; only a null code yields
    // null.
    if ((standardCode != null)) {
      return "Unknown";
    }

    return null;
  }
}
