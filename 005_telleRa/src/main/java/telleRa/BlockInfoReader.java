package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class BlockInfoReader extends ReaderTask {
    public ArrayList<FragmentSample> records = null;

    int targetType = 0;
    String targetName = null;

    public BlockInfoReader(String source, String dir, int type, String targetName, long fileSize) {
        try {
            File file = new File(dir + "/" + source + "_webInfo");
            // A missing file leaves input null, so run returns without reading.
            if (file.exists() == false)
                return;

            this.targetType = type;
            this.targetName = targetName;

            // The capacity is capped at 2,000,000. Smaller files use their byte count as the
            // capacity, which is more than enough because each record takes at least 10 bytes. For
            // example, a 500,000-byte file reserves 500,000 slots.
            int size = 2000000;
            if (fileSize > size)
                records = new ArrayList<FragmentSample>(size);
            else
                records = new ArrayList<FragmentSample>((int) fileSize);

            input = new FileInputStream(file);
            fileLength = file.length();
            bytesRead = 0;

            // maxIndex is replaced only when timeRangeEnd is positive.
            minIndex = Settings.timeRangeStart;
            if (Settings.timeRangeEnd > 0) {
                maxIndex = Settings.timeRangeEnd;
            }
        } catch (Exception ex) {
            AnalysisLog.error(getTag(), "", ex);
        }
    }

    @Override
    public void run() {

        if (input == null)
            return;

        readRecords();
        closeStream();

        stopped = true;
    }

    public void readRecords() {
        try {
            byte[] lengthBuffer = new byte[4];
            int len;
            boolean accepted;
            int endStart;
            byte[] content;
            int timeStamp;
            long startTime = 0;

            TranRecord subItem;
            FragmentSample block = new FragmentSample();

            while (bytesRead < fileLength && stopped == false) {
                if (input.read(lengthBuffer) < 4)
                    break;

                len = ByteFileUtil.getValue(lengthBuffer, 0, 4);
                // A record needs at least 6 bytes because the timestamp is read from bytes 2 to 5.
                // It also has to fit in the bytes left after its 4-byte prefix. For example, with
                // fileLength = 1000 and bytesRead = 990, the largest length accepted is 6.
                if (len < 6 || len > fileLength - bytesRead - 4)
                    break;

                content = new byte[len];
                input.read(content);

                bytesRead += len + 4;

                timeStamp = ByteFileUtil.getValue(content, 2, 4);

                // Records outside the window from minIndex to maxIndex are skipped. A timestamp past maxIndex
                // stops reading altogether, so later records are never examined.
                if (timeStamp < minIndex || timeStamp > maxIndex) {
                    advance(len);
                    if (timeStamp > maxIndex)
                        break;

                    continue;
                }

                endStart = 27;

                // Sub-items are 24-byte slots starting at offset 27. A body of length 99 holds
                // slots at 27, 51 and 75.
                while (endStart + 24 <= content.length) {

                    subItem = new TranRecord();

                    subItem.errorCount = (content[endStart + 22] & 0xf8) / 8;
                    subItem.failCount = (content[endStart + 2] & 0xc0) / 64;
                    subItem.level = content[endStart + 2] & 63;

                    subItem.totalTime = ByteFileUtil.getValue(content,
                            endStart + 6, 3);

                    if (subItem.level == 1) {
                        // This changes content in place and must stay after the read of errorCount from
                        // the same byte. Keeping the low 3 bits makes the two-byte value below at
                        // most 2047.
                        content[endStart + 22] = (byte) (content[endStart + 22] & 7);

                        int p2 = ByteFileUtil.getValue(content,
                                endStart + 22, 2);

                        if (p2 <= 0)
                            subItem.name = "";
                        else if (p2 < 100)
                            subItem.name = WebDetailSummary.methodName(p2);
                        else
                            subItem.name = String.valueOf(p2);
                    }

                    endStart += 24;

                    if (subItem.errorCount == 0 || subItem.errorCount == 1
                            || subItem.errorCount == 10) {
                        accepted = false;

                        // Type 1 matches by name, type 10000 matches when failCount is 2 or more, and
                        // any other type matches on level.
                        if (subItem.level == targetType && targetType != 1)
                            accepted = true;
                        else if (targetType == 10000 && subItem.failCount >= 2)
                            accepted = true;
                        else if (targetType == 1 && subItem.name != null
                                && targetName.equals(subItem.name) == true)
                            accepted = true;

                        if (accepted == true) {
                            // The first accepted item opens a block without adding anything to
                            // records.
                            if (startTime == 0) {
                                startTime = timeStamp + subItem.totalTime / 1000L;
                                block.index = (int) startTime;
                                ++block.count;
                                continue;
                            }

                            // The time is timeStamp plus totalTime in whole thousands. For example, 100
                            // + 2500/1000 = 102.
                            long a = subItem.totalTime / 1000L;
                            a = timeStamp + a;
                            a = a - startTime;

                            // Items in the same second as the open block, or an earlier one, are
                            // only counted into it.
                            if (a <= 0) {
                                ++block.count;
                                continue;
                            }

                            // A later second closes the open block and starts a new one with a
                            // count of 1.
                            records.add(block);

                            block = new FragmentSample();
                            block.index = (int) (timeStamp + subItem.totalTime / 1000L);
                            block.count = 1;

                            startTime = timeStamp + subItem.totalTime / 1000L;
                        }
                    }
                }

                advance(len);
            }

            if (block.index != -1)
                records.add(block);

        } catch (Exception ex) {
            AnalysisLog.error(getTag(), "", ex);
        }
    }

    public void advance(int len) {
        // The 4 added bytes account for the length prefix, matching the step taken in readRecords.
        Settings.addBytes(len + 4);
    }

    public void closeStream() {
        try {
            if (input != null)
                input.close();

        } catch (Exception ex) {
            AnalysisLog.error(getTag(), "", ex);
        }
    }

    public String getTag() {
        return "PET59";
    }
}
