/*
 * Holds an option's label, index and enabled flag, which defaults to true.
 */
package telleRa;

/**
 * 选项条目，含标签、序号及可用标记
 *
 */
public class OptionEntry
{
    String label;
    
    public int index;
    
    public boolean enabled = true;
   
}
