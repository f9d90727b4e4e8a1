/*
 * JUnit 3 test case for MobiManager. setUp and tearDown only delegate to TestCase, and none of the
 * test method bodies contains a statement.
 */
package zalritia.dm.mobireports;

import junit.framework.TestCase;

public class MobiManagerTest extends TestCase {

	public MobiManagerTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testGetServiceList() throws Exception {
	}

	public void testRequestService() throws Exception {
	}

	public void testDisconnect() throws Exception {
	}

	public void testAddListener() throws Exception {
	}

	public void testRemoveListener() throws Exception {
	}

	public void testShowReport() throws Exception {
	}

	public void testShowSplashScreen() throws Exception {
	}

	public void testShowNextPage() throws Exception {
	}

	public void testShowPreviousPage() throws Exception {
	}

	public void testGetMobiList() throws Exception {
	}

	public void testEventOccurred() throws Exception {
	}

	public void testIsMobiConnected() throws Exception {
	}

	public void testIsMobiConnectedService() throws Exception {
	}

	public void testSendToMobi() throws Exception {
	}
	
	/**
	 * JUnit 3 runs every public method whose name starts with test, so this and the methods above
	 * are run and pass because they assert nothing.
	 */
	public void testGenerateAndSendCurrentPage() throws Exception {		
	}
}
