/*
 * Feedback mood sent to the server; the happy button sends positive, the form negative.
 */
package torrazo.feedback;

public enum Sentiment {
    positive,
    negative,
    unknown
}
