/*
 * Static predicates that each compare an integer vendor ID with one fixed hexadecimal constant,
 * returning true only on an exact match; the class is package-private.
 */
package zalritia.dm.deviceapi.xml;

class VendorIds {
  public static boolean isGtcoCalcomp(final int vendorId) {
    return vendorId == 0x78c;
  }

  public static boolean isSTMicroelectronics(final int vendorId) {
    return vendorId == 0x483;
  }

  public static boolean isAiptek(final int vendorId) {
    return vendorId == 0x8ca;
  }

  public static boolean isUclogic(final int vendorId) {
    return vendorId == 0x5543;
  }

  public static boolean isWallTop(final int vendorId) {
    return vendorId == 0x172f;
  }
}
