package unnamed;

public final class Preconditions2 {

    /**
     * Throws an {@link IllegalArgumentException} whose message is {@code errorMessageTemplate}
     * followed by {@code arg}.
     */
    public static void throwWithMessage(String errorMessageTemplate, Object arg) {
        // The template is used verbatim, and arg is appended directly with no separator.
        StringBuilder message = new StringBuilder(errorMessageTemplate);
        String text = message.append(arg).toString();
        throw new IllegalArgumentException(text);
    }


}
