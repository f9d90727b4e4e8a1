package zalritia.dm.receivers.gen3;

import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IQuestionChoice;
import zalritia.dm.deviceapi.xml.QuestionType;

import java.util.List;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * Builds the single settings byte for a gen3 request_questions message. Most other IQuestion
 * members return fixed placeholder values.
 */
public class Gen3SmaQuestion implements IQuestion {
	
	/*
	 * Constants for the way the global keypad lock mask works.  These constants
	 * correspond to the keypad lock formatted byte.
	 * 
	 * To use this simply set an instance variable numberOfChoices to one of the constants
	 * below and call the method getFormattedByte.  All of the necessary logic is carried
	 * out internally in the method.
	 */
	public static final int KEY_LOCK_ALL = 0b00000000;
	
	/**
	 * These values are counts from 1 to 10. getFormattedByte shifts them into bits 3 to 6.
	 */
	public static final int KEY_ALLOW_ONLY_ONE  = 0b00000001;
	public static final int KEY_ALLOW_ONE_TO_TWO = 0b00000010;
	public static final int KEY_ALLOW_ONE_TO_THREE = 0b00000011;
	public static final int KEY_ALLOW_ONE_TO_FOUR = 0b00000100;
	public static final int KEY_ALLOW_ONE_TO_FIVE = 0b00000101;
	public static final int KEY_ALLOW_ONE_TO_SIX = 0b00000110;
	public static final int KEY_ALLOW_ONE_TO_SEVEN = 0b00000111;
	public static final int KEY_ALLOW_ONE_TO_EIGHT = 0b00001000;
	public static final int KEY_ALLOW_ONE_TO_NINE = 0b00001001;
	public static final int KEY_ALLOW_ONE_TO_NINE_AND_ZERO = 0b00001010;
	
	/*
	 * This will let the receiver track the global mask settings for each clicker that becomes connected.
	 */
	public static final int KEY_TRACK_GLOBAL_MASK_SETTINGS = 0b0001111;
	
	public static final int QUESTION_USER_CHOICE = 0b00000000; // Receiver chooses number vs. letters based on QROUP status
	public static final int QUESTION_USE_NUMBER_KEYS = 0b00000001; // Explicitly request number keys
	public static final int QUESTION_USE_LETTER_KEYS = 0b00000010; // Explicitly request letter keys
	
	public static final int QUESTION_USE_SMS_MESSAGING= 0b000000011; // Explicitly request SMS messaging
	
	/**
	 * Covers bits 3 to 6, the field that holds the choice count.
	 */
	private static final int GLOBAL_KEYPAD_MASK = 0b01111000;
	
	AnswerFormat answerFormat = AnswerFormat.NUMERIC;
	int numberOfChoices = 0;
	int customKeypadMask = 0;
	QuestionType questionType = QuestionType.MULTIPLE_CHOICE;
	
	// getters
	public QuestionType getQuestionType() { return questionType; }
	public List<String> getCorrectAnswers() { 
		throw new NotImplementedException();
	}
	public int getNumberOfChoices() { return numberOfChoices; }
	public int getCustomKeypadMask() { return customKeypadMask; }
	public AnswerFormat getAnswerFormat() { return answerFormat; }
	
	// setters
	public void setQuestionType(QuestionType questionType) { this.questionType = questionType; }
	public void setNumberOfChoices(int numberOfChoices) { 
		// Accepts 0 to 10 and 15 (the track-global value). Anything else throws, and the previous
		// value is kept.
		if ((numberOfChoices != 0b00001111) &&
			(numberOfChoices < KEY_LOCK_ALL || numberOfChoices > KEY_ALLOW_ONE_TO_NINE_AND_ZERO)) {
			throw new IllegalArgumentException("Number of choices is invalid");
		} else {
			this.numberOfChoices = numberOfChoices; 
		}
	}
	public void setCustomKeypadMask(int customKeypadMask) { this.customKeypadMask = customKeypadMask; }
	public void setAnswerFormat(AnswerFormat answerFormat) { this.answerFormat = answerFormat; }
	
	/*
	 * This method retrieves a single byte which represents the configuration of arguments in the
	 * request_questions message.
	 * 
	 */
	public byte getFormattedByte() {
		
		// If answerFormat matches no case, the byte stays 0.
		byte formattedByte = 0x00;
		
		// if the user has chosen a keypad mask there is more logic to be done in the phraseology of the byte's bits
		// If we get a question that has a custom keypad mask, we don't have to set the numberOfChoices
		// because the student is allowed to choose the "number of choices" from the custom keypad mask
		if (customKeypadMask > 0) {
			
			// With a custom mask, the choice field is always all ones (1111) whatever
			// numberOfChoices holds. Only the low two bits change.
			switch(answerFormat) {
				case NUMERIC:
					formattedByte = 0b01111001; break; //magic can answer numeric: 01111001
				case ALPHA:
					formattedByte = 0b01111010; break; //magic can answer alpha: 01111010
				case LET_USER_CHOOSE_KEY_TYPE:
					formattedByte = 0b01111000; break; //magic can answer all: 01111000
				case SMS_TEXT_MESSAGING:
					formattedByte = 0b01111011; break; // magic can SMS text messaging
				default:
					break;
			}	
		} else {
			// Question type (numeric or short answer questions will set the entire formatted byte to this value)
			if (questionType == QuestionType.NUMERIC) {
				// NUMERIC and SHORT_ANSWER question types ignore both answerFormat and
				// numberOfChoices.
				formattedByte = 0b01010001;
			} else if (questionType == QuestionType.SHORT_ANSWER) {
				formattedByte = 0b01010011;
			} else { // this will be the standard option (long, most common gen3 settings byte)
				
				switch(answerFormat) {
					case NUMERIC:
						// For 4 choices and NUMERIC: 4 << 3 = 0b00100000, OR 1 gives 0b00100001. A
						// value of 15 gives 0b01111001, the same byte as a custom mask with
						// NUMERIC.
						formattedByte = (byte)(numberOfChoices << 3 | 0b00000001); break; 
					case ALPHA:
						formattedByte = (byte)(numberOfChoices << 3 | 0b00000010); break;
					case LET_USER_CHOOSE_KEY_TYPE:
						formattedByte = (byte)(numberOfChoices << 3 | 0b00000000); break;
					case SMS_TEXT_MESSAGING:
						formattedByte = (byte)(numberOfChoices << 3 | 0b00000011); break;
					default:
						break;
				}
			}	
		}
		return formattedByte;	
	}
	
	
	// The following methods only exist for the use of fulfilling the IQuestion interface contract.
	public QuestionType getType() { return questionType; }
	/**
	 * Returns null, so callers must not iterate these choices.
	 */
	public List<IQuestionChoice> getChoices() { return null; }
	public String getStem() { return null; }
	public int getId() { return 0; }
	/**
	 * -1 is returned as a non-null value.
	 */
	public Double getTimeAllowed() { return new Double(-1); }
	public Double getTimeRemaining() { return new Double(-1); }
	public boolean requiresAllCorrect() { return false; }
	public boolean isTemporary() { return false; }
	public int getNumberOfChances() { return 0; }

}
