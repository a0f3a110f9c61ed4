/*
 * Features a rating request can come from; they pass between activities as name strings.
 */
package torrazo.feedback;

public enum RatingFeature {
    unknown,
    questionDetails
}
