/*
 * Writes selected rows of a Swing table to a ".log" file. The constructor opens the output once.
 * export then walks the rows and keeps only those whose column 3 equals the separator. It uses
 * columns 2 and 4 and the root cell's mode to decide which text to write, and closes the stream
 * when done.
 */
package telleRa;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JTable;

public class TextLogWriter {

    public FileOutputStream out;
    /**
     * Compared with column 3 of each row, so only matching rows are exported. A non-empty
     * constructor argument replaces this default.
     */
    public String separator = "1&1";

    /**
     * Opens the output file right away. If opening fails, the error is logged and out stays null,
     * so a later export fails and returns false.
     */
    public TextLogWriter(String fileName, String separator) {

        out = null;
        try {
            if(separator != null && separator.length() > 0) {
                // use custom separator
                this.separator = separator;
            }

            // A ".log" suffix is added only when the name does not already end in "log". For
            // example, "trace" becomes "trace.log", while "catalog" is kept as it is.
            if(!fileName.endsWith("log")) {
                fileName += ".log";
            }
            out = new FileOutputStream(fileName);

        } catch(IOException ex) {
            AnalysisLog.error(tag(), "", ex);
        } catch(Exception ex) {
            AnalysisLog.error(tag(), "", ex);
        }
    }

    /**
     * Processes the first rowCount rows in order, then closes the stream. Returns true when every
     * row was handled. Returns false when any step throws, such as a null cell, a non-String cell
     * or a missing stream.
     */
    public boolean export(JTable table, int rowCount) {
        try {
            boolean breakLine = false;
            boolean send = true;
            boolean saved = false;
            String value;
            String comment;

            // In mode 1, rows that mark a receive direction do not add the repeat separator.
            int mode = AppMain.frame.tree.model.rootCell.mode;
            for(int i = 0; i < rowCount; i++) {

                comment = (String)table.getValueAt(i, 3);
                // Rows whose column 3 differs from the separator are skipped entirely, including
                // their column 2 and column 4 values.
                if(!separator.equals(comment)) {
                    continue;
                }

                // check for info or information packets
                value = (String)table.getValueAt(i, 2);
                // Rows whose column 2 is "info" are not exported.
                if(value.equals("info")) {
                    continue;
                }

                value = (String)table.getValueAt(i, 4);
                if(value.startsWith("")) {
                    // indexOf must be above 0, so "send" must appear after the first character.
                    // For example, "> send" sets send to true, but text beginning with "send" does
                    // not. "receive" follows the same rule.
                    if(value.indexOf("send") > 0) {
                        send = true;
                        if(saved) {
                            //Add repeat separator
                            if(breakLine) {
                                out.write("".getBytes());
                            } else {
                                out.write("".getBytes());
                            }
                        }
                    } else if(value.indexOf("receive") > 0) {
                        send = false;
                        if(saved && mode != 1) {
                            //Add repeat separator
                            if(breakLine) {
                                out.write("".getBytes());
                            } else {
                                out.write("".getBytes());
                            }
                        }
                    }
                } else {
                    saved = true;
                    if(send) {
                        out.write(value.getBytes());
                        if (value.endsWith("\r\n"))
                            breakLine = true;
                        else
                            breakLine = false;
                    } else {
                        if (value.endsWith("{Content Data}")) {
                            byte[] tmp = value.getBytes();
                            out.write(tmp, 0, tmp.length - 14);
                        } else {
                            out.write(value.getBytes());
                            if(value.endsWith("\r\n"))
                                breakLine = true;
                            else
                                breakLine = false;
                        }
                    }
                }
            }
            // The stream is closed after the last row, so each writer can export only once.
            out.close();
            return true;
        } catch(IOException ex) {
            AnalysisLog.error(tag(), "", ex);
        } catch(Exception ex) {
            AnalysisLog.error(tag(), "", ex);
        }
        return false;
    }

    public String tag() {
        return "";
    }
}
