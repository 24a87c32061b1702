/*
 * Declares an empty public class with no declared fields or methods.
 */
package telleRa;

public class UnusedHolder
{
	
}
