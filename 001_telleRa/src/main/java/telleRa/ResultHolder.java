/*
 * Holds a label, one byte array and an array of byte chunks, each null until set.
 */
package telleRa;

public class ResultHolder {

	public String label  = null;
	public byte[] bytes = null;
	public byte[][] chunks = null;
	
}
