/*
 * mergeScript looks through node.info.rows for parts with a non-blank path. With at most one such
 * part, it either rebuilds contexts from the existing stats rows through createContexts or drops
 * its label cache entry. With several, it registers a context for each part in shared static
 * tables, records share entries in node.stats.rows and builds a signature whose MD5 names the
 * merged file. writeMergedFile creates that file only when it is absent, reading each part through
 * readScriptBody and parseHeader, and the node then loads it. readScriptBody fills tail once for
 * each instance, and writeMergedFile appends it.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Merges the usable scripts of a node into one script file under workspace/merge and registers a
 * context for each source script. A part is usable when its name path is not blank.
 */
public class ScriptMerger {
    /**
     * Keys are merged file names from mergeScript or node user objects from createContexts; each
     * value is the node's stats.rows list itself, so later changes to that list show through here.
     */
    public static HashMap<String, ArrayList<String[]>> mergedScriptsByFile = new HashMap<>();
    /**
     * Shared by all instances; a context name that repeats replaces the earlier context.
     */
    public static HashMap<String, SettingNode> contextsByName = new HashMap<>();
    SettingNode node;
    /**
     * Bytes that follow the body in the first script file this instance reads.
     */
    byte[] tail = null;
    /**
     * Channel number, starting at 1, mapped to context name; cached under the node's user object.
     */
    HashMap<Integer, String> names = new HashMap<>();

    public ScriptMerger(SettingNode node) {
        this.node = node;
    }

    public void mergeScript() {
        // The map is cached before it is filled, so the names added later appear through the cache
        // entry.
        MonitorState.labelCache.put((String) node.getUserObject(), names);

        try {
            int validCount = 0;
            int total = node.info.rows.size();

            for (int i = 0; i < total; ++i) {
                CounterSpec part = node.info.rows.get(i);
                if (part.name != null && part.name.trim().length() != 0) {
                    // The first usable part's path and unit go into info, so a node with a single
                    // usable script keeps running it directly.
                    if (validCount == 0) {
                        node.info.filePath = part.name;
                        node.info.currentName = part.unit;
                    }

                    ++validCount;
                }
            }

            if (validCount <= 1) {
                // Even a single script gets contexts when earlier share entries exist, here
                // meaning more than one row and a positive extraFlag.
                if (node.stats.extraFlag > 0 && node.stats.rows.size() > 1) {
                    createContexts();
                } else {
                    MonitorState.labelCache.remove((String) node.getUserObject());
                }

                return;
            }

            if (ControllerTaskTableModel.extraRows == null) {
                ControllerTaskTableModel.extraRows = new ArrayList<>();
            }

            ArrayList<CounterSpec> parts = new ArrayList<>();
            // This list may already be stored in mergedScriptsByFile, so clearing it also empties
            // that entry until it is refilled.
            node.stats.rows.clear();
            // Uses the same rule as createContexts: 3 when info.count is 1, otherwise 2.
            node.stats.extraFlag = node.info.count == 1 ? 3 : 2;
            CounterSpec firstPart = null;
            int channel = 1;
            StringBuilder signature = new StringBuilder();

            for (int i = 0; i < total; ++i) {
                CounterSpec part = node.info.rows.get(i);
                if (part.name != null && part.name.trim().length() != 0) {
                    if (firstPart == null) {
                        firstPart = part;
                    }

                    // Non-numeric values are replaced in the part itself. factor defaults to "1" and
                    // interval to "100", so the parse further down cannot fail.
                    try {
                        Integer.valueOf(part.factor.trim());
                    } catch (Exception e) {
                        part.factor = "1";
                    }

                    try {
                        Float.valueOf(part.interval.trim());
                    } catch (Exception e) {
                        part.interval = "100";
                    }

                    File file = new File(part.name);
                    parts.add(part);
                    // The signature covers each file's modification time, name, factor, interval and unit,
                    // plus info.count. Changing any of them gives a new merged file name, so an
                    // older merged file is not picked up.
                    signature.append(file.lastModified());
                    signature.append(file.getName()).append(part.factor).append("_").append(part.interval);
                    String contextName = file.getName();
                    if (contextName.endsWith(".spet")) {
                        contextName = contextName.substring(0, contextName.length() - ".spet".length());
                    }

                    names.put(channel, contextName);
                    SettingNode context = new SettingNode(contextName, (String) node.getUserObject());
                    if (ControllerTaskTableModel.extraRows == null) {
                        ControllerTaskTableModel.extraRows = new ArrayList<>();
                    }

                    ControllerTaskTableModel.extraRows.add(context);
                    contextsByName.put(contextName, context);
                    // Each name gets the map's current size as its index, so on an empty map the
                    // first name gets 0 and the next 1; a repeated name is given a new index.
                    MonitorState.sizes.put(contextName, MonitorState.sizes.size());
                    ++channel;
                    float percent = Float.valueOf(part.interval);
                    // The share is recorded as the remainder modulo 100. For example, 30 gives
                    // "30.0", 150 gives "50.0" and a multiple of 100 gives "100.0".
                    if (percent > 0.0F) {
                        String share = String.valueOf(percent % 100.0F == 0.0F ? 100.0F : percent % 100.0F);
                        // When count is 1, every entry takes the first part's factor. Any value other
                        // than "1" is appended, for example "30.0@2".
                        String legend = node.info.count == 1 ? firstPart.factor : part.factor;
                        if (!"1".equals(legend)) {
                            share = share + "@" + legend;
                        }

                        String[] mergedInfo = new String[] { contextName, share };
                        node.stats.rows.add(mergedInfo);
                    }

                    if (part.unit != null && part.unit.length() > 0) {
                        signature.append(part.unit);
                    }
                }
            }

            signature.append(node.info.count);
            // A single share entry is dropped, so rows are kept only when at least two parts have
            // a positive interval.
            if (node.stats.rows.size() <= 1) {
                node.stats.rows.clear();
            }

            String mergedName = "meRge" + md5Hex(signature.toString());
            File mergedFile = new File("workspace/merge/" + mergedName + ".spet");
            // An existing file with the same signature is reused without being rewritten; if
            // writing fails, the file is missing and the throw below is logged by the outer catch.
            if (!mergedFile.exists()) {
                writeMergedFile(mergedFile, parts);
                if (!mergedFile.exists()) {
                    throw new Exception("merged script not written: " + mergedFile.getPath());
                }
            }

            // The merged file replaces the path set from the first usable part, and the unit
            // copied from that part is cleared.
            node.info.loadFile(mergedFile.getAbsolutePath(), false);
            node.info.currentName = null;
            mergedScriptsByFile.put(mergedFile.getName(), node.stats.rows);
        } catch (Exception e) {
            AnalysisLog.error("", "public void mergeScript():" + e.getMessage(), e);
        }
    }

    /**
     * Writes a 2-byte body size, then the body, then tail. The body is the first script's header
     * up to its path section, a new path section listing parts 1 onward joined by ";", and, when
     * there are any, 23 zero bytes followed by the names. On any failure the partial file is
     * deleted.
     */
    public void writeMergedFile(File mergedFile, ArrayList<CounterSpec> parts) {
        FileOutputStream output = null;
        try {
            // This first read also fills tail, when it is still null, with the first script's
            // trailing bytes.
            byte[] firstScriptData = readScriptBody((parts.get(0)).name);
            StringBuilder outputNames = new StringBuilder();
            // The returned offset is where the first script's path section starts, so its header
            // is kept only up to that point.
            int bodyOffset = parseHeader(firstScriptData, 0, outputNames);
            StringBuilder sourcePaths = new StringBuilder();

            int i;
            for (i = 1; i < parts.size(); ++i) {
                if (sourcePaths.length() > 0) {
                    sourcePaths.append(";");
                }

                sourcePaths.append((parts.get(i)).name);
                byte[] scriptData = readScriptBody((parts.get(i)).name);
                parseHeader(scriptData, i, outputNames);
            }

            byte[] pathBytes = sourcePaths.toString().getBytes();

            for (i = 0; i < parts.size(); ++i) {
                String partName = (parts.get(i)).unit;
                if (partName != null && partName.length() > 0) {
                    if (outputNames.length() > 0) {
                        outputNames.append(",");
                    }

                    // Example: units "A" on part 0 and "B" on part 2 append "A`0-,B`2-", each
                    // preceded by a comma if names are already present.
                    outputNames.append(partName).append("`").append(i).append("-");
                }
            }

            ByteArrayOutputStream mergedBody = new ByteArrayOutputStream();
            mergedBody.write(firstScriptData, 0, bodyOffset);
            byte[] tmp = new byte[2];
            ByteFileUtil.putValue(pathBytes.length, 2, tmp, 0);
            mergedBody.write(tmp);
            mergedBody.write(pathBytes);
            if (outputNames.length() > 0) {
                mergedBody.write(new byte[23]);
                mergedBody.write(outputNames.toString().getBytes());
            }

            // The buffer now reuses the same two-byte form to hold the whole body length, which is
            // written as the file's size prefix.
            ByteFileUtil.putValue(mergedBody.size(), 2, tmp, 0);
            mergedFile.getParentFile().mkdirs();
            output = new FileOutputStream(mergedFile);
            output.write(tmp);
            output.write(mergedBody.toByteArray());
            output.write(tail);
            output.close();
            mergedBody.close();
        } catch (Exception e) {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
            mergedFile.delete();
            AnalysisLog.error("", "public void mergeOtherProtocalForSameAgent():", e);
        }
    }

    /**
     * Skips the header fields and returns the offset of the 2-byte script path length. For index 0
     * the remarks text after the fixed fields is appended as is, or " " when it is missing or too
     * short. For later indexes each non-blank comma token is appended, and the first one is tagged
     * with the index.
     */
    public int parseHeader(byte[] body, int index, StringBuilder namesBuffer) {
        int headerOffset = 0;
        int planStatus = body[headerOffset] & 255;
        // A first byte of 255 means 32 extra bytes come before the fixed fields.
        if (planStatus == 255) {
            headerOffset += 32;
        }

        ++headerOffset;
        ++headerOffset;
        ++headerOffset;
        ++headerOffset;
        int timezoneLen = ByteFileUtil.getValue(body, headerOffset, 2);
        headerOffset += 2;
        if (timezoneLen > 0) {
            headerOffset += timezoneLen;
        }

        // headerOffset now points at the script path section; remarksOffset skips past it
        int scriptLen = ByteFileUtil.getValue(body, headerOffset, 2);
        int remarksOffset = headerOffset + 2 + scriptLen;
        ++remarksOffset;
        // When nothing follows the path section and the single byte after it, no remarks are read,
        // and not even " " is appended for index 0.
        if (remarksOffset >= body.length) {
            return headerOffset;
        } else {
            // This skips a 2-byte field and five 4-byte fields, 22 bytes in all, to reach the
            // remarks.
            remarksOffset += 2;
            remarksOffset += 4;
            remarksOffset += 4;
            remarksOffset += 4;
            remarksOffset += 4;
            remarksOffset += 4;
            // At least 18 bytes must remain; the remarks string then takes everything up to the
            // end of the body.
            if (body.length >= remarksOffset + 18) {
                String remarks = new String(body, remarksOffset, body.length - remarksOffset);
                if (remarks != null && remarks.length() > 1) {
                    if (index > 0) {
                        StringTokenizer st = new StringTokenizer(remarks, ",");
                        boolean firstToken = true;

                        while (st.hasMoreElements()) {
                            String remark = st.nextToken();
                            if (remark.trim().length() == 0) {
                                firstToken = false;
                            } else {
                                if (namesBuffer.length() > 0) {
                                    namesBuffer.append(",");
                                }

                                namesBuffer.append(remark);
                                // Example: index 2 with remarks "x,y" appends "x`2,y". A
                                // whitespace-only first token such as " ,y" leaves "y" untagged,
                                // because StringTokenizer skips empty tokens but not blank ones.
                                if (firstToken) {
                                    namesBuffer.append("`").append(index);
                                }

                                firstToken = false;
                            }
                        }
                    } else {
                        namesBuffer.append(remarks);
                    }
                } else if (index == 0) {
                    namesBuffer.append(" ");
                }
            } else if (index == 0) {
                namesBuffer.append(" ");
            }

            return headerOffset;
        }
    }

    /**
     * Reads a 2-byte body size, then that many body bytes, and returns them. Any exception is
     * logged and the result is null.
     */
    public byte[] readScriptBody(String filePath) {
        FileInputStream is = null;

        byte[] data;
        try {
            is = new FileInputStream(new File(filePath));
            byte[] head = new byte[2];
            is.read(head);
            int bodySize = ByteFileUtil.getValue(head, 0, 2);
            data = new byte[bodySize];
            is.read(data);
            // Only the first file read by this instance sets tail; the trailing bytes of later
            // files are left unread.
            if (tail == null) {
                tail = new byte[is.available()];
                is.read(tail);
            }

            return data;
        } catch (Exception e) {
            AnalysisLog.error(this.getVersion(), "", e);
            data = null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignored) {
            }

        }

        return data;
    }

    public static String md5Hex(String text) throws Exception {
        MessageDigest algorithm = MessageDigest.getInstance("MD5");
        algorithm.update(text.getBytes("iso-8859-1"));
        // Signum 1 keeps the digest positive; the hex string has no leading zeros, so it can be
        // shorter than 32 characters.
        return new BigInteger(1, algorithm.digest()).toString(16);
    }

    /**
     * Builds contexts from the entries already in stats.rows. Names are numbered from 1.
     */
    public void createContexts() {
        try {
            // Uses the same flag rule as mergeScript: 3 when info.count is 1, otherwise 2.
            node.stats.extraFlag = node.info.count == 1 ? 3 : 2;
            if (ControllerTaskTableModel.extraRows == null) {
                ControllerTaskTableModel.extraRows = new ArrayList<>();
            }

            int index = 1;

            for (int i = 0; i < node.stats.rows.size(); ++i) {
                String name = node.stats.rows.get(i)[0];
                names.put(index, name);
                SettingNode context = new SettingNode(name, (String) node.getUserObject());
                ControllerTaskTableModel.extraRows.add(context);
                contextsByName.put(name, context);
                MonitorState.sizes.put(name, MonitorState.sizes.size());
                ++index;
            }

            // Stored under the node's user object, not a merged file name, because no merged file
            // is made here.
            mergedScriptsByFile.put((String) node.getUserObject(), node.stats.rows);
        } catch (Exception e) {
            AnalysisLog.error(this.getVersion(), "createContextForOneScriptPercent:", e);
        }

    }

    /**
     * Constant tag passed to AnalysisLog.error as its first argument.
     */
    public String getVersion() {
        return "PET353";
    }
}
