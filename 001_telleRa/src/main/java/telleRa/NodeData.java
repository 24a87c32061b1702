package telleRa;

/**
* Data block with five short values and four byte buffers.
*/
public class NodeData extends NodeBase {
	public short status;
	public short flags;
	public short width;
	public short height;
	public short depth;
	public byte[] bufferA;
	public byte[] bufferB;
	public byte[] bufferC;
	public byte[] bufferD;
	/**
	 * These static fields are not final, so any code can reassign them.
	 */
	static public short MODE_ONE = 1;
	static public short MODE_TWO_K = 2048;
	static public short MODE_ONE_B = 1;
	static public short MODE_TWO_B = 2;
	/** 
    * Create a data block with given values.
  	* @param st The status.
  	* @param fl The flags.
  	* @param w The width.
  	* @param h The height.
  	* @param dp The depth.
  	* @param a The A buffer.
  	* @param b The B buffer.
  	* @param c The C buffer.
  	* @param d The D buffer. 
    */
	public NodeData(short st, short fl, short w, short h, short dp, byte[] a, byte[] b, byte[] c, byte[] d) {
		status = st;
		flags = fl;
		width = w;
		height = h;
		depth = dp;
		//
		bufferA = a;
		bufferB = b;
		bufferC = c;
		bufferD = d;
	}
}
