package xs2.exception;

public class ExceptionMessages {

    public static final String INVALID_RECORD_ID_MESSAGE = "INVALID_RECORD_ID_MESSAGE";

    /**
     * Compares two exception messages.
     *
     * @param existingMessage original message instance
     * @param messageToCheck message to check
     * @return true if both messages are equal
     */
    public static boolean compareExceptionMessages(String existingMessage, String messageToCheck) {
        // Throws NullPointerException if either message is null, since String.compareTo
        // dereferences both.
        return existingMessage.compareTo(messageToCheck) == 0;
    }

}
