/*
 * Declares an empty class with no fields, methods or constructors.
 */
package telleRa;

public class EmptyHolder {}
