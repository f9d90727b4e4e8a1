/*
 * Checks each tested VendorIds predicate with its own ID, which must return true, and with another
 * vendor's ID, which must return false. The fields repeat the constants VendorIds compares
 * against, so a change there must be mirrored here.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class VendorIdsTest extends TestCase {

  int eI = 0x78c;
  int AIPTEK = 0x8ca;
  int UC_Logic = 0x5543;
  int WallTop = 0x172f;

  public void testIsGtcoCalcomp() throws Exception {
    assertTrue(VendorIds.isGtcoCalcomp(eI));
    assertFalse(VendorIds.isGtcoCalcomp(WallTop));
  }

  public void testIsAiptek() throws Exception {
    assertTrue(VendorIds.isAiptek(AIPTEK));
    assertFalse(VendorIds.isAiptek(eI));
  }

  public void testIsUclogic() throws Exception {
    assertTrue(VendorIds.isUclogic(UC_Logic));
    assertFalse(VendorIds.isUclogic(eI));
  }

  public void testIsWallTop() throws Exception {
    assertTrue(VendorIds.isWallTop(WallTop));
    assertFalse(VendorIds.isWallTop(eI));
  }

}
