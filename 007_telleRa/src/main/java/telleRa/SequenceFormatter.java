package telleRa;

public class SequenceFormatter {

  public String prefix = null;          // Prefix text
  String suffix = null;          // Text put in front of the running counter by next()
  int width = 0;             // Number of digits, zero padded or cut
  long start = 0;             // Start number
  int step = 0;              // Increment
  long current = 0;             // Current number
  long max = -2;             // Maximum number (-2 = not set)
  public boolean cyclic = true;        // Whether number will between range

  ////////////////////////////////////////////////////////////////////////////////
  //   Accessors
  ////////////////////////////////////////////////////////////////////////////////

  public void setPrefix(String _prefix) {
    prefix = _prefix;
  }

  public void setSuffix(String _suffix) {
    suffix = _suffix;
  }

  public void setStart(long _start) {
    start = _start;
    current = start;
  }

  public void setStep(int _step) {
    step = _step;
  }

  public void setWidth(int _width) {
    width = _width;
  }

  public void setMax(long _max) {
    max = _max;
  }

  ////////////////////////////////////////////////////////////////////////////////
  //   Utility functions
  ////////////////////////////////////////////////////////////////////////////////

  // Get the next number (as a string, with the suffix text in front if present)
  public String next(int packetsSent) {
    try {
      // Only do this if the counter is set to cycle over the range
      if (cyclic) {
        current = start + (packetsSent * step);
        if (max != -2) {
          if (max > start) {
            current = current % max;
            if (current < start) {
              current += start;
              if (current > max) current = (current - max) + start;
            }
          } else {
            current = current % start;
            if (current < max) {
              current += max;
              if (current > start) current = (current + start) - max;
            }
          } // if
        } // if
      } // if

      // Now make it into a string
      String currentText = String.valueOf(current);

      // Next, apply the width formatting
      if (width != 0) {
        if (currentText.length() > width) {
          currentText = currentText.substring(0, width);
        } else {
          int zeroesNeeded = (width - currentText.length());
          for (;zeroesNeeded > 0;--zeroesNeeded) {
            currentText = "0" + currentText;
          }
        } // if
      } // if

      // Now add/increment the number
      if (!cyclic) {
        current += step;
        if ((((max != -2) && (step > 0)) && (current > max)) || ((step < 0) && (current < max))) current = start;
      } // if

      // Finally, the suffix text
      if (suffix == null) return currentText;
      return (suffix + currentText);
    } catch (Exception e) {
      return null;
    }
  } // method 'next'
} // Class 'SequenceFormatter'
