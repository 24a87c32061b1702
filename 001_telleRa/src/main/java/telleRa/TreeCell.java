/*
 * BaseCell subclass with mode, size and depth; the two-argument constructor sets only mode and
 * size.
 */
package telleRa;

public class TreeCell extends BaseCell {

    public int mode;
    public int size;
    public int depth;
    
    public TreeCell(int mode, int size) {
        this.mode = mode;
        this.size = size;
    }
    
    public TreeCell() {}
}
