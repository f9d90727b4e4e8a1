package zalritia.dm.deviceapi.xml;

/**
 * This class defines what kind of answers can be recorded on the device.
 */
public enum AnswerFormat {

    /** AnswerFormat built for numeric questions */
    NUMERIC("Numeric"),
    /** AnswerFormat built for letter questions */
    ALPHA("Alpha"),
    /** AnswerFormat that lets the user choose the key type */
    LET_USER_CHOOSE_KEY_TYPE("Let user choose key type"),
    /** AnswerFormat built for SMS */
    SMS_TEXT_MESSAGING("SMS text messaging"),
    /** AnswerFormat built for unsupported questions */
    UNSUPPORTED("Unsupported");

    /**
     * Set once by the constructor; toString returns it unchanged, so the text is what callers see
     * and compare.
     */
    private String description = "";

    AnswerFormat(String description) {
        this.description = description;
    }

    /**
     * Gives string representation of the uniquely defined AnswerFormat
     *
     * @return a string representation of the AnswerFormat
     */
    public String toString() {
        // Returns the human-readable label, not the constant name; name() still gives "ALPHA" and
        // friends, and AnswerFormatTest pins these exact strings.
        return description;
    }

    /**
     * Tells whether or not AnswerFormat is alpha
     *
     * @return true if alpha, false if not
     */
    public boolean isAlpha() { return equals(ALPHA); }

    /**
     * Tells whether or not AnswerFormat is numeric
     *
     * @return true if numeric, false if not
     */
    public boolean isNumeric() { return equals(NUMERIC); }

    /**
     * Tells whether or not AnswerFormat lets the user choose the key type.
     *
     * @return true if the user chooses the key type, false if not
     */
    public boolean isLetUserChooseKeyType() {
        return equals(LET_USER_CHOOSE_KEY_TYPE);
    }

    /**
     * Tells whether or not AnswerFormat is SMS
     *
     * @return true if SMS, false if not
     */
    public boolean isSmsTextMessaging() { return equals(SMS_TEXT_MESSAGING); }

    /**
     * UNSUPPORTED is the fallback format; unlike the other predicates it has no test in
     * AnswerFormatTest.
     */
    public boolean isUnsupported() { return equals(UNSUPPORTED); }

}
