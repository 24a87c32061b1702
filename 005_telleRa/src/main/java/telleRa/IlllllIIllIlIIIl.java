package telleRa;

/**
 * Plain holder. All four ints start at 0 and name starts at null.
 */
public class IlllllIIllIlIIIl {
    public int first = 0;
    public int second = 0;
    public int third = 0;
    public int fourth = 0;
    public String name = null;
}
