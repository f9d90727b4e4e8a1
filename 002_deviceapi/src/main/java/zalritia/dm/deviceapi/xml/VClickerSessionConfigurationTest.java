/*
 * JUnit 3 tests that build one fully populated configuration and copy it with the copy
 * constructor. They check that the copy reports the same values and compares equal. They also
 * check that it acts as the same HashMap key until the user name, a field that equals uses, is
 * changed.
 */
package zalritia.dm.deviceapi.xml;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class VClickerSessionConfigurationTest extends TestCase {
  public void testConstructor() {
    VClickerSessionConfiguration config = new VClickerSessionConfiguration();

    config.setAllowRemoteSession(true);
    config.setAssessmentDeliveryMode(DeliveryMode.SMA);
    config.setCourseName("ofcourse");
    config.setEndTime(100);
    config.setPassword("test-password");
    config.setSelfPacedMode(true);
    config.setServerURL("http://testhost.example/app");
    config.setShowAnswerDistributions(true);
    config.setShowCorrectAnswers(false);
    config.setTeacherName("Mr. Big");
    config.setUniqueSessionName("unique");
    config.setUserName("jdoe");

    // The source holds no tests, so the copy constructor's loop adds nothing and only the scalar
    // fields are exercised.
    VClickerSessionConfiguration config2 = new VClickerSessionConfiguration(config);

    assertEquals(config2.allowRemoteSession(), config.allowRemoteSession());
    assertEquals(config2.getAssessmentDeliveryMode(), config.getAssessmentDeliveryMode());
    assertEquals(config2.getCourseName(), config.getCourseName());
    // Calendar equality compares the instant and the calendar settings; both sides are new
    // GregorianCalendars in the default zone set to 100 ms, so they match.
    assertEquals(config2.getEndTime(), config.getEndTime());
    assertEquals(config2.getPassword(), config.getPassword());
    assertEquals(config2.getSelfPacedMode(), config.getSelfPacedMode());
    assertEquals(config2.getServerURL(), config.getServerURL());
    assertEquals(config2.showAnswerDistributions(), config.showAnswerDistributions());
    assertEquals(config2.showCorrectAnswers(), config.showCorrectAnswers());
    assertEquals(config2.getTeacherName(), config.getTeacherName());
    assertEquals(config2.getUniqueSessionName(), config.getUniqueSessionName());
    assertEquals(config2.getUsername(), config.getUsername());
  }

  public void testEquality() {
    VClickerSessionConfiguration config = new VClickerSessionConfiguration();

    config.setAllowRemoteSession(true);
    config.setAssessmentDeliveryMode(DeliveryMode.SMA);
    config.setCourseName("ofcourse");
    config.setEndTime(100);
    config.setPassword("test-password");
    config.setSelfPacedMode(true);
    config.setServerURL("http://testhost.example/app");
    config.setShowAnswerDistributions(true);
    config.setShowCorrectAnswers(false);
    config.setTeacherName("Mr. Big");
    config.setUniqueSessionName("unique");
    config.setUserName("jdoe");

    VClickerSessionConfiguration config2 = new VClickerSessionConfiguration(config);

    // test all interface methods come back ok
    assertEquals(config2.allowRemoteSession(), config.allowRemoteSession());
    assertEquals(config2.getAssessmentDeliveryMode(), config.getAssessmentDeliveryMode());
    assertEquals(config2.getCourseName(), config.getCourseName());
    assertEquals(config2.getEndTime(), config.getEndTime());
    assertEquals(config2.getPassword(), config.getPassword());
    assertEquals(config2.getSelfPacedMode(), config.getSelfPacedMode());
    assertEquals(config2.getServerURL(), config.getServerURL());
    assertEquals(config2.showAnswerDistributions(), config.showAnswerDistributions());
    assertEquals(config2.showCorrectAnswers(), config.showCorrectAnswers());
    assertEquals(config2.getTeacherName(), config.getTeacherName());
    assertEquals(config2.getUniqueSessionName(), config.getUniqueSessionName());
    assertEquals(config2.getUsername(), config.getUsername());

    // these should be equal
    assertTrue(config2.equals(config));

    // but not anymore
    config.setUserName("jdoe1");

    // The user name takes part in equals, so changing only that field is enough to break equality.
    assertFalse(config2.equals(config));
  }

  public void testHashCode() {
    Map<VClickerSessionConfiguration, VClickerSessionConfiguration> hashmap =
        new HashMap<VClickerSessionConfiguration, VClickerSessionConfiguration>();

    VClickerSessionConfiguration config = new VClickerSessionConfiguration();

    config.setAllowRemoteSession(true);
    config.setAssessmentDeliveryMode(DeliveryMode.SMA);
    config.setCourseName("ofcourse");
    config.setEndTime(100);
    config.setPassword("test-password");
    config.setSelfPacedMode(true);
    config.setServerURL("http://testhost.example/app");
    config.setShowAnswerDistributions(true);
    config.setShowCorrectAnswers(false);
    config.setTeacherName("Mr. Big");
    config.setUniqueSessionName("unique");
    config.setUserName("jdoe");

    hashmap.put(config, config);

    VClickerSessionConfiguration config2 = new VClickerSessionConfiguration(config);

    // config2 equals config and has the same hash, so HashMap keeps the original key object and
    // replaces only the value. As a result, get(config) returns config2 and the size stays 1.
    hashmap.put(config2, config2);

    assertTrue(hashmap.get(config) == config2);

    assertEquals(1, hashmap.size());

    hashmap.put(config, config);

    assertTrue(hashmap.get(config2) == config);

    assertEquals(1, hashmap.size());

    // Mutates a key already stored in the map; its entry stays filed under the old hash, which
    // config2 still produces.
    config.setUserName("jdoe1");

    // config2 reaches the old entry by hash, but that entry's key, config with user name jdoe1, no
    // longer equals config2, so a second entry is added.
    hashmap.put(config2, config2);

    assertEquals(2, hashmap.size());

    // The changed user name changes config's hash, so the lookup misses both existing entries and
    // a third is added.
    hashmap.put(config, config);

    assertEquals(3, hashmap.size());

    // Finds the entry added by put(config2), so config2 keeps its user name jdoe while the value
    // for config has jdoe1.
    config2 = hashmap.get(config2);

    assertFalse(hashmap.get(config).equals(config2));
  }
}
