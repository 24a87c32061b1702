/*
 * Makes a Swing number spinner wrap around: stepping past the maximum gives the minimum, and
 * stepping below the minimum gives the maximum.
 */
package telleRa;

import javax.swing.SpinnerNumberModel;

class CyclicSpinnerNumberModel extends SpinnerNumberModel {

    public static final long serialVersionUID = 7366455425120197392L;

    public CyclicSpinnerNumberModel(int value, int minimum, int maximum, int stepSize) {
        super(value, minimum, maximum, stepSize);
    }

    @Override
    public Object getNextValue() {
        // The superclass returns null when value plus step would leave the range; for example,
        // with min 1, max 12, step 1 and value 12, the next value becomes 1.
        Object next = super.getNextValue();

        // If we've hit the end, go to the first
        if (next == null) {
            next = super.getMinimum();
        }

        return next;
    }

    @Override
    public Object getPreviousValue() {
        Object prev = super.getPreviousValue();

        // If we've hit the end, go to the last
        if (prev == null) {
            prev = super.getMaximum();
        }

        return prev;
    }

}
