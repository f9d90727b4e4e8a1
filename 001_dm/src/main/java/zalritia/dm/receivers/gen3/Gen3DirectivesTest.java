/*
 * Checks Gen3Directives both ways: a configuration is encoded into a frame whose fields and check
 * are verified, and join and vote payloads are wrapped by frame and parsed back. The vote half
 * reuses the parsed join, since responses find their clicker through a map keyed by pad ID.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.deviceapi.xml.IJoin;
import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.Response;
import zalritia.dm.receivers.SrsConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class Gen3DirectivesTest extends TestCase {

	public void testConfigFrameCarriesTypeSettingsAndCrc() {
		SrsConfiguration base = new SrsConfiguration();
		base.setBaseChannel(41);
		// A null question means zero choices; the 300 polled keypads is what frame bytes 7 and 8
		// carry.
		Gen3SrsConfiguration config = new Gen3SrsConfiguration(base, (short) 0, (short) 300, null);
		config.setAcceptingVotes(true);
		byte[] frame = Gen3Directives.getConfigDirectiveBytes(config, true);
		assertEquals(65, frame.length);
		assertEquals(Gen3Directives.CONFIG, frame[1]);
		assertEquals(41, frame[2]);
		assertEquals(0x83, frame[4] & 0xFF); // power on, accepting votes, voting started
		// Little-endian: 300 is 0x012C, so frame[7] holds 0x2C and frame[8] holds 0x01.
		assertEquals(300, (frame[7] & 0xFF) | (frame[8] & 0xFF) << 8);
		assertTrue(Gen3Directives.isValid(frame));
		// One flipped bit in byte 10 must make isValid fail.
		frame[10] ^= 1;
		assertFalse(Gen3Directives.isValid(frame));
	}

	public void testJoinThenVoteFramesParse() {
		byte[] joinPayload = { 1, 0x00, 0x3D, 0x40, 0x00, 7, 0, 1, 3, 0, 2 };
		List<IKeypadData> joins = Gen3Directives.getJoins(Gen3Directives.frame(Gen3Directives.JOIN_DATA, joinPayload));
		assertEquals(1, joins.size());
		Join join = (Join) joins.get(0);
		// The four bytes after the leading one, 0x00 0x3D 0x40 0x00, come back in order as
		// upper-case hex.
		assertEquals("003D4000", join.getClickerId());
		assertEquals(7, join.getPadID());
		assertEquals(JoinType.CONFIRMATION, join.getType());

		Map<Integer, IJoin> joined = new HashMap<Integer, IJoin>();
		joined.put(7, join);
		// The payload names pad 7 but carries no serial bytes; the response's serial comes from
		// the joined map.
		byte[] votePayload = { 7, 0, 2, 5, 0, 0, 2, 'A', 'C' };
		Response vote = (Response) Gen3Directives.getResponses(Gen3Directives.frame(Gen3Directives.VOTE, votePayload), joined).get(0);
		assertEquals("003D4000", vote.getClickerId());
		assertEquals("AC", vote.getVote());
		assertEquals(2, vote.getQuestionNumber());
		assertEquals(5, vote.getVoteNum());
	}
}
