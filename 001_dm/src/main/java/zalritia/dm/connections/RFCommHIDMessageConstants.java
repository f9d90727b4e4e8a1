/*
 * Holds only compile-time constants with no behaviour. They cover byte offsets, message type ids,
 * command codes, hardware type codes, screen page and object ids, and sizes used to build and
 * parse fixed-size packets on the HID, RFComm and flash endpoints. Values repeat across groups
 * (0x06 is both CONFIG_MESSAGE_ID and DEVICE_COMMAND_CONFIG_REQUEST), so a value means something
 * only together with the field it is compared against. Static final primitives and Strings are
 * inlined into the classes that use them at compile time, so changing one means recompiling its
 * users.
 */
package zalritia.dm.connections;

/**
 * Constants used to parse messages to and from the HID and RFComm end points
 * of RFCOMM and Mobi devices.
 *
 */
public class RFCommHIDMessageConstants
{
	//// First byte constants.
	public static final int OFFSET_REPORT_ID = 0;
	/**
	 * The byte at this index holds one of the *_MESSAGE_ID values below. OFFSET_DEVICE_ID plus
	 * DEVICE_ADDRESS_SIZE is 2 + 4 = 6, the first offset used by the per-message fields further
	 * down.
	 */
	public static final int OFFSET_MESSAGE_TYPE = 1;
	public static final int OFFSET_DEVICE_ID = 2;

	//// Constants for the message bytes on the HID endpoint.
	public static final int TABLET_MESSAGE_ID = 0x03;
	/**
	 * The HID ids here and the RFComm ids below are all distinct, so the type byte alone tells
	 * them apart. A new id must keep that.
	 */
	public static final int ACK_MESSAGE_ID = 0x01;
	public static final int CONFIG_MESSAGE_ID = 0x06;
	public static final int MENU_MESSAGE_ID = 0x07;
	public static final int XY_DATA_MESSAGE_ID = 0x08;
	public static final int SKETCH_DATA_MESSAGE_ID = 0x10;
	public static final int TOUCH_EVENT_MESSAGE_ID = 0x11;
	public static final int STATUS_DATA_MESSAGE_ID = 0x14;
	public static final int STATUS_DATA_MESSAGE_ID_PROCESS_STARTUP_FLAGS = 0x15;
	public static final int POWER_DOWN_MESSAGE_ID = 0x16;
	/**
	 * Hex letter case is mixed (0x0E, 0x0c), but only the numeric value matters.
	 */
	public static final int MULTI_XY_DATA_MESSAGE_ID = 0x0E;
	/**
	 * These two equal ACK_TYPE_DEVICE_COMMAND and ACK_TYPE_DISPLAY (0x0c, 0x0d), so an ack's type
	 * byte can be matched directly against the id of the command it answers.
	 */
	public static final int DEVICE_COMMAND_MESSAGE_ID = 0x0c;
	public static final int DISPLAY_COMMAND_MESSAGE_ID = 0x0d;
	public static final int MODIFY_GRAPHICS_MESSAGE_ID = 0x12;
	public static final int SETUP_WS_BTNS_MESSAGE_ID = 0x13;

//// Constants for the message bytes on the RFComm endpoint.
public static final int RF_HUB_MESSAGE_ID = 0x04;
/**
 * These are read from the same OFFSET_MESSAGE_TYPE byte as the HID ids and share their numbering
 * space.
 */
public static final int BUFFER_FULL_MESSAGE_ID = 0x0b;

	//// Types for ACK message.
	public static final int ACK_TYPE_DISPLAY = 0x0d;
	public static final int ACK_TYPE_JOIN = 0x05;
	public static final int ACK_TYPE_DEVICE_COMMAND = 0x0c;

	//// Type for the hardware type in the Configuration message.
	public static final int HW_TYPE_LEGACY_WB = 0;
	public static final int HW_TYPE_DUAL_BOARD = 1;
	public static final int HW_TYPE_MOBI_LEARNER = 2;
	public static final int HW_TYPE_MOBI_TEACHER = 3;
	public static final int HW_TYPE_MOBI_TOUCH = 4;
	public static final int HW_TYPE_DUAL_BOARD_2 = 5;
	public static final int HW_TYPE_TOUCHBOARD = 7;
	public static final int HW_TYPE_TOUCHBOARD_PLUS = 8;

	//// Values for the notification type on the tablet, from touch events.
	public static final int TOUCH_ACTION_NONE = 0;
	public static final int TOUCH_ACTION_GOTO_PAGE = 1;
	public static final int TOUCH_ACTION_GOTO_LAST_PAGE = 2;
	public static final int TOUCH_ACTION_SEND_EVENT_DATA = 3;
	public static final int TOUCH_ACTION_SEND_KEY = 5;
	public static final int TOUCH_ACTION_SEND_WS_DATA = 7;

	//// Screen page id's.
	public static final int SCREEN_PAGE_HOME = 1;
	public static final int SCREEN_PAGE_VERBAL_QUESTION = 2;
	public static final int SCREEN_PAGE_ANNOTATE = 3;
	public static final int SCREEN_PAGE_FAVORITES = 4;
	public static final int SCREEN_PAGE_KEYBOARD = 5;
	public static final int SCREEN_PAGE_NOTES = 6;
	public static final int SCREEN_PAGE_SETTINGS = 7;
	public static final int SCREEN_PAGE_LIST = 8;
	public static final int SCREEN_PAGE_MU = 9;
	public static final int SCREEN_PAGE_REPORTS = 10;
	public static final int SCREEN_PAGE_RESPONSE_GRID = 11;
	public static final int SCREEN_PAGE_LANGUAGE = 12;
	public static final int SCREEN_PAGE_ABOUT = 20;
	public static final int SCREEN_PAGE_DEVICE_MANAGER_NOT_DETECTED = 32;

	//// Screen object id's for use in TouchEvent messages.
	public static final int TITLE_BAR_BUTTON_ID = 0x2712;
	public static final int BACK_BUTTON_ID = 1;
	public static final int KEYBOARD_DONE_BUTTON_ID = 29;

	public static final int ABOUT_PAGE_VERSION_BOX_ID = 11;

	public static final int ANNOTATION_PAGE_CUSTOMIZE_TOOLS_BUTTON_ID = 2;
	public static final int ANNOTATION_PAGE_MULTI_USER_BUTTON_ID = 4;
	public static final int ANNOTATION_PAGE_EXIT_MULTI_USER_BUTTON_ID = 5;
	/**
	 * The 18 softkeys run consecutively from 11 to 28, the same count as SETUP_WS_BTNS_ARRAY_SIZE.
	 * Softkey n has id 10 + n, so softkey 7 is 17 and sits at array index 17 - 11 = 6.
	 */
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_1_ID = 11;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_2_ID = 12;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_3_ID = 13;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_4_ID = 14;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_5_ID = 15;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_6_ID = 16;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_7_ID = 17;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_8_ID = 18;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_9_ID = 19;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_10_ID = 20;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_11_ID = 21;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_12_ID = 22;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_13_ID = 23;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_14_ID = 24;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_15_ID = 25;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_16_ID = 26;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_17_ID = 27;
	public static final int ANNOTATION_PAGE_SOFTKEY_BUTTON_18_ID = 28;

	/**
	 * Home page ids 100 to 105 do not clash with the generic BACK_BUTTON_ID or
	 * TITLE_BAR_BUTTON_ID.
	 */
	public static final int HOME_PAGE_NOTES_BUTTON_ID = 100;
	public static final int HOME_PAGE_ANNOTATE_BUTTON_ID = 101;
	public static final int HOME_PAGE_FAVORITES_BUTTON_ID = 102;
	public static final int HOME_PAGE_KEYBOARD_BUTTON_ID = 103;
	public static final int HOME_PAGE_REPORTS_BUTTON_ID = 104;
	public static final int HOME_PAGE_SETTINGS_BUTTON_ID = 105;

	/**
	 * Ids here are not in declaration order: 5 is listed after 13 to 15.
	 */
	public static final int SETTINGS_PAGE_AUTO_START_CPS_BUTTON_ID = 13;
	public static final int SETTINGS_PAGE_AUTO_START_WS_BUTTON_ID = 14;
	public static final int SETTINGS_PAGE_AUTO_START_RESPONSE_BUTTON_ID = 15;
	public static final int SETTINGS_PAGE_DEVICE_NAME_BUTTON_ID = 5;

	public static final int FAVORITES_PAGE_ADD_FAVORITES_BUTTON_ID = 2;
	public static final int FAVORITES_PAGE_SCROLL_UP_BUTTON_ID = 5;
	public static final int FAVORITES_PAGE_SCROLL_DOWN_BUTTON_ID = 6;
	/**
	 * Favorite slot n has id 200 + n for n = 1 to 16, e.g. slot 9 is 209.
	 */
	public static final int FAVORITES_PAGE_BUTTON_1_ID = 201;
	public static final int FAVORITES_PAGE_BUTTON_2_ID = 202;
	public static final int FAVORITES_PAGE_BUTTON_3_ID = 203;
	public static final int FAVORITES_PAGE_BUTTON_4_ID = 204;
	public static final int FAVORITES_PAGE_BUTTON_5_ID = 205;
	public static final int FAVORITES_PAGE_BUTTON_6_ID = 206;
	public static final int FAVORITES_PAGE_BUTTON_7_ID = 207;
	public static final int FAVORITES_PAGE_BUTTON_8_ID = 208;
	public static final int FAVORITES_PAGE_BUTTON_9_ID = 209;
	public static final int FAVORITES_PAGE_BUTTON_10_ID = 210;
	public static final int FAVORITES_PAGE_BUTTON_11_ID = 211;
	public static final int FAVORITES_PAGE_BUTTON_12_ID = 212;
	public static final int FAVORITES_PAGE_BUTTON_13_ID = 213;
	public static final int FAVORITES_PAGE_BUTTON_14_ID = 214;
	public static final int FAVORITES_PAGE_BUTTON_15_ID = 215;
	public static final int FAVORITES_PAGE_BUTTON_16_ID = 216;

	//// Device modes as sent in Device Command messages
	public static final char DEVICE_COMMAND_CONFIG_REQUEST = 0x06;
	public static final char DEVICE_COMMAND_BEEP = 0x07;

	public static final char DEVICE_COMMAND_ABSOLUTE = 'A';
	public static final char DEVICE_COMMAND_TILT_CORRECT = 'C';
	public static final char DEVICE_COMMAND_MOUSEMODE = 'M';
	public static final char DEVICE_COMMAND_USER_NAME = 'U';
	public static final char DEVICE_COMMAND_SOFTKEY_REQUEST = 'W';

	/**
	 * The query arguments are the ASCII characters '0' and '1' (0x30 and 0x31), not the numbers 0
	 * and 1. Writing a plain 0 or 1 into the argument byte at OFFSET_DEVICE_COMMAND_ARGUMENT_DATA
	 * would not match.
	 */
	public static final char DEVICE_COMMAND_QUERY_STATUS = 'Q';
	public static final char DEVICE_COMMAND_QUERY_ARGUMENT_STANDARD = '0';
	public static final char DEVICE_COMMAND_QUERY_ARGUMENT_PROCESS_STARTUP_FLAGS = '1';
	public static final char DEVICE_COMMAND_REPORT_AVAILABLE = 'R';
	public static final char DEVICE_COMMAND_CANCEL_REPORT_AVAILABLE = 'r';

	/**
	 * Sent together with DEVICE_COMMAND_DISCONNECTING_DATA, declared further down.
	 */
	public static final char DEVICE_COMMAND_DISCONNECTING = 'D';
	public static final char DEVICE_COMMAND_PRESENTER_ON = 'Z';
	public static final char DEVICE_COMMAND_PRESENTER_OFF = 'z';
	public static final char DEVICE_COMMAND_WS_MU_ON = 'I';
	public static final char DEVICE_COMMAND_WS_MU_OFF = 'i';

	//// Constants for messages on the FLASH update endpoint.
	public static final char HID4_COMMAND_QUERY = 0x02;
	public static final char HID4_COMMAND_ERASE = 0x04;
	public static final char HID4_COMMAND_PROGRAM = 0x05;
	public static final char HID4_COMMAND_COMPLETE = 0x06;
	public static final char HID4_COMMAND_GET_DATA = 0x07;
	public static final char HID4_COMMAND_RESET = 0x08;
	public static final char HID4_COMMAND_FLUSH = 0x09;

	public static final char ERASE_CODE = 0x01;
	public static final char ERASE_FLASH = 0x04;
	/**
	 * 0xaa is 170 as a char. Cast to a Java byte it becomes -86, so compare after masking with
	 * 0xff or by casting the constant.
	 */
	public static final char ERASE_ECHO_SEND = 0xaa;
	/**
	 * 'U' and 'R' here have the same values as DEVICE_COMMAND_USER_NAME and
	 * DEVICE_COMMAND_REPORT_AVAILABLE, so context decides which meaning applies.
	 */
	public static final char ERASE_ECHO_RETURN = 'U';
	public static final char UPDATE_RADIO = 'R';
	public static final char UPDATE_RADIO_LWCODE_GRAPHICS = 'B';
	public static final char UPDATE_LWCODE = 'C';

	//// Constants for MODIFY_GRAPHICS type field
	public static final int MODIFY_GRAPHICS_TYPE_CHANGE_STATE = 1;
	public static final int MODIFY_GRAPHICS_TYPE_CHANGE_SCHEME = 2;
	public static final int MODIFY_GRAPHICS_TYPE_CHANGE_ICON = 3;
	public static final int MODIFY_GRAPHICS_TYPE_CHANGE_STRING = 4;
	public static final int MODIFY_GRAPHICS_TYPE_APPEND_STRING = 5;

	//// Constants for buttons in the report page
	public static final int REPORT_PAGE_NEXT_REPORT_BUTTON_ID = 4;
	public static final int REPORT_PAGE_PREVIOUS_REPORT_BUTTON_ID = 3;
	public static final int REPORT_PAGE_PREVIOUS_PAGE_BUTTON_ID = 5;
	public static final int REPORT_PAGE_NEXT_PAGE_BUTTON_ID = 6;

	//// Constants for buttons in the note page
	public static final int NOTE_PAGE_PREVIOUS_NOTE_BUTTON_ID = 2;
	public static final int NOTE_PAGE_SHARE_NOTE_BUTTON_ID = 3;
	public static final int NOTE_PAGE_DELETE_NOTE_BUTTON_ID = 4;
	public static final int NOTE_PAGE_NEXT_NOTE_BUTTON_ID = 5;
	public static final int NOTE_PAGE_ADD_NOTE_BUTTON_ID = 6;
	public static final int NOTE_PAGE_MODE_BUTTON_ID = 11;
	public static final int NOTE_PAGE_LINE_WIDTH_BUTTON_ID = 13;
	public static final int NOTE_PAGE_BACKGROUND_BUTTON_ID = 14;
	public static final int NOTE_PAGE_BLACK_BUTTON_ID = 20;
	public static final int NOTE_PAGE_BLUE_BUTTON_ID = 21;
	public static final int NOTE_PAGE_RED_BUTTON_ID = 22;
	public static final int NOTE_PAGE_GREEN_BUTTON_ID = 23;

	//// Constants for languages in the language page
	public static final int LANGUAGE_PAGE_ENGLISH_BUTTON_ID = 10;
	public static final int LANGUAGE_PAGE_FRENCH_BUTTON_ID = 11;
	public static final int LANGUAGE_PAGE_ITALIAN_BUTTON_ID = 12;
	public static final int LANGUAGE_PAGE_SPANISH_BUTTON_ID = 13;


	//// Misc constants
	public static final int MOBI_PEN = 1;
	public static final int TOUCH_PAD = 7;
	public static final int MULTI_TOUCH = 20;
	/**
	 * DISPLAY_COMMAND_SIZE is half of PACKET_SIZE.
	 */
	public static final int DISPLAY_COMMAND_SIZE = 32;
	public static final int SETUP_WS_BTNS_ARRAY_SIZE = 18;
	public static final int DEVICE_ADDRESS_SIZE = 4;
	public static final int PACKET_SIZE = 64;
	public static final int MODIFY_GRAPHICS_STRING_MAX_CHARACTERS = 12;
	public static final int FAVORITES_SHORT_DESCRIPTION_LENGTH = 32;

	//// Offsets of fields within messages.
	public static final int OFFSET_ACK_TYPE = 6;
	public static final int OFFSET_ACK_BUFFER_FREE_SPACE = 7;
	public static final int OFFSET_CONFIG_HW_TYPE = 6;
	public static final int OFFSET_CONFIG_X_SIZE = 7;
	public static final int OFFSET_CONFIG_Y_SIZE = 10;
	public static final int OFFSET_CONFIG_BTN_MASK = 13;
	public static final int OFFSET_CONFIG_MAX_PRESSURE = 15;
	public static final int OFFSET_CONFIG_FW_REV = 17;
	public static final int OFFSET_CONFIG_DEV_NAME = 22;
	public static final int OFFSET_CONFIG_FEATURE_SET = 30;
	/**
	 * 36 bytes separate the multi-touch data at 17 from the touch count at 53.
	 */
	public static final int OFFSET_XY_DATA_MULTI_TOUCH = 17;
	public static final int OFFSET_XY_DATA_TOUCH_COUNT = 53;
	public static final int OFFSET_TOUCH_EVENT_TYPE = 6;
	public static final int OFFSET_TOUCH_PAGE_NUMBER = 7;
	public static final int OFFSET_TOUCH_OBJECT_ID = 8;
	public static final int OFFSET_TOUCH_PAYLOAD = 10;
	public static final int OFFSET_SETUP_WORKSPACE_BUTTONS_PAYLOAD = 6;
	public static final int OFFSET_STATUS_MESSAGE_ACTIVE_PAGE = 6;
	public static final int OFFSET_STATUS_MESSAGE_SETTINGS = 7;
	/**
	 * Despite the OFFSET prefix, these three are single-bit masks applied to the settings byte at
	 * OFFSET_STATUS_MESSAGE_SETTINGS (7). For example, a byte of 0x09 gives CPS on (0x09 & 0x01),
	 * WS off (0x09 & 0x02 = 0) and response on (0x09 & 0x08). Bit 0x04 is unnamed.
	 */
	public static final int OFFSET_STATUS_MESSAGE_CPS_AUTO_MASK = 0x01;
	public static final int OFFSET_STATUS_MESSAGE_WS_AUTO_MASK = 0x02;
	public static final int OFFSET_STATUS_MESSAGE_RESPONSE_AUTO_MASK = 0x08;
	public static final int OFFSET_STATUS_MESSAGE_LANGUAGE = 8;
	public static final int OFFSET_STATUS_MESSAGE_COUNTRY = 10;
	/**
	 * Language occupies bytes 8 and 9 and country bytes 10 and 11, so the language field ends
	 * exactly where the country field begins.
	 */
	public static final int OFFSET_STATUS_MESSAGE_LANGUAGE_SIZE = 2;
	public static final int OFFSET_STATUS_MESSAGE_COUNTRY_SIZE = 2;
	public static final int OFFSET_DEVICE_COMMAND_ARGUMENT_DATA = 7;

	//// The payload for the DEVICE_COMMAND_DISCONNECTING command.
	public static final String DEVICE_COMMAND_DISCONNECTING_DATA = "ISCONNECT";
	
	//// Hardware part numbers.
	public static final String RFCOM_PART_NUMBER = "4000816";
	public static final String TOUCHRF_PART_NUMBER = "4000951";
	
	//// Dual board part numbers and revision.
	public static final String STRUNG_WIRE_DUALBOARD_PART_NUMBER = "4000875";
	public static final String STANDARD_DUALBOARD_PART_NUMBER = "4000809";
	/**
	 * 0x43 is below 0x80, so a signed byte read from a packet holding this value compares equal to
	 * the char without masking.
	 */
	public static final char STANDARD_DUALBOARD_REV_CAN_UPDATE_RFCOM = 0x43; // 0x43 = ASCII C
}
