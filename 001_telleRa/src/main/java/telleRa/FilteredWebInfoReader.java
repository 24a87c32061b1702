package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Reads length-prefixed records and keeps those passing the type, number-range and value filters.
 * In bulk mode failures go to altRecords.
 */
public class FilteredWebInfoReader extends ReaderTask {
    ArrayList<FragmentSample> records = null,
            altRecords = null;

    boolean strict = false, enabled = true;
    String key;
    String filter = null;
    int typeFilter = -1, minValue, maxValue = Integer.MAX_VALUE,
            remaining = Integer.MAX_VALUE, groupSize = 1, groupIndex = 0;

    boolean bulk = true;

    String dirPath;

    public FilteredWebInfoReader(String key, String free, String dirPath, long bufferSize,
                         boolean enabled, String filter, boolean strict, int typeFilter) {
        try {
            this.dirPath = dirPath;

            File dataFile = new File(dirPath + "/" + free + "_webInfo");
            // When the file is missing, input stays null and run does nothing.
            if (!dataFile.exists())
                return;

            this.key = key;
            this.enabled = enabled;
            this.filter = filter;
            this.strict = strict;
            this.typeFilter = typeFilter;

            this.input = new FileInputStream(dataFile);
            this.fileLength = dataFile.length();
            this.bytesRead = 0;
            this.minIndex = Settings.timeRangeStart;
            if (Settings.timeRangeEnd > 0)
                this.maxIndex = Settings.timeRangeEnd;
        } catch (Exception ex) {
            AnalysisLog.error(getTag(), "", ex);
        }
    }

    /**
     * Creates records, so it must run before run. maxIndex and maxValue change only when they exceed
     * startNo and minValue. A groupSize of 0 becomes 1, and groupSize applies only when fileSize
     * exceeds remaining.
     */
    public void configure(int startNo, int endNo, int minValue, int maxValue,
                          int remaining, long fileSize, int groupSize, boolean bulk) {
        this.remaining = remaining;
        this.minIndex = startNo;
        this.bulk = bulk;
        if (endNo > startNo)
            this.maxIndex = endNo;

        this.minValue = minValue;
        if (maxValue > minValue)
            this.maxValue = maxValue;

        if (fileSize > remaining) {
            if (groupSize == 0)
                groupSize = 1;
            this.groupSize = groupSize;
        }

        // Capacity is the smaller of remaining and fileSize.
        records = new ArrayList<FragmentSample>(fileSize > remaining ? remaining : (int) fileSize);
    }

    public void run() {
        if (input == null)
            return;
        readRecords();
        closeStream();
        // stopped also acts as a stop flag checked by readRecords.
        stopped = true;
    }

    public void readRecords() {

        try {
            byte[] headLen = new byte[4];
            FragmentSample p, last = new FragmentSample();
            // Loaded from file 40008 only while still zero. Read errors are ignored.
            if (Settings.runStartNanos == 0) {
                try {
                    File file = new File(dirPath + "/40008");
                    if (file.exists())
                        Settings.runStartNanos = Long.valueOf(new String(ByteFileUtil.readFile(file.getAbsolutePath())));
                } catch (Exception ex) {
                }
            }

            int lastTime = 0;
            while (bytesRead < fileLength) {
                if (stopped)
                    break;
                int read = input.read(headLen);
                // A header shorter than 4 bytes ends reading.
                if (read < 4) {
                    break;
                }
                int len = ByteFileUtil.getValue(headLen, 0, 4);
                byte[] body = new byte[len];
                input.read(body);

                // The position advances by header plus body, so a 100-byte body moves it 104.
                Settings.addBytes(len + 4);
                bytesRead += len + 4;
                // Body bytes 0-1 hold the type.
                if ((typeFilter != -1 && ByteFileUtil.getValue(body, 0, 2) != typeFilter)) {
                    continue;
                }

                // Bytes 2-5 hold the record number. Numbers are assumed to rise, so passing maxIndex
                // stops reading.
                int no = ByteFileUtil.getValue(body, 2, 4);
                if (no >= minIndex && no <= maxIndex) {
                } else if (no > maxIndex)
                    break;
                else
                    continue;

                // Byte 22 equal to zero counts as success.
                boolean success = body[22] == 0;
                if (strict && !success) {
                    continue;
                }

                long startCt = -1, endCt = 0, sleep = 0;
                int timeout = 0, j = 27;
                int nd = 0, total = -1;
                // entries of 24 bytes each, ended by the 63999 marker
                while (j < body.length) {
                    if (ByteFileUtil.getValue(body, j, 2) == 63999) {
                        // When present, total later replaces the computed time.
                        total = Settings.readValue(body, j);
                        break;
                    }

                    TranRecord log = RunWebDetailSummary.parseRecord(j, body, false,
                                    Settings.overConfigFirst == 100000000);
                    j += 24;
                    // Kinds 0 and 10 take startCt and timeout from the first such entry and widen
                    // endCt. Kind 4 adds paused time that is subtracted later.
                    if (log.errorCount == 0) {
                        if (startCt == -1) {
                            startCt = log.totalTime;
                            timeout = log.sampleCount;
                        }

                        if (log.sumTime > 0 && log.sumTime > endCt)
                            endCt = log.sumTime;
                        else if (endCt < log.minTime)
                            endCt = log.minTime;
                    } else if (log.errorCount == 3 && filter != null) {
                        // Only kind-3 entries whose mapped url equals filter count. A match
                        // limits the span to that entry and stops the scan.
                        int currentLevel = Settings.stringToTaskMap.get(this.key)
                                .get(log.okCount).url
                                .equals(filter) ? 1 : 0;
                        if (currentLevel == 0)
                            continue;

                        if (!strict)
                            success = log.level == 0;

                        if (currentLevel == 1) {
                            nd = 1;
                            endCt = log.sumTime;
                            startCt = log.maxTime;
                            sleep = 0;
                            timeout = 0;
                        }
                        break;
                    } else if (log.errorCount == 4) {
                        sleep += log.sumTime - log.minTime;
                    } else if (log.errorCount == 10) {
                        if (startCt == -1) {
                            startCt = log.totalTime;
                            timeout = log.sampleCount;
                        }
                        if (endCt < log.minTime)
                            endCt = log.minTime;
                    } else if (log.errorCount == 1) {
                        if (startCt == -1)
                            startCt = log.maxTime;
                        if (endCt < log.sumTime)
                            endCt = log.sumTime;
                    }
                }

                // With a filter, a record is used only after a kind-3 match set nd.
                if ((filter == null || !(filter != null && nd == 0))) {

                    // Start 100, end 500, sleep 50 and timeout 10 give 360. Results of zero or
                    // below become 1.
                    long time = endCt - startCt - sleep + timeout;
                    if (time <= 0)
                        time = 1;

                    if (total >= 0)
                        time = total;

                    // Keeps times within [minValue, maxValue]. Strict mode also requires time
                    // above overConfigFirst.
                    if (!(time > maxValue || time < minValue)
                            && !(strict && !(strict && time > Settings.overConfigFirst))) {
                        // The long difference is divided by 1000000 in integer arithmetic before
                        // it is added.
                        float startTime = (startCt * 1.0f + (ByteFileUtil.getLong(body, 6) - Settings.runStartNanos) / 1000000)
                                / 1000;
                        // Bulk mode: successes are averaged in groups of groupSize before being
                        // stored, and failures are kept apart.
                        if (bulk) {
                            if (!success) {
                                if (altRecords == null)
                                    altRecords = new ArrayList<FragmentSample>(
                                            records.size() / 4);
                                p = new FragmentSample();
                                p.count = (int) time;
                                p.index = no;
                                p.ratio = startTime;
                                altRecords.add(p);
                            } else {
                                groupIndex++;
                                // last is seeded only while its index is -1; later records of
                                // its group add their time.
                                if (last.index == -1) {
                                    last.count = (int) time;
                                    last.index = no;
                                    last.ratio = startTime;
                                } else {
                                    last.count += (int) time;
                                }

                                if (groupSize == 1) {
                                    records.add(last);
                                    last = new FragmentSample();
                                } else if (groupIndex % groupSize == 0) {
                                    last.count /= groupSize;
                                    records.add(last);
                                    last = new FragmentSample();
                                }
                            }
                            // Stops once both lists together reach remaining.
                            if ((records.size() + (altRecords == null? 0
                                    : altRecords.size())) == remaining) {
                                stopped = true;
                                break;
                            }

                            continue;
                        }

                        // Non-bulk mode counts records per number+1 in buckets ordered by index. A
                        // higher number closes the current bucket and uses up one of remaining.
                        no++;

                        if (lastTime == 0 && last.count == 0) {
                            lastTime = no;
                            last.index = lastTime;
                            last.count++;
                            continue;
                        }

                        int curTime = no;

                        if (curTime - lastTime > 0) {
                            records.add(last);
                            remaining--;
                            if (remaining == 0) {
                                stopped = true;
                                break;
                            }
                            last = new FragmentSample();
                            last.index = curTime;
                            last.count = 1;
                            lastTime = curTime;
                        } else if (curTime == lastTime)
                            last.count++;
                        else {
                            // An earlier number increments its existing bucket, searching from the
                            // end.
                            int count = records.size();
                            boolean find = false;
                            for (int k = count - 1; k >= 0; k--) {
                                p = records.get(k);
                                if (p.index == curTime) {
                                    p.count++;
                                    find = true;
                                    break;
                                }
                            }

                            if (!find) {
                                // Inserts after the last bucket with a smaller index, which keeps
                                // the list ascending.
                                int k = records.size() - 1;
                                while (k >= 0) {
                                    p = records.get(k);
                                    if (p.index < curTime)
                                        break;
                                    k--;
                                }
                                p = new FragmentSample();
                                p.index = curTime;
                                p.count = 1;
                                records.add(k + 1, p);
                            }
                        }
                    }
                }
            }

            // The open bucket is added only in non-bulk mode and only while remaining is above
            // zero.
            if (last != null && last.index > 0 && !bulk) {
                if (remaining > 0)
                    records.add(last);
            }
        } catch (Exception ex) {
            AnalysisLog.error(getTag(), "", ex);
        }
    }

    public void closeStream() {
        try {
            if (this.input != null)
                this.input.close();
        } catch (Exception ex) {
            AnalysisLog.error(getTag(), "", ex);
        }
    }

    /**
     * Tag passed to the logger with every error.
     */
    public String getTag() {
        return "PET68";
    }
}
