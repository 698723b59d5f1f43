package notify

/** Where a running task reports to: progress, questions and values, and its result. */
interface Notifier {
    /**
     * msg may be any of the message classes below, another value, or null.
     */
    fun post(msg: Any?)

    fun send(result: SendResult)
}

/** A progress text; isError marks one that the user may cancel. */
data class ProgressMessage(val text: String, val isError: Boolean)

/** A question with a title and an optional comment. */
data class TitleMessage(val title: String, val comment: String?)

/**
 * message may be null.
 */
data class SendResult(val success: Boolean, val message: String?)
