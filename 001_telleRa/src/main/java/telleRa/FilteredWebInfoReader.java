package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Reads length-prefixed records and keeps those passing the type, number-range and value filters.
 * In bulk mode failures go to altRecords.
 */
public class FilteredWebInfoReader extends ReaderTask {
    ArrayList<lIIIlIlIlllIIIIl> records = null,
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
            // When the file is missing, _$3 stays null and run does nothing.
            if (!dataFile.exists())
                return;

            this.key = key;
            this.enabled = enabled;
            this.filter = filter;
            this.strict = strict;
            this.typeFilter = typeFilter;

            this._$3 = new FileInputStream(dataFile);
            this._$2 = dataFile.length();
            this._$1 = 0;
            this._$5 = MonitorState._$12;
            if (MonitorState._$11 > 0)
                this._$4 = MonitorState._$11;
        } catch (Exception ex) {
            lllllIlIIIllIIIl._$1(_$1(), "", ex);
        }
    }

    /**
     * Creates records, so it must run before run. _$4 and maxValue change only when they exceed
     * startNo and minValue. A groupSize of 0 becomes 1, and groupSize applies only when fileSize
     * exceeds remaining.
     */
    public void configure(int startNo, int endNo, int minValue, int maxValue,
                          int remaining, long fileSize, int groupSize, boolean bulk) {
        this.remaining = remaining;
        this._$5 = startNo;
        this.bulk = bulk;
        if (endNo > startNo)
            this._$4 = endNo;

        this.minValue = minValue;
        if (maxValue > minValue)
            this.maxValue = maxValue;

        if (fileSize > remaining) {
            if (groupSize == 0)
                groupSize = 1;
            this.groupSize = groupSize;
        }

        // Capacity is the smaller of remaining and fileSize.
        records = new ArrayList<lIIIlIlIlllIIIIl>(fileSize > remaining ? remaining : (int) fileSize);
    }

    public void run() {
        if (_$3 == null)
            return;
        readRecords();
        closeStream();
        // _$7 also acts as a stop flag checked by readRecords.
        _$7 = true;
    }

    public void readRecords() {

        try {
            byte[] headLen = new byte[4];
            lIIIlIlIlllIIIIl p, last = new lIIIlIlIlllIIIIl();
            // Loaded from file 40008 only while still zero. Read errors are ignored.
            if (MonitorState._$5 == 0) {
                try {
                    File file = new File(dirPath + "/40008");
                    if (file.exists())
                        MonitorState._$5 = Long.valueOf(new String(IllllIlIIIllIIIl
                                ._$5(file.getAbsolutePath())));
                } catch (Exception ex) {
                }
            }

            int lastTime = 0;
            while (_$1 < _$2) {
                if (_$7)
                    break;
                int read = _$3.read(headLen);
                // A header shorter than 4 bytes ends reading.
                if (read < 4) {
                    break;
                }
                int len = IllllIlIIIllIIIl
                        ._$4(headLen, 0, 4);
                byte[] body = new byte[len];
                _$3.read(body);

                // The position advances by header plus body, so a 100-byte body moves it 104.
                MonitorState._$1(len + 4);
                _$1 += len + 4;
                // Body bytes 0-1 hold the type.
                if ((typeFilter != -1 && IllllIlIIIllIIIl
                        ._$4(body, 0, 2) != typeFilter)) {
                    continue;
                }

                // Bytes 2-5 hold the record number. Numbers are assumed to rise, so passing _$4
                // stops reading.
                int no = IllllIlIIIllIIIl._$4(body, 2, 4);
                if (no >= _$5 && no <= _$4) {
                } else if (no > _$4)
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
                    if (IllllIlIIIllIIIl
                            ._$4(body, j, 2) == 63999) {
                        // When present, total later replaces the computed time.
                        total = MonitorState
                                ._$1(body, j);
                        break;
                    }

                    SeriesOptions log = WebDetailSummary
                            ._$1(j, body, false,
                                    MonitorState._$24 == 100000000);
                    j += 24;
                    // Kinds 0 and 10 take startCt and timeout from the first such entry and widen
                    // endCt. Kind 4 adds paused time that is subtracted later.
                    if (log._$11 == 0) {
                        if (startCt == -1) {
                            startCt = log._$9;
                            timeout = log._$8;
                        }

                        if (log._$5 > 0 && log._$5 > endCt)
                            endCt = log._$5;
                        else if (endCt < log._$7)
                            endCt = log._$7;
                    } else if (log._$11 == 3 && filter != null) {
                        // Only kind-3 entries whose mapped _$13 equals filter count. A match
                        // limits the span to that entry and stops the scan.
                        int currentLevel = MonitorState
                                ._$34.get(this.key)
                                .get(log._$13)._$13
                                .equals(filter) ? 1 : 0;
                        if (currentLevel == 0)
                            continue;

                        if (!strict)
                            success = log._$10 == 0;

                        if (currentLevel == 1) {
                            nd = 1;
                            endCt = log._$5;
                            startCt = log._$6;
                            sleep = 0;
                            timeout = 0;
                        }
                        break;
                    } else if (log._$11 == 4) {
                        sleep += log._$5 - log._$7;
                    } else if (log._$11 == 10) {
                        if (startCt == -1) {
                            startCt = log._$9;
                            timeout = log._$8;
                        }
                        if (endCt < log._$7)
                            endCt = log._$7;
                    } else if (log._$11 == 1) {
                        if (startCt == -1)
                            startCt = log._$6;
                        if (endCt < log._$5)
                            endCt = log._$5;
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
                    // above _$24.
                    if (!(time > maxValue || time < minValue)
                            && !(strict && !(strict && time > MonitorState._$24))) {
                        // The long difference is divided by 1000000 in integer arithmetic before
                        // it is added.
                        float startTime = (startCt * 1.0f + (IllllIlIIIllIIIl
                                ._$10(body, 6) - MonitorState._$5) / 1000000)
                                / 1000;
                        // Bulk mode: successes are averaged in groups of groupSize before being
                        // stored, and failures are kept apart.
                        if (bulk) {
                            if (!success) {
                                if (altRecords == null)
                                    altRecords = new ArrayList<lIIIlIlIlllIIIIl>(
                                            records.size() / 4);
                                p = new lIIIlIlIlllIIIIl();
                                p._$2 = (int) time;
                                p._$3 = no;
                                p._$1 = startTime;
                                altRecords.add(p);
                            } else {
                                groupIndex++;
                                // last is seeded only while its _$3 is -1.
                                if (last._$3 == -1) {
                                    last._$2 = (int) time;
                                    last._$3 = no;
                                    last._$1 = startTime;
                                }

                                if (groupSize == 1) {
                                    records.add(last);
                                    last = new lIIIlIlIlllIIIIl();
                                } else if (groupIndex % groupSize == 0) {
                                    last._$2 /= groupSize;
                                    records.add(last);
                                    last = new lIIIlIlIlllIIIIl();
                                } else {
                                    last._$2 += (int) time;
                                }
                            }
                            // Stops once both lists together reach remaining.
                            if ((records.size() + (altRecords == null? 0
                                    : altRecords.size())) == remaining) {
                                _$7 = true;
                                break;
                            }

                            continue;
                        }

                        // Non-bulk mode counts records per number+1 in buckets ordered by _$3. A
                        // higher number closes the current bucket and uses up one of remaining.
                        no++;

                        if (lastTime == 0 && last._$2 == 0) {
                            lastTime = no;
                            last._$3 = lastTime;
                            last._$2++;
                            continue;
                        }

                        int curTime = no;

                        if (curTime - lastTime > 0) {
                            records.add(last);
                            remaining--;
                            if (remaining == 0) {
                                _$7 = true;
                                break;
                            }
                            last = new lIIIlIlIlllIIIIl();
                            last._$3 = curTime;
                            last._$2 = 1;
                            lastTime = curTime;
                        } else if (curTime == lastTime)
                            last._$2++;
                        else {
                            // An earlier number increments its existing bucket, searching from the
                            // end.
                            int count = records.size();
                            boolean find = false;
                            for (int k = count - 1; k >= 0; k--) {
                                p = records.get(k);
                                if (p._$3 == curTime) {
                                    p._$2++;
                                    find = true;
                                    break;
                                }
                            }

                            if (!find) {
                                // Inserts after the last bucket with a smaller _$3, which keeps
                                // the list ascending.
                                int k = records.size() - 1;
                                while (k >= 0) {
                                    p = records.get(k);
                                    if (p._$3 < curTime)
                                        break;
                                    k--;
                                }
                                p = new lIIIlIlIlllIIIIl();
                                p._$3 = curTime;
                                p._$2 = 1;
                                records.add(k + 1, p);
                            }
                        }
                    }
                }
            }

            // The open bucket is added only in non-bulk mode and only while remaining is above
            // zero.
            if (last != null && last._$3 > 0 && !bulk) {
                if (remaining > 0)
                    records.add(last);
            }
        } catch (Exception ex) {
            lllllIlIIIllIIIl._$1(_$1(), "", ex);
        }
    }

    public void closeStream() {
        try {
            if (this._$3 != null)
                this._$3.close();
        } catch (Exception ex) {
            lllllIlIIIllIIIl._$1(_$1(), "", ex);
        }
    }

    /**
     * Tag passed to the logger with every error.
     */
    public String _$1() {
        return "PET68";
    }
}
