/*
 * Builds fixed 64-element frames for commands that go to a hub and, through it, to a remote
 * device, in both char[] and byte[] forms. Device frames start with 0x03 and a subtype at index 1:
 * 0x0c for single-command frames, 0x0D for display text, 0x13 for workspace-button bitmaps and
 * 0x12 for graphics updates. Indices 2 to 5 hold a 4-byte device id in reverse order, or zeros in
 * the variants that take no id. The payload starts at index 6. Most public builders just pass a
 * fixed command code to buildDeviceCommandMessage or buildDeviceCommandByteMessage, and a few then
 * set index 7 as an argument.
 */
package zalritia.dm.connections;

import java.io.UnsupportedEncodingException;

public class RFCommHIDMessageFactory {
	
	public static char[] buildDeviceCommandMessage(byte[] id, char command) {
		// The id is copied into a 4-byte buffer, so a shorter id is zero-padded at its end and a
		// longer one is cut to its first four bytes; for example id {1,2} becomes {1,2,0,0}.
		byte[] trancatedId = new byte[4];
		System.arraycopy(id, 0, trancatedId, 0, (id.length < trancatedId.length) ? id.length : trancatedId.length);
		// Java zero-fills new arrays, so every entry after the last one written is zero padding.
		char[] message = new char[64];
		message[0] = 0x03;
		message[1] = 0x0c;
		// The id is written in reverse order, so {1,2,0,0} occupies indices 2 to 5 as 0,0,2,1.
		message[2] = (char) trancatedId[3];
		message[3] = (char) trancatedId[2];
		message[4] = (char) trancatedId[1];
		message[5] = (char) trancatedId[0];
		message[6] = command;
		return message;
	}

	public static char[] buildHubCommandMessage(char command) {
		char[] message = new char[64];
		// Hub frames carry no device address: 0x04 is followed directly by the command at index 1.
		message[0] = 0x04;
		message[1] = command;
		return message;
	}
	
	/**
	 * Same layout as the id-taking overload, but the address bytes are explicitly zero.
	 */
	public static char[] buildDeviceCommandMessage(char command) {
		char[] message = new char[64];
		message[0] = 0x03;
		message[1] = 0x0c;
		message[2] = 0x0;
		message[3] = 0x0;
		message[4] = 0x0;
		message[5] = 0x0;
		message[6] = command;
		return message;
	}
	
	public static char[] buildBeepCommandMessage(byte[] id) {
		return buildDeviceCommandMessage(id, (char) 7);
	}
	
	public static byte[] buildBeepCommandByteMessage(byte[] id) {
		return buildDeviceCommandByteMessage(id, (byte) 7);
	}
	
	public static char[] buildConfigurationRequestMessage(byte[] id) {
		return buildDeviceCommandMessage(id, (char) 6);
	}
	
	//A
	public static char[] buildAbsoluteModeMessage(byte[] id) {
		return buildDeviceCommandMessage(id, 'A');
	}
	
	public static byte[] buildAbsoluteModeByteMessage(byte[] id) {
		return buildDeviceCommandByteMessage(id, (byte) 'A');
	}
	
	//M
	public static char[] buildMouseModeMessage(byte[] id) {
		return buildDeviceCommandMessage(id, 'M');
	}
	
	public static byte[] buildMouseModeByteMessage(byte[] id) {
		return buildDeviceCommandByteMessage(id, (byte) 'M');
	}
	
	//Q
	public static char[] buildQueryStatusCommandMessage(byte[] id) {
		char[] message =  buildDeviceCommandMessage(id, 'Q');
		// Index 7 holds the character '0' as an argument after the 'Q' command; the
		// ProcessStartupFlags variants put '1' there instead.
		message[7] = '0';
		return message;
	}
	
	public static byte[] buildQueryStatusCommandByteMessage(byte[] id) {
		byte[] message =  buildDeviceCommandByteMessage(id, (byte) 'Q');
		message[7] = (byte) '0';
		return message;
	}
	
	public static byte[] buildQueryStatusCommandMessage() {
		// Four zero bytes give the all-zero address, matching the char[] overload that takes no
		// id.
		byte[] id = {0,0,0,0};
		byte[] message =  buildDeviceCommandByteMessage(id, (byte) 'Q');
		message[7] = (byte) '0';
		return message;
	}
	
	public static char[] buildQueryStatusCommandMessageProcessStartupFlags(byte[] id) {
		char[] message =  buildDeviceCommandMessage(id, 'Q');
		message[7] = '1';
		return message;
	}
		
	public static byte[] buildQueryStatusCommandByteMessageProcessStartupFlags(byte[] id) {
		byte[] message =  buildDeviceCommandByteMessage(id, (byte) 'Q');
		message[7] = (byte) '1';
		return message;
	}
			
	//02
	public static char[] buildHubQueryCommandMessage() {
		return buildHubCommandMessage((char) 2);	
	}
	
	//W
	public static char[] buildWorkspaceSoftkeyRequestMessage(byte[] id) {
		return buildDeviceCommandMessage(id, 'W');
	}
	
	public static byte[] buildWorkspaceSoftkeyRequestByteMessage(byte[] id) {	
		return buildDeviceCommandByteMessage(id, (byte) 'W');
	}
	
	public static byte[] buildWorkspaceSoftkeyRequestMessage() {
	    byte[] id = {0,0,0,0};
		return buildDeviceCommandByteMessage(id, (byte) 'W');
	}
	
	/**
	 * Build a display command message (0x03 0x0d) to be sent from the agent to a specified device via the hub device.
	 * @param id   4 byte device ID
	 * @param displayBytes     byte array of up to 32 bytes of display command text (system I/O to display)
	 */
	public static byte[] buildDisplayCommandMessage(byte[] id, byte[] displayBytes) {
		byte[] trancatedId = new byte[4];
		// Display text is cut to 32 bytes or zero-padded up to 32 bytes, so it fills exactly
		// indices 6 to 37 of the frame.
		byte[] trancatedDisplayBytes = new byte[32];
		System.arraycopy(id, 0, trancatedId, 0, (id.length < trancatedId.length) ? id.length : trancatedId.length);
		System.arraycopy(displayBytes, 0, trancatedDisplayBytes, 0,
				(displayBytes.length < trancatedDisplayBytes.length) ? displayBytes.length : trancatedDisplayBytes.length);
		byte[] message = new byte[64];
		message[0] = 0x03;
		message[1] = 0x0D;
		message[2] = (byte) trancatedId[3];
		message[3] = (byte) trancatedId[2];
		message[4] = (byte) trancatedId[1];
		message[5] = (byte) trancatedId[0];
		try {
			// The loop copies all 32 padded bytes, so the highest index written is 6 + 31 = 37,
			// well inside the 64-byte frame.
			for (int i = 0; i < trancatedDisplayBytes.length; i++) {
				int offset = 6;
				message[i + offset] = trancatedDisplayBytes[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	public static byte[] buildDisplayCommandMessage(byte[] displayBytes) {
		// Same as the id-taking overload, except that the address bytes at 2 to 5 stay zero.
		byte[] trancatedDisplayBytes = new byte[32];
		System.arraycopy(displayBytes, 0, trancatedDisplayBytes, 0,
				(displayBytes.length < trancatedDisplayBytes.length) ? displayBytes.length : trancatedDisplayBytes.length);
		byte[] message = new byte[64];
		message[0] = 0x03;
		message[1] = 0x0D;
		message[2] = 0;
		message[3] = 0;
		message[4] = 0;
		message[5] = 0;
		try {
			for (int i = 0; i < trancatedDisplayBytes.length; i++) {
				int offset = 6;
				message[i + offset] = trancatedDisplayBytes[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	// Build setup workspace buttons message
	public static byte[] buildSetupWorkspaceButtonsMessage( byte[] id, byte[] bitmapBytes ) {
		byte[] trancatedId = new byte[4];
		// The bitmap is fixed at 18 bytes, truncated or zero-padded, so it fills indices 6 to 23.
		byte[] trancatedBitmapsBytes = new byte[18];
		System.arraycopy(id, 0, trancatedId, 0, (id.length < trancatedId.length) ? id.length : trancatedId.length);
		System.arraycopy(bitmapBytes, 0, trancatedBitmapsBytes, 0,
				(bitmapBytes.length < trancatedBitmapsBytes.length) ? bitmapBytes.length : trancatedBitmapsBytes.length);
		byte[] message = new byte[64];
		message[0] = 0x03;
		message[1] = 0x13;
		message[2] = (byte) trancatedId[3];
		message[3] = (byte) trancatedId[2];
		message[4] = (byte) trancatedId[1];
		message[5] = (byte) trancatedId[0];
		try {
			for (int i = 0; i < trancatedBitmapsBytes.length; i++) {
				int offset = 6;
				message[i + offset] = trancatedBitmapsBytes[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	public static byte[] buildSetupWorkspaceButtonsMessage( byte[] bitmapBytes ) {
		// Same bitmap layout as the id-taking overload, with a zero address.
		byte[] trancatedBitmapsBytes = new byte[18];
		System.arraycopy(bitmapBytes, 0, trancatedBitmapsBytes, 0,
				(bitmapBytes.length < trancatedBitmapsBytes.length) ? bitmapBytes.length : trancatedBitmapsBytes.length);
		byte[] message = new byte[64];
		message[0] = 0x03;
		message[1] = 0x13;
		message[2] = 0;
		message[3] = 0;
		message[4] = 0;
		message[5] = 0;
		try {
			for (int i = 0; i < trancatedBitmapsBytes.length; i++) {
				int offset = 6;
				message[i + offset] = trancatedBitmapsBytes[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	// ================================GRAPHICS CAPABILITY MESSAGES =========================================
	public static byte[] buildMofifyGraphicsStateMessage( int id, int remoteID, int state, int val) {
		// Graphics frames use subtype 0x12 with a zero address. Index 6 selects the operation: 1
		// here, 2 for a scheme change, and the caller's type for string updates.
		byte[] message = new byte[64]; // buffer is all
		// nulls
		message[0] = 0x03;
		message[1] = 0x12;
		message[2] = 0;
		message[3] = 0;
		message[4] = 0;
		message[5] = 0;
		message[6] = 01;
		// The id keeps only its low 8 bits, so an id of 300 is sent as 44.
		message[7] = (byte) id;
		// Only the low 16 bits of remoteID are kept, low byte first; 0x1234 is stored as 0x34 at
		// index 8 and 0x12 at index 9. The state at indices 10 and 11 follows the same order.
		message[8] = (byte) (remoteID & 0xFF); // low byte
		message[9] = (byte) ((remoteID & 0xFF00) >> 8); // high byte
		message[10] = (byte) (state & 0xFF); // low byte
		message[11] = (byte) ((state & 0xFF00) >> 8); // high byte
		// val keeps only its low 8 bits.
		message[12] = (byte) val;
		return message;
	}
	public static byte[] buildModifyGraphicsStateEnabledMessage(int id, int remoteID) {
		// Enabled and disabled frames differ only in val (1 or 0); both use state 2.
		return buildMofifyGraphicsStateMessage(id, remoteID, 02, 01);
	}
	public static byte[] buildModifyGraphicsStateDisabledMessage(int id, int remoteID) {
		return buildMofifyGraphicsStateMessage(id, remoteID, 02, 00);
	}
	
	public static byte[] buildReportAvailableMessage(byte[] id) {
		return buildDeviceCommandByteMessage(id, (byte) 'R');
	}

	public static byte[] buildCancelReportAvailableMessage(byte[] id) {
		return buildDeviceCommandByteMessage(id, (byte) 'r');
	}
	
	public static byte[] buildPresenterOnMessage(byte[] id) {
		return buildDeviceCommandByteMessage(id, (byte) 'Z');
	}
	
	public static byte[] buildPresenterOffMessage(byte[] id) {		
		return buildDeviceCommandByteMessage(id, (byte) 'z');
	}
	
	public static byte[] buildMUSessionEnabledMessage(byte[] id) {
		return buildDeviceCommandByteMessage(id, (byte) 'I');
	}
	
	public static byte[] buildMUSessionDisabledMessage(byte[] id) {
		return buildDeviceCommandByteMessage(id, (byte) 'i');
	}
	
	public static byte[] buildDisconnectingMessage(byte[] id) {
		
		byte[] message = buildDeviceCommandByteMessage(id, (byte) 'D');
		
		// The frame is 64 bytes and 7 + 9 = 16, so this check passes. The letters fill indices 7
		// to 15 right after the 'D' command byte at index 6.
		if(message.length >= 7 + "ISCONNECT".length()) {		
			byte[] disconnectBytes = ("ISCONNECT").getBytes();
			for(int i = 0; i < disconnectBytes.length; i++) {
				message[7+i] = disconnectBytes[i];
			}
		
		}

		return message;
		
	}
	
	/**
	 * This is the byte[] counterpart of the id-taking char[] builder, with the same id truncation,
	 * reversed address and command at index 6. Every public byte[] device-command wrapper in this
	 * class goes through it.
	 */
	private static byte[] buildDeviceCommandByteMessage(byte[] id, byte command) {
		
		byte[] trancatedId = new byte[4];
		System.arraycopy(id, 0, trancatedId, 0, (id.length < trancatedId.length) ? id.length
				: trancatedId.length);
		byte[] message = new byte[64]; 
		
		message[0] = 0x03;
		message[1] = 0x0c;
		message[2] = (byte) trancatedId[3];
		message[3] = (byte) trancatedId[2];
		message[4] = (byte) trancatedId[1];
		message[5] = (byte) trancatedId[0];
		message[6] = command;
		
		return message;
	}
	
	public static byte[] buildMofifyGraphicsStringMessage(int id, int remoteID, int type, String s) {
		byte[] message = new byte[64]; // buffer is all
		// nulls
		message[0] = 0x03;
		message[1] = 0x12;
		message[2] = 0;
		message[3] = 0;
		message[4] = 0;
		message[5] = 0;
		// For string updates, index 6 carries the caller's type; the wrappers below pass 5 or 4.
		message[6] = (byte) type;
		message[7] = (byte) id;
		message[8] = (byte) (remoteID & 0xFF); // low byte
		message[9] = (byte) ((remoteID & 0xFF00) >> 8); // high byte
		byte[] bytes = null;
		try {
			// Carriage returns are removed before encoding. UTF-16LE uses two bytes per code unit
			// with the low byte first, so "ab" becomes 61 00 62 00.
			bytes = (s.replaceAll("\r", "")).getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} // Unicode format
		try {
			// Text starts at index 10, which leaves 54 bytes, or 27 UTF-16 code units. If encoding
			// failed, bytes stays null and the frame carries only its header.
			if (bytes != null) {
				// Longer text is truncated to the space left in the frame.
				System.arraycopy(bytes, 0, message, 10, Math.min(bytes.length, message.length - 10));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return message;
	}
	public static byte[] buildModifyGraphicsAppendStringMessage(int id, int remoteID , String s) {
		return buildMofifyGraphicsStringMessage(id, remoteID, 05, s);
	}

	public static byte[] buildModifyGraphicsChangeStringMessage(int id, int remoteID , String s) {
		return buildMofifyGraphicsStringMessage(id, remoteID, 04, s);
	}
	public static byte[] buildMofifyGraphicsChangeSchemeMessage(int id, int remoteID, int scheme) {
		byte[] message = new byte[64]; // buffer is all
		// nulls
		message[0] = 0x03;
		message[1] = 0x12;
		message[2] = 0;
		message[3] = 0;
		message[4] = 0;
		message[5] = 0;
		// A scheme change is operation 2, and the scheme value is stored low byte first at indices
		// 10 and 11, as remoteID is.
		message[6] = 02;
		message[7] = (byte) id;
		message[8] = (byte) (remoteID & 0xFF); // low byte
		message[9] = (byte) ((remoteID & 0xFF00) >> 8); // high byte
		message[10] = (byte) (scheme & 0xFF); // low byte
		message[11] = (byte) ((scheme & 0xFF00) >> 8); // high byte
		return message;
	}

	
}
