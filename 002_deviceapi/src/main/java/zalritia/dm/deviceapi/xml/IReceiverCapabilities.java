package zalritia.dm.deviceapi.xml;

/**
 * Limits and feature flags reported by a receiver. The max values bound what may be sent to it.
 */
public interface IReceiverCapabilities extends IServiceAvailability
{
	/**
	 * @return the isNumericSupported
	 */
	boolean isNumericSupported();

	/**
	 * @return the isSmaSupported
	 */
	boolean isSmaSupported();

	/**
	 * @return the isSymbolicNumericSupported
	 */
	boolean isSymbolicNumericSupported();

	/**
	 * @return the isHomeworkSupported
	 */
	boolean isHomeworkSupported();

	/**
	 * @return the maxChoices
	 */
	int getMaxChoices();

	/**
	 * @return the maxNumberOfTest
	 */
	int getMaxNumberOfTest();

	/**
	 * @return the maxNumberOfQuestions
	 */
	int getMaxNumberOfQuestions();

	/**
	 * @return the maxNumberOfStudents
	 */
	int getMaxNumberOfStudents();

	/**
	 * @return the maxNumberOfCorrectAnswers
	 */
	int getMaxNumberOfCorrectAnswers();

	/**
	 * @return the isShortAnswerSupported
	 */
	boolean isShortAnswerSupported();

	/**
	 * @return the maxNumberOfShortAnswerCharacters
	 */
	int getMaxNumberOfShortAnswerCharacters();

	/**
	 * @return the shouldShowChannel
	 */
	boolean shouldShowChannel();

	/**
	 * @return the isEssayAnswerSupported
	 */
	boolean isEssayAnswerSupported();

	/**
	 * @return the maxNumberOfEssayAnswerCharacters
	 */
	int getMaxNumberOfEssayAnswerCharacters();

	/**
	 * @return the isGlobalMessagingSupported
	 */
	boolean isGlobalMessagingSupported();

	/**
	 * @return the isIndividualMessagingSupported
	 */
	boolean isIndividualMessagingSupported();

	/**
	 * @return the isLoginRequired
	 */
	boolean isLoginRequired();


}
