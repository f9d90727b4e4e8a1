/*
 * Tests SessionConfiguration's copy constructor, equals and hashCode. Each test fills config1
 * through its setters and builds config2 as a copy. The hashCode test also changes a config after
 * it is already a HashMap key and checks the resulting map sizes.
 */
package zalritia.dm.deviceapi.xml;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class SessionConfigurationTest extends TestCase
{

   public void testConstructor()
   {
      ISessionConfiguration config1 = new SessionConfiguration();
      // "broadcast" has nine valid characters, so setBroadcastName stores it unchanged and the
      // copy can be compared with equals.
      config1.setBroadcastName("broadcast");
      config1.setClassId("012345");
      config1.setClosedSession(true);
      config1.setPingRequest( false );
      config1.setSelfPacedMode(true);
      config1.setEnableResponderJoinsAbsentFromRoster( false );
      
      ISessionConfiguration config2 = new SessionConfiguration(config1);
      
      assertEquals(config2.getBroadcastName(), config1.getBroadcastName());
      assertEquals(config2.getClassId(), config1.getClassId());
      assertEquals(config2.getClosedSession(), config1.getClosedSession());
      assertEquals(config2.getSelfPacedMode(), config1.getSelfPacedMode());
      assertEquals(config2.isPingRequest(), config1.isPingRequest());
      assertEquals(config2.isEnableResponderJoinsAbsentFromRoster(), config1.isEnableResponderJoinsAbsentFromRoster());
   }

   public void testEquality()
   {
      ISessionConfiguration config1 = new SessionConfiguration();
      config1.setBroadcastName("broadcast");
      config1.setClassId("012345");
      config1.setClosedSession(true);
      config1.setPingRequest( false );
      config1.setSelfPacedMode(true);
      config1.setEnableResponderJoinsAbsentFromRoster( false );
      
      SessionConfiguration config2 = new SessionConfiguration(config1);
      
      assertTrue(config2.equals(config1));
      // Changing one compared field after copying makes the two configs unequal, which shows the
      // copy holds its own values.
      config1.setSelfPacedMode(false);
      assertFalse(config2.equals(config1));
   }

   
   public void testHashCode()
   {
      Map<ISessionConfiguration, ISessionConfiguration> configurationMap = new HashMap<ISessionConfiguration, ISessionConfiguration>();
      
      ISessionConfiguration config1 = new SessionConfiguration();
      config1.setBroadcastName("broadcast");
      config1.setClassId("012345");
      config1.setClosedSession(true);
      config1.setPingRequest( false );
      config1.setSelfPacedMode(true);
      config1.setEnableResponderJoinsAbsentFromRoster( false );
      
      configurationMap.put(config1, config1);
      
      ISessionConfiguration config2 = new SessionConfiguration(config1);
      // config2 equals config1 and has the same hash, so this put replaces the value under the
      // existing key config1. The size stays 1, and a lookup by either object returns config2.
      configurationMap.put(config2, config2);
      
      assertTrue(configurationMap.get(config1) == config2);
      assertEquals(1, configurationMap.size());
      
      configurationMap.put(config1, config1);
      assertTrue(configurationMap.get(config2) == config1);
      assertEquals(1, configurationMap.size());
      
      // config1 is mutated while it is still stored as a key, so its hash changes but the entry
      // stays in the bucket for the old hash.
      config1.setSelfPacedMode(false);
      // config2 still has the old hash and finds the stored key config1, but the two are no longer
      // equal, so a second entry is added and the size becomes 2.
      configurationMap.put(config2, config2);
      assertEquals(2, configurationMap.size());
      
      // config1 now hashes to its new value and no stored entry has that hash, so this adds a
      // third entry even though config1 is already a key. The assertion expects 3.
      configurationMap.put(config1, config1);
      assertEquals(3, configurationMap.size());
      
      config2 = configurationMap.get(config2);
      assertFalse(configurationMap.get(config1).equals(config2));
   }

}
