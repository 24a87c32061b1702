/*
 * Declares an empty public class with no fields or methods.
 */
package telleRa;

public class ReservedHolder {
}
