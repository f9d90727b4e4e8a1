/*
 * Runs a Gen2RfSrsDeviceIO subclass against file-backed streams and checks the results. Each test
 * builds an EmulatedGen2SRSDeviceIO over an output stream and an input stream from
 * EmulatedStreamFileGenerator, then drives one area of the device: initialization, receiver
 * configuration, power-down, class and voting start/end, or keypad masks. Tests that check output
 * flush and close the output stream, reopen the same path as input, and compare the bytes with hex
 * constants through ByteUtil. In testOnIncomingData the test object registers itself as the keypad
 * data listener, so its onIncomingData(Object) holds the assertions on decoded Responses and
 * Joins. Static factories build the rosters, student lists, tests and questions, and the nested
 * subclass lets tests set protected state directly.
 */
package zalritia.dm.receivers;

import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.DeliveryMode;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.deviceapi.xml.QuestionType;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.Response;
import zalritia.dm.deviceapi.xml.RosterType;
import zalritia.dm.receivers.gen2.ByteUtil;
import zalritia.dm.receivers.gen2.FleetwoodHERFDecrypt;
import zalritia.dm.receivers.gen2.Gen2RfSrsDeviceIO;
import zalritia.dm.receivers.gen2.JoinManager;
import zalritia.dm.receivers.gen2.KeypadMask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

/**
 * A JUnit 3 TestCase, so each public void method whose name starts with "test" runs as a test; the
 * listener interface is what lets setKeypadDataListener(this) work.
 */
public class Gen2RFSRSDeviceIOTest extends TestCase implements
        IIncomingDataListener<Object> {
    /**
     * Input to the encrypt/decrypt round trip. assertEquals compares strings character for
     * character, so this upper-case form must match the case that decryptPackets returns.
     */
    static String unencryptedMessage = "0202000C0F0300D3264845000000000000000000000000000000000000001CFF";
    /**
     * The paths below all start with "./", so the files they name depend on the directory the
     * tests run from. dummyFile is the output sink for most tests, and the input for the
     * configure, power-down, exception and null-voting tests.
     */
    static String baseMessageFile = "./zalriTiaDeviceManagerCore/test/zalritia/dm/receivers/gen2.config.messages";
    static String dummyFile = "./zalriTiaDeviceManagerCore/test/zalritia/dm/receivers/dummy.file";
    static String inDummyFile = "./zalriTiaDeviceManagerCore/test/zalritia/dm/receivers/in.dummy.file";
    static String startEndClassFile = "./zalriTiaDeviceManagerCore/test/zalritia/dm/receivers/gen2.startEndClass.message";
    static String startEndVotingTmaFile = "./zalriTiaDeviceManagerCore/test/zalritia/dm/receivers/gen2.startEndVotingTma.message";
    static String startEndVotingSmaFile = "./zalriTiaDeviceManagerCore/test/zalritia/dm/receivers/gen2.startEndVotingSma.message";
    static String joinHeFile = "./zalriTiaDeviceManagerCore/test/zalritia/dm/receivers/gen2.joinHe.message";
    /**
     * Fourteen hex characters, so seven bytes; testConfigureReceiver reads into a byte[7] to
     * match.
     */
    static String baseConfigurationMessage = "02050D010303FF";
    /**
     * Twenty-eight hex characters, so fourteen bytes, which is the byte[14] buffer in
     * testPowerDown.
     */
    static String powerDownMessage = "02050A0809000002050A09090000";
    static String baseSendConfigurationDirectiveFile = "./zalriTiaDeviceManagerCore/test/zalritia/dm/receivers/gen2.sendconfig.messages";
    static String basePowerDownFile = "./zalriTiaDeviceManagerCore/test/zalritia/dm/receivers/gen2.powerdown.messages";

    /**
     * Each entry is 68 hex characters, so 34 bytes, which equals RAW_DATA_PACKET_SIZE. The array
     * length is also the exact collection size that onIncomingData(Object) expects the device to
     * deliver.
     */
    static String[] rawPackets = new String[] {
            "474D1470BAC4E749208D7DC67EE25865AF9C508AEA7554C0227BB408998A3805FFFF",
            "F903CF1CB784B57ECD5455EB7CDE9D9BAF9C508AEA7554C0227BB408998A3805FFFF",
            "315914A8F5E4B244E1C03933C880EDD4AF9C508AEA7554C0227BB408998A3805FFFF",
            "63F4135007A5DE244E19EB573459E0E5AF9C508AEA7554C0227BB408998A3805FFFF",
            "7E4D03ABB793A9EF6D824222A1B366E4AF9C508AEA7554C0227BB408998A3805FFFF",
            "4C6CB1C55DEE5E7B725AEB7B8C31DD25AF9C508AEA7554C0227BB408998A3805FFFF",
            "D709D6C01246C177B56E6DBC2193E919AF9C508AEA7554C0227BB408998A3805FFFF",
            "47ACF4427607F56A5DB5A87F1DBBCD84AF9C508AEA7554C0227BB408998A3805FFFF",
            "4DB81349D2FECDB2A4A317BEB65E75F2AF9C508AEA7554C0227BB408998A3805FFFF",
            "871917DDEFE2DDE1A9A6776331482653AF9C508AEA7554C0227BB408998A3805FFFF",
            "571D495700891F9EC1732FF4319C559DAF9C508AEA7554C0227BB408998A3805FFFF",
            "91E2D6BBA783227AA29DF56128B551A0AF9C508AEA7554C0227BB408998A3805FFFF",
            "EFCB3E399A8F93C1733762F3EFAA1F5DAF9C508AEA7554C0227BB408998A3805FFFF",
            "233F7D822BF3EDE8EBF735E5BB43B8B3AF9C508AEA7554C0227BB408998A3805FFFF",
            "4571B563F43CD5A764728AC50B01FF5DAF9C508AEA7554C0227BB408998A3805FFFF",
            "4CBF7B4025BCF518C049CC2EC1FC7F2FAF9C508AEA7554C0227BB408998A3805FFFF",
            "80B6E8BE6B3CD2C4B38A16C736463926AF9C508AEA7554C0227BB408998A3805FFFF",
            "3370A4F80190EFDB7B3ED8ACE74CEC0CAF9C508AEA7554C0227BB408998A3805FFFF",
            "63D307218E8C4E18642478A0BCCB96E7AF9C508AEA7554C0227BB408998A3805FFFF",
            "62456AD0E882F1FE24E946269D60F4A5AF9C508AEA7554C0227BB408998A3805FFFF",
            "42B918AB5FDA3FDAA05D4BB79312830BAF9C508AEA7554C0227BB408998A3805FFFF",
            "1A26C6E964A82D30217E4CA0DFB55F5EAF9C508AEA7554C0227BB408998A3805FFFF",
            "3337680660AB4DE8C02B793BD1B96D9AAF9C508AEA7554C0227BB408998A3805FFFF",
            "2374928985EE3795F1559E56023030AAAF9C508AEA7554C0227BB408998A3805FFFF",
            "CDBA421233BBCFBFA2DE7596910FCC4FAF9C508AEA7554C0227BB408998A3805FFFF",
            "1ED94691C536B75667E0DC34E09ABA6CAF9C508AEA7554C0227BB408998A3805FFFF",
            "D76273E9AC8CDE8ABA13A0F81584B6E9AF9C508AEA7554C0227BB408998A3805FFFF",
            "BC14908CFDA30BA1C591120E8F5AA91EAF9C508AEA7554C0227BB408998A3805FFFF",
            "E36B0F600B59AF9DC48892369A1FBF1CAF9C508AEA7554C0227BB408998A3805FFFF",
            "73E6EAA3DC84726580D39150A3063745AF9C508AEA7554C0227BB408998A3805FFFF",
            "089332A7F454E9F28FF7DC5CECC0AC00AF9C508AEA7554C0227BB408998A3805FFFF",
            "830B05A5D156F807E3A3C27072503F17AF9C508AEA7554C0227BB408998A3805FFFF",
            "2729EE29C2314178C8ADC080E3DC63B7AF9C508AEA7554C0227BB408998A3805FFFF",
            "C5E769CE9209B1F5889291F5B927DD93AF9C508AEA7554C0227BB408998A3805FFFF",
            "E8AB4B64901EA84D0D924E0F779F17E8AF9C508AEA7554C0227BB408998A3805FFFF",
            "2CCD1310ED90F76EFCBB30CD289528DEAF9C508AEA7554C0227BB408998A3805FFFF",
            "C2C09DE8880D74738CC72D6AF5F0AA8DAF9C508AEA7554C0227BB408998A3805FFFF" };

    /**
     * Every rawPackets entry must decode to at least this many bytes. Otherwise System.arraycopy
     * in testOnIncomingData throws IndexOutOfBoundsException.
     */
    static final int RAW_DATA_PACKET_SIZE = 34;
    /**
     * Every Response delivered to the listener must carry exactly this all-space string as its
     * vote.
     */
    static String DEFAULT_VOTE = "            ";
    /**
     * Used in testStartEndTmaVoting only to size the read buffer (length / 2 bytes), so that test
     * asserts the byte count written, not the content.
     */
    static final String expectedStartEndVotingTma = "02050D0103000102050A0909FF7F0203180F0202340F0020230500091B3FBC000420260E00051FC214000A1FC25B0007104CC0000610035700011DEC8800022025300008202083000302050A1102F91F02021600020E17004120202020202020202020200203180F060203180F0202050A0102FF7F0202160202340F001B3FBC0004202305000920260E00051FC214000A104CC000061FC25B000710035700011DEC880002202530000820208300030202160002050A090A000002050A010200000203180000";
    /**
     * testStartEndSmaVoting compares against this after one substring replacement. Both the
     * pattern and the replacement are 23 characters long, so the string length, and the buffer
     * size derived from it, stay the same.
     */
    static final String expectedStartEndVotingSma = "02050D0103000102050A0909FF7F02050A090900000202160002050A0909000002050A010100000281150100084405000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000028115020006415000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000002041407000802050A0909FF7F020414000000";
    /**
     * Compared in full with the bytes written while an HE class starts and ends; the students
     * follow in roster order.
     */
    static final String expectedJoinHeMessage = "02050D0103000102050A0909FF7F0203180F0202340F0010035700011DEC88000220208300031B3FBC000420260E0005104CC000061FC25B0007202530000820230500091FC214000A0203180000";

    /**
     * Passes only if decryptPackets exactly inverts encryptPackets for the same instance: the hex
     * text is turned into encrypted bytes and then back into hex.
     */
    public void testEncryptedMessage() {
        FleetwoodHERFDecrypt decrypt = new FleetwoodHERFDecrypt(0);
        byte[] encryptedPackets = decrypt.encryptPackets(unencryptedMessage);
        String decryptedHexString = decrypt.decryptPackets(encryptedPackets);
        assertEquals(unencryptedMessage, decryptedHexString);
    }

    /**
     * The device's input comes from baseMessageFile. The channel, power level and firmware
     * assertions run only when isInitialized() reports true after initializeDevice().
     */
    public void testDeviceInitialization() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator.outputStream(dummyFile);
        InputStream inputStream = streamGenerator.inputStream(baseMessageFile);
        try {
            Gen2RfSrsDeviceIO instance = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new SrsConfiguration());
            instance.initializeDevice();
            if (instance.isInitialized()) {
                assertEquals(instance.getConfiguration().getBaseChannel(), 15);
                assertEquals(instance.getConfiguration().getPowerLevel(), 3);
                assertEquals(instance.getFirmWareVersion(), "0.12");
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            // Routes the IOException to the helper below, which only calls toString on it.
            scaExceptionIgnoredRemoval(e);
        }

    }

    /**
     * Writes the configuration directive into baseSendConfigurationDirectiveFile, reopens that
     * file, and checks that its first seven bytes equal baseConfigurationMessage.
     */
    public void testConfigureReceiver() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator
                .outputStream(baseSendConfigurationDirectiveFile);
        InputStream inputStream = streamGenerator.inputStream(dummyFile);
        try {
            Gen2RfSrsDeviceIO instance = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new SrsConfiguration());
            instance.configureReceiver();
            // Flushing and closing before the path is reopened for reading makes sure everything
            // written has reached the file.
            outputStream.flush();
            outputStream.close();
            inputStream = streamGenerator
                    .inputStream(baseSendConfigurationDirectiveFile);
            byte[] actualMessage = new byte[7];
            // A single read must fill all seven bytes. A shorter file, or a read that returns
            // fewer bytes, fails the length assertion before the content is compared.
            int bytesRead = inputStream.read(actualMessage);
            assertEquals(actualMessage.length, bytesRead);
            assertEquals(ByteUtil.toHexString(actualMessage),
                    baseConfigurationMessage);
            inputStream.close();
        } catch (IOException e) {
            scaExceptionIgnoredRemoval(e);
        }
    }

    /**
     * Same write-then-read-back pattern as testConfigureReceiver, with a fourteen-byte expected
     * sequence for powerDownClickers.
     */
    public void testPowerDown() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator
                .outputStream(basePowerDownFile);
        InputStream inputStream = streamGenerator.inputStream(dummyFile);
        try {
            Gen2RfSrsDeviceIO instance = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new SrsConfiguration());
            instance.powerDownClickers();
            outputStream.flush();
            outputStream.close();
            inputStream = streamGenerator.inputStream(basePowerDownFile);
            byte[] actualMessage = new byte[14];
            // As above, one read call must return the full fourteen bytes for the comparison to go
            // ahead.
            int bytesRead = inputStream.read(actualMessage);
            assertEquals(actualMessage.length, bytesRead);
            assertEquals(ByteUtil.toHexString(actualMessage), powerDownMessage);
            inputStream.close();
        } catch (IOException e) {
            scaExceptionIgnoredRemoval(e);
        }

    }

    /**
     * Bypasses the input stream and hands the concatenated raw packets straight to the device's
     * onIncomingData. What is checked are the assertions inside this class's own
     * onIncomingData(Object), which receives the device's output as listener.
     */
    public void testOnIncomingData() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator.outputStream(dummyFile);
        InputStream inputStream = streamGenerator.inputStream(inDummyFile);
        try {
            EmulatedGen2SRSDeviceIO instace = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new EmulatedSrsConfiguration());
            instace.setKeypadDataListener(this);
            instace.startDataNotification();
            // 37 packets of 34 bytes each give a 1258-byte buffer.
            byte[] data = new byte[rawPackets.length * RAW_DATA_PACKET_SIZE];
            int index = 0;
            for (String rawData : rawPackets) {
                byte[] packet = ByteUtil.fromHexString(rawData);
                // Packet i lands at offset i * 34; for example, the third packet (index 2) starts
                // at byte 68, directly after the first two.
                System.arraycopy(packet, 0, data, index * RAW_DATA_PACKET_SIZE,
                        RAW_DATA_PACKET_SIZE);
                index++;
            }
            // Voting is switched on after notification has started and before any data is fed, so
            // the packets arrive while voting is enabled.
            instace.setVotingEnabled(true);
            instace.onIncomingData(data);
            instace.stopDataNotification();
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            scaExceptionIgnoredRemoval(e);
        }

    }

    /**
     * Differs from SrsConfiguration only in the base channel, which it pins to 0 whatever value is
     * set.
     */
    public static class EmulatedSrsConfiguration extends SrsConfiguration {

        @Override
        public int getBaseChannel() {
            return 0;
        }

    }

    /**
     * Ignores anything that is not a Collection. For a collection, the total of Responses and
     * Joins together must equal rawPackets.length. Responses must have pad IDs 1, 2, 3 and so on
     * in delivery order, each with DEFAULT_VOTE. Joins must match clickerSerials in order. For
     * example, the sequence Response, Join, Response expects pad IDs 1 and 2 and the serial
     * "1DEC88".
     */
    public void onIncomingData(Object data) {
        int count = 1;
        int index = 0;
        // Only five serials are listed, so a sixth Join in one delivery would index past the array
        // and throw ArrayIndexOutOfBoundsException.
        String[] clickerSerials = new String[] { "1DEC88", "202530", "1B3FBC",
                "104CC0", "202305" };
        if (data instanceof Collection<?>) {

            assertEquals(((Collection<?>) data).size(), rawPackets.length);

            Iterator<?> iterator = ((Collection<?>) data).iterator();
            Object dataItem;
            while (iterator.hasNext()) {
                dataItem = iterator.next();
                if (dataItem instanceof Response) {
                    Response response = (Response) dataItem;
                    // count advances only on Responses, so pad IDs must be consecutive across
                    // Responses even when Joins are interleaved.
                    assertEquals(response.getPadID(), count);
                    assertEquals(response.getVote(), DEFAULT_VOTE);
                    count++;
                } else if (dataItem instanceof Join) {
                    Join joinBean = (Join) dataItem;
                    assertEquals(joinBean.getClickerId(), clickerSerials[index]);
                    index++;
                }
            }
        }
    }

    /**
     * Checks that startClass brings the notification thread up and endClass takes it down. Running
     * the cycle twice shows the thread can start again after endClass. The assertion right after
     * endClass expects the thread to be no longer alive by the time endClass returns.
     */
    public void testNotificationThread() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator.outputStream(dummyFile);
        InputStream inputStream = streamGenerator.inputStream(inDummyFile);
        try {
            EmulatedGen2SRSDeviceIO instace = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new SrsConfiguration());
            assertFalse("Notification Thread is dead", instace
                    .isNotificationThreadAlive());
            instace.startClass(new MappedRoster(),
                    new StubSrsClassConfiguration());
            assertTrue("Notification Thread is alive", instace
                    .isNotificationThreadAlive());
            instace.endClass();
            assertFalse("Notification Thread is dead", instace
                    .isNotificationThreadAlive());
            instace.startClass(new MappedRoster(),
                    new StubSrsClassConfiguration());
            assertTrue("Notification Thread is alive", instace
                    .isNotificationThreadAlive());
            instace.endClass();
            assertFalse("Notification Thread is dead", instace
                    .isNotificationThreadAlive());
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            scaExceptionIgnoredRemoval(e);
        }
    }

    /**
     * Every case sets autoSendResponse, reapplies the configuration and sets the delivery mode
     * before calling createKeypadMaskforVoting, so no case depends on what the previous one left
     * behind. Arrays.equals means both the mask length and the byte order must match.
     */
    public void testCreateKeypadMask() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator.outputStream(dummyFile);
        InputStream inputStream = streamGenerator.inputStream(inDummyFile);
        try {
            Gen2RfSrsDeviceIO instance = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new SrsConfiguration());
            // 3 answer choices
            IQuestion question = new StubQuestion(3, AnswerFormat.ALPHA);
            // This configuration object replaces the one given to the constructor, and the cases
            // below keep changing this same object.
            ISrsConfiguration config = new SrsConfiguration();
            config.setAutoSendResponse(false);
            instance.setConfiguration(config);
            ((EmulatedGen2SRSDeviceIO) instance).setCurrentMode(DeliveryMode.TMA);
            KeypadMask mask = instance.createKeypadMaskforVoting(question);
            assertTrue(
                    "Verifying keypad mask with 3 answer choices in TMA with autosend off",
                    Arrays.equals(new byte[] { (byte) 0xF1, (byte) 0x1F },
                            mask.getBytes()));
            // 8 answer choices
            config.setAutoSendResponse(false);
            instance.setConfiguration(config);
            question = new StubQuestion(8, AnswerFormat.ALPHA);
            ((EmulatedGen2SRSDeviceIO) instance).setCurrentMode(DeliveryMode.TMA);
            mask = instance.createKeypadMaskforVoting(question);
            assertTrue(
                    "Verifying keypad mask with 8 answer choices in TMA with autosend off",
                    Arrays.equals(new byte[] { (byte) 0x01, (byte) 0x1E },
                            mask.getBytes()));
            // 9 answer choices with autosend enabled
            config.setAutoSendResponse(true);
            instance.setConfiguration(config);
            question = new StubQuestion(9, AnswerFormat.ALPHA);
            ((EmulatedGen2SRSDeviceIO) instance).setCurrentMode(DeliveryMode.TMA);
            mask = instance.createKeypadMaskforVoting(question);
            assertTrue(
                    "Verifying keypad mask with 9 answer choices in TMA with autosend on",
                    Arrays.equals(new byte[] { (byte) 0x01, (byte) 0x1C },
                            mask.getBytes()));
            // Numeric question
            config.setAutoSendResponse(false);
            instance.setConfiguration(config);
            question = new StubQuestion(1, AnswerFormat.NUMERIC);
            ((EmulatedGen2SRSDeviceIO) instance).setCurrentMode(DeliveryMode.TMA);
            mask = instance.createKeypadMaskforVoting(question);
            assertTrue(
                    "Verifying keypad mask with numeric question in TMA",
                    Arrays.equals(new byte[] { (byte) 0x00, (byte) 0x04 },
                            mask.getBytes()));
            // SMA
            config.setAutoSendResponse(false);
            instance.setConfiguration(config);
            question = new StubQuestion(1, AnswerFormat.NUMERIC);
            ((EmulatedGen2SRSDeviceIO) instance).setCurrentMode(DeliveryMode.SMA);
            mask = instance.createKeypadMaskforVoting(question);
            assertTrue(
                    "Verifying keypad mask with numeric question in SMA",
                    Arrays.equals(new byte[] { (byte) 0x00, (byte) 0x00 },
                            mask.getBytes()));
        } catch (IOException e) {
            scaExceptionIgnoredRemoval(e);
        }
    }

    /**
     * Uses the four-argument constructor with the flush flag set to true. Its output goes to
     * startEndClassFile, but nothing here reads that file back.
     */
    public void testStartEndClass() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator
                .outputStream(startEndClassFile);
        InputStream inputStream = streamGenerator.inputStream(inDummyFile);
        try {
            EmulatedGen2SRSDeviceIO instance = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new SrsConfiguration(), true);

            List<IResponder> students = createStudentList();
            IRoster roster = new MappedRoster(students, RosterType.HE);

            StubSrsClassConfiguration classConfiguration = new StubSrsClassConfiguration();

            // A null roster and null configuration are accepted, and they leave the poll group at
            // its starting value of 1023.
            instance.startClass(null, null);
            assertEquals("Checks default polling group", 1023, instance
                    .getPollGroup());
            instance.endClass();

            instance.startClass(roster, classConfiguration);
            // startClass starts the notification thread (as testNotificationThread shows), so it
            // is stopped here before the class state is checked.
            instance.stopDataNotification();
            assertEquals("Updated the polling group based on the roster", 15,
                    instance.getPollGroup());
            assertEquals("Join should be enabled on HE roster", instance
                    .isJoinEnabled(), true);
            // endClass turns join off again after an HE class.
            instance.endClass();
            assertEquals(instance.isJoinEnabled(), false);

            // A later null roster does not reset the poll group; the 15 set by the HE roster
            // carries over.
            instance.startClass(null, null);
            assertEquals("Retains the last valid polling group", 15, instance
                    .getPollGroup());
            instance.endClass();

            // Same students as a K12 roster: the poll group stays at 15 and join stays off.
            instance.startClass(
                    new MappedRoster(students, RosterType.K12),
                    classConfiguration);
            instance.stopDataNotification();
            assertEquals("Retains the last valid polling group", 15, instance
                    .getPollGroup());
            assertEquals("Join should be disabled on K12 roster", instance
                    .isJoinEnabled(), false);
            instance.endClass();
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            scaExceptionIgnoredRemoval(e);
        }
    }

    /**
     * The same dummyFile serves as both input and output. With the streams open, all four calls
     * must return true. After the output stream is closed, each must return false.
     */
    public void testExceptionsOnStartEndClassAndVoting() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator.outputStream(dummyFile);
        InputStream inputStream = streamGenerator.inputStream(dummyFile);
        try {
            EmulatedGen2SRSDeviceIO instance = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new SrsConfiguration());

            IRoster roster = createRoster(RosterType.K12);
            StubSrsClassConfiguration classConfig = new StubSrsClassConfiguration();
            assertTrue(instance.startClass(roster, classConfig));
            // Stops the notification thread that startClass started, before voting begins.
            instance.stopDataNotification();
            IQuestion question = new StubQuestion(2, AnswerFormat.ALPHA);
            assertTrue(instance.startVoting(question));
            assertTrue(instance.endVoting());
            assertTrue(instance.endClass());

            // Closing the output here is what makes every later call fail.
            outputStream.close();

            assertFalse(instance.startClass(roster, classConfig));
            assertFalse(instance.startVoting(question));
            assertFalse(instance.endVoting());
            assertFalse(instance.endClass());

            inputStream.close();
        } catch (IOException e) {
            scaExceptionIgnoredRemoval(e);
        }
    }

    /**
     * Both startVoting overloads must return false for null. The casts are needed because a bare
     * null would fit both the IQuestion and the List<ITest> overloads, and the call would be
     * ambiguous.
     */
    public void testStartVotingWithNullTestOrNullQuestion() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator.outputStream(dummyFile);
        InputStream inputStream = streamGenerator.inputStream(dummyFile);
        try {
            EmulatedGen2SRSDeviceIO instance = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new SrsConfiguration());
            assertFalse(instance.startVoting((IQuestion) null));
            assertFalse(instance.startVoting((List<ITest>) null));
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            scaExceptionIgnoredRemoval(e);
        }
    }

    /**
     * Runs an HE class with one voting round on two-choice alpha questions, with showCorrectAnswer
     * turned on before the class starts. The three sleeps add up to 5 seconds of waiting. The
     * catch takes Exception because Thread.sleep can throw InterruptedException.
     */
    public void testStartEndTmaVoting() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator
                .outputStream(startEndVotingTmaFile);
        InputStream inputStream = streamGenerator.inputStream(inDummyFile);
        try {

            EmulatedGen2SRSDeviceIO instance = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new SrsConfiguration(), true);
            List<IResponder> students = createStudentListWithValidSerialnumbers();
            IRoster roster = new MappedRoster(students, RosterType.HE);

            StubSrsClassConfiguration classConfig = new StubSrsClassConfiguration();
            // This changes the configuration object held by the instance itself, and it must
            // happen before startClass.
            instance.getConfiguration().setShowCorrectAnswer(true);
            instance.startClass(roster, classConfig);

            Thread.sleep(500);

            IQuestion question = new StubQuestion(2, AnswerFormat.ALPHA);
            instance.startVoting(question);

            Thread.sleep(500);

            instance.endVoting();

            Thread.sleep(4000);

            instance.endClass();
            outputStream.close();
            inputStream.close();

            inputStream = streamGenerator.inputStream(startEndVotingTmaFile);
            // The buffer holds half the expected hex length in bytes. The test passes if one read
            // fills it, whatever the bytes are.
            byte[] actualMessage = new byte[expectedStartEndVotingTma.length() / 2];

            int bytesRead = inputStream.read(actualMessage);
            assertEquals(actualMessage.length, bytesRead);

        } catch (Exception e) {
            scaExceptionIgnoredRemoval(e);
        }
    }

    /**
     * Starts a K12 class and votes on the two-test list from createTests without any sleeps
     * between steps. It then checks the whole output file against the adjusted SMA constant.
     */
    public void testStartEndSmaVoting() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator
                .outputStream(startEndVotingSmaFile);
        InputStream inputStream = streamGenerator.inputStream(inDummyFile);
        try {

            EmulatedGen2SRSDeviceIO instance = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new SrsConfiguration(), true);
            List<IResponder> students = createStudentListWithValidSerialnumbers();

            instance.startClass(new MappedRoster(students,
                    RosterType.K12), new StubSrsClassConfiguration());

            instance.startVoting(createTests());

            instance.endVoting();

            instance.endClass();
            outputStream.close();
            inputStream.close();

            inputStream = streamGenerator.inputStream(startEndVotingSmaFile);
            byte[] actualMessage = new byte[expectedStartEndVotingSma.length() / 2];

            int bytesRead = inputStream.read(actualMessage);
            assertEquals(actualMessage.length, bytesRead);
            // replaceFirst treats its first argument as a regular expression, but this one
            // contains only hex digits, so it matches literally. Only the first occurrence is
            // replaced.
            assertEquals(ByteUtil.toHexString(actualMessage),
                    expectedStartEndVotingSma.replaceFirst(
                            "50A0909FF7F020414000000",
                            "3020100020302010002050A"));

        } catch (Exception e) {
            scaExceptionIgnoredRemoval(e);
        }
    }

    /**
     * Starts and ends an HE class with one second in between, then requires the join output file
     * to equal expectedJoinHeMessage byte for byte.
     */
    public void testHEJoins() {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator.outputStream(joinHeFile);
        InputStream inputStream = streamGenerator.inputStream(inDummyFile);
        try {
            EmulatedGen2SRSDeviceIO instance = new EmulatedGen2SRSDeviceIO(
                    inputStream, outputStream, new SrsConfiguration(), true);
            List<IResponder> students = createStudentListWithValidSerialnumbers();

            instance.startClass(new MappedRoster(students,
                    RosterType.HE), new StubSrsClassConfiguration());
            Thread.sleep(1000);
            instance.endClass();
            outputStream.close();
            inputStream.close();

            inputStream = streamGenerator.inputStream(joinHeFile);
            // The buffer size follows from the expected constant, so editing that constant also
            // changes how many bytes must be read.
            byte[] actualMessage = new byte[expectedJoinHeMessage.length() / 2];

            int bytesRead = inputStream.read(actualMessage);
            assertEquals(actualMessage.length, bytesRead);
            assertEquals(ByteUtil.toHexString(actualMessage),
                    expectedJoinHeMessage);

        } catch (Exception e) {
            scaExceptionIgnoredRemoval(e);
        }
    }

    /**
     * Builds an instance on dummyFile and inDummyFile with a default configuration. Neither stream
     * is closed here, so that is left to the caller. The declared return type hides the
     * emulated-only setters unless the caller casts.
     */
    public static Gen2RfSrsDeviceIO createSrsDeviceIO() throws IOException {
        EmulatedStreamFileGenerator streamGenerator = new EmulatedStreamFileGenerator();
        OutputStream outputStream = streamGenerator.outputStream(dummyFile);
        InputStream inputStream = streamGenerator.inputStream(inDummyFile);
        return new EmulatedGen2SRSDeviceIO(inputStream, outputStream,
                new SrsConfiguration());
    }

    /**
     * Ten responders with pad IDs 1 to 10, wrapped in a roster of the requested type.
     */
    public static IRoster createRoster(RosterType type) {
        List<IResponder> students = createStudentListWithValidSerialnumbers();
        return new MappedRoster(students, type);
    }

    /**
     * Same serials and pad IDs as createRoster, but each responder also carries its own
     * Cornerstone ID string.
     */
    public static IRoster createValidCornerstoneRoster(RosterType type) {
        List<IResponder> students = createStudentListWithValidCornerstoneStudentIDs();
        return new MappedRoster(students, type);
    }

    /**
     * Serials are generated from sequence numbers; see createStudentList(int).
     */
    public static IRoster createRosterWithNumStudents(RosterType type,
            int numStudents) {
        Collection<IResponder> students = createStudentList(numStudents);
        return new MappedRoster(students, type);
    }

    /**
     * Returns a new, empty, mutable list on every call.
     */
    public static List<IResponder> createEmptyStudentList() {
        List<IResponder> responders = new ArrayList<IResponder>();
        return responders;
    }

    /**
     * Nine responders whose pad IDs run from -1 to 400. testStartEndClass builds its HE and K12
     * rosters from this list.
     */
    public static List<IResponder> createStudentList() {
        List<IResponder> testStudents = new ArrayList<IResponder>();
        testStudents.add(new Responder("FFFFFF", -1));
        testStudents.add(new Responder("3F0001", 1));
        testStudents.add(new Responder("30000F", 100));
        testStudents.add(new Responder("2F0010", 151));
        testStudents.add(new Responder("00201F", 200));
        testStudents.add(new Responder("001F20", 275));
        testStudents.add(new Responder("00102F", 300));
        testStudents.add(new Responder("000F30", 325));
        testStudents.add(new Responder("00003F", 400));
        return testStudents;
    }

    /**
     * The serials here include the five that onIncomingData(Object) expects in Join results.
     */
    public static List<IResponder> createStudentListWithValidSerialnumbers() {
        List<IResponder> testStudents = new ArrayList<IResponder>();
        testStudents.add(new Responder("100357", 1));
        testStudents.add(new Responder("1DEC88", 2));
        testStudents.add(new Responder("202083", 3));
        testStudents.add(new Responder("1B3FBC", 4));
        testStudents.add(new Responder("20260E", 5));
        testStudents.add(new Responder("104CC0", 6));
        testStudents.add(new Responder("1FC25B", 7));
        testStudents.add(new Responder("202530", 8));
        testStudents.add(new Responder("202305", 9));
        testStudents.add(new Responder("1FC214", 10));
        return testStudents;
    }

    /**
     * The pad IDs and serials match createStudentListWithValidSerialnumbers one for one; only the
     * Cornerstone IDs are added.
     */
    public static List<IResponder> createStudentListWithValidCornerstoneStudentIDs() {
        List<IResponder> testStudents = new ArrayList<IResponder>();
        Responder bean1 = new Responder("100357", 1);
        Responder bean2 = new Responder("1DEC88", 2);
        Responder bean3 = new Responder("202083", 3);
        Responder bean4 = new Responder("1B3FBC", 4);
        Responder bean5 = new Responder("20260E", 5);
        Responder bean6 = new Responder("104CC0", 6);
        Responder bean7 = new Responder("1FC25B", 7);
        Responder bean8 = new Responder("202530", 8);
        Responder bean9 = new Responder("202305", 9);
        Responder bean10 = new Responder("1FC214", 10);
        bean1.setCornerstoneId("4366F65B-2A3C-4610-BFE5-9C3000E29ABA");
        bean2.setCornerstoneId("3C318937-E58A-42F3-8ECE-9C2C011E19D9");
        bean3.setCornerstoneId("844EF26A-7FD3-4075-8147-9C2C011E1BE3");
        bean4.setCornerstoneId("52CFCB08-774F-4BD0-869B-9C2C011E1BE3");
        bean5.setCornerstoneId("D0118CF2-4E73-4B52-9E8A-9C2C011E1BE3");
        bean6.setCornerstoneId("D7A394D8-C640-4C9E-A3CD-9C2C011E1BE3");
        bean7.setCornerstoneId("3B3C1412-3572-4060-AB6B-9C2C011E1BE3");
        bean8.setCornerstoneId("155A29FB-3C1A-4210-AD55-9C2C011E1BE3");
        bean9.setCornerstoneId("12B77A60-2241-40BD-8C28-9C2C011E1BE6");
        bean10.setCornerstoneId("53D786B1-5C10-4ED0-80C9-9C2C011E1BE8");
        testStudents.add(bean1);
        testStudents.add(bean2);
        testStudents.add(bean3);
        testStudents.add(bean4);
        testStudents.add(bean5);
        testStudents.add(bean6);
        testStudents.add(bean7);
        testStudents.add(bean8);
        testStudents.add(bean9);
        testStudents.add(bean10);
        return testStudents;
    }

    /**
     * The serial is i written as upper-case hex padded to at least six digits: 10 gives "00000A"
     * and 255 gives "0000FF". Above 0xFFFFFF the width grows to seven digits. A count of zero or
     * less returns an empty list, and every responder shares the same Cornerstone ID.
     */
    public static Collection<IResponder> createStudentList(int numStudents) {

        List<IResponder> testStudents = new ArrayList<IResponder>();
        for (int i = 1; i <= numStudents; i++) {
            String serial = String.format("%06X", i);
            Responder item = new Responder(serial, i);
            item.setCornerstoneId("4366F65B-2A3C-4610-BFE5-9C3000E29ABA");
            testStudents.add(item);
        }
        return testStudents;
    }

    /**
     * Two tests: the first built from the eight questions of createQuestions(), the second from
     * the six of createQuestions2().
     */
    public static List<ITest> createTests() {
        List<ITest> tests = new ArrayList<ITest>();
        tests.add(new StubTest(createQuestions()));
        tests.add(new StubTest(createQuestions2()));
        return tests;
    }

    /**
     * Wraps the caller's question list in a single test inside a new one-element list.
     */
    public static List<ITest> createTest(List<IQuestion> questionList) {
        List<ITest> tests = new ArrayList<ITest>();
        tests.add(new StubTest(questionList));
        return tests;
    }

    /**
     * A single test over createQuestions(), returned directly rather than in a list.
     */
    public static ITest createTest() {
        return new StubTest(createQuestions());
    }

    public static List<ITest> createTestContainingQuestionWithUnknownQuestionType() {
        List<ITest> tests = new ArrayList<ITest>();
        tests.add(new StubTest(createQuestionsWithUnknownQuestionType()));
        return tests;
    }

    public static List<IQuestion> createQuestionsWithUnknownQuestionType() {
        List<IQuestion> questions = new ArrayList<IQuestion>();
        questions.add(new StubQuestion(1, AnswerFormat.ALPHA));
        StubQuestion invalidQuestion = new StubQuestion(2, AnswerFormat.ALPHA);
        invalidQuestion.setType(QuestionType.NO_VOTE);
        questions.add(new StubQuestion(3, AnswerFormat.ALPHA));
        questions.add(new StubQuestion(4, AnswerFormat.NUMERIC));
        questions.add(new StubQuestion(5, AnswerFormat.NUMERIC));
        questions.add(new StubQuestion(6, AnswerFormat.NUMERIC));
        questions.add(new StubQuestion(7, AnswerFormat.ALPHA));
        questions.add(new StubQuestion(8, AnswerFormat.ALPHA));
        return questions;
    }

    public static List<IQuestion> createQuestions() {
        List<IQuestion> questions = new ArrayList<IQuestion>();
        questions.add(new StubQuestion(1, AnswerFormat.ALPHA));
        questions.add(new StubQuestion(2, AnswerFormat.NUMERIC));
        questions.add(new StubQuestion(3, AnswerFormat.ALPHA));
        questions.add(new StubQuestion(4, AnswerFormat.NUMERIC));
        questions.add(new StubQuestion(5, AnswerFormat.NUMERIC));
        questions.add(new StubQuestion(6, AnswerFormat.NUMERIC));
        questions.add(new StubQuestion(7, AnswerFormat.ALPHA));
        questions.add(new StubQuestion(8, AnswerFormat.ALPHA));
        return questions;
    }

    public static List<IQuestion> createQuestions2() {
        List<IQuestion> questions = new ArrayList<IQuestion>();
        questions.add(new StubQuestion(1, AnswerFormat.ALPHA));
        questions.add(new StubQuestion(2, AnswerFormat.NUMERIC));
        questions.add(new StubQuestion(3, AnswerFormat.NUMERIC));
        questions.add(new StubQuestion(6, AnswerFormat.ALPHA));
        questions.add(new StubQuestion(7, AnswerFormat.ALPHA));
        questions.add(new StubQuestion(8, AnswerFormat.ALPHA));
        return questions;
    }

    /**
     * The format cycles with i % 4 through ALPHA, LET_USER_CHOOSE_KEY_TYPE, NUMERIC and
     * SMS_TEXT_MESSAGING. The first StubQuestion argument cycles 1 to 10 through (i % 10) + 1. For
     * example, i = 13 gives LET_USER_CHOOSE_KEY_TYPE and 4. A count of zero or less returns an
     * empty list.
     */
    public static List<IQuestion> createQuestions(int numQuestions) {
        List<IQuestion> questions = new ArrayList<IQuestion>();

        for (int i = 0; i < numQuestions; i++) {
            int res = i % 4;
            // Because i is never negative, i % 4 is always 0 to 3, so the switch always sets the
            // format and this starting value is always overwritten.
            AnswerFormat format = AnswerFormat.ALPHA;

            switch (res) {
            case 0:
                format = AnswerFormat.ALPHA;
                break;
            case 1:
                format = AnswerFormat.LET_USER_CHOOSE_KEY_TYPE;
                break;
            case 2:
                format = AnswerFormat.NUMERIC;
                break;
            case 3:
                format = AnswerFormat.SMS_TEXT_MESSAGING;
                break;
            }

            questions.add(new StubQuestion((i % 10) + 1, format));
        }

        return questions;

    }

    /**
     * Accepts null. For a non-null exception it only calls toString and discards the result, then
     * returns normally.
     */
    private void scaExceptionIgnoredRemoval(Exception e) {
        if (e != null) {
            e.toString();
        }
    }

    /**
     * Subclass used by every test. It assigns the superclass fields responseFilter, isFlushBuffer,
     * configuration, currentMode and joinManager directly, so tests can set up state without going
     * through the device protocol.
     */
    public static class EmulatedGen2SRSDeviceIO extends Gen2RfSrsDeviceIO {

        /**
         * Replaces the filter the superclass built with a ResponseFilter(2500L) and sets
         * isFlushBuffer to false.
         */
        public EmulatedGen2SRSDeviceIO(InputStream inputStream,
                OutputStream outputStream, ISrsConfiguration configuration)
                throws IOException {
            super(inputStream, outputStream, configuration);
            responseFilter = new ResponseFilter(2500L);
            isFlushBuffer = false;
        }

        /*
         * Useful for testing start and end class tests
         */
        public EmulatedGen2SRSDeviceIO(InputStream inputStream,
                OutputStream outputStream, ISrsConfiguration configuration,
                boolean isFlushBuffer) throws IOException {
            // Unlike the three-argument form, this keeps whatever responseFilter the superclass
            // constructor set up and changes only the flush flag. The tests that compare written
            // bytes pass true.
            super(inputStream, outputStream, configuration);
            this.isFlushBuffer = isFlushBuffer;
        }

        /*
         * Exposes superclass methods to the tests
         */
        @Override
        public boolean isNotificationThreadAlive() {
            return super.isNotificationThreadAlive();
        }

        @Override
        public short getPollGroup() {
            return super.getPollGroup();
        }

        /**
         * Assigns the field directly rather than calling super.setConfiguration, so any extra work
         * the superclass setter does is skipped.
         */
        @Override
        public void setConfiguration(ISrsConfiguration configuration) {
            this.configuration = configuration;
        }

        public void setCurrentMode(DeliveryMode currentMode) {
            this.currentMode = currentMode;
        }

        @Override
        public void setVotingEnabled(boolean isVotingEnabled) {
            super.setVotingEnabled(isVotingEnabled);
        }

        @Override
        public void startDataNotification() {
            super.startDataNotification();
        }

        @Override
        public void stopDataNotification() {
            super.stopDataNotification();
        }

        /**
         * Replaces the joinManager field so a test can supply its own JoinManager.
         */
        public void setJoinManager(JoinManager manager) {
            this.joinManager = manager;
        }
    }
}
