/*
 * Samples per-filesystem disk counters through SystemEnv.sigar and turns the change between two
 * samples into per-second rates summed over all filesystems. The constructor fills formerUsage as
 * the baseline, updateUsage fills currentUsage, the get methods compare the two arrays index by
 * index, and saveSnapshot makes the current sample the next baseline. The getters need
 * currentUsage to be filled first, so the order is construct, updateUsage, read rates, then
 * saveSnapshot before the next updateUsage. Both arrays are kept the same length, and every loop
 * is bounded by currentUsage.length.
 */
package telleRa;

import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;

public class DiskStatsPET8 {
    public FileSystem[] fsList;
    public FileSystemUsage[] currentUsage;
    public FileSystemUsage[] formerUsage = null;//上次存储的硬盘信息

    public DiskStatsPET8() {
        try {
            fsList = SystemEnv.sigar.getFileSystemList();//不同分区
            // Field initializers run before the constructor body, so formerUsage is null here and
            // both arrays are allocated with one slot per filesystem.
            if (formerUsage == null) {
                formerUsage = new FileSystemUsage[fsList.length];
                currentUsage = new FileSystemUsage[fsList.length];
            }

            int i = 0;
            try {
                for (FileSystem fs : fsList) {
                    // Java evaluates the index i++ before calling getFileSystemUsage. So if the
                    // call for the third filesystem throws, i is already 3, and i - 1 = 2 is the
                    // number of entries that were read.
                    formerUsage[i++] = SystemEnv.sigar.getFileSystemUsage(fs.getDirName());
                }
            } catch (Exception e) {
                //按出错前的分区数重新分配
                formerUsage = new FileSystemUsage[i - 1];
                // Both arrays shrink to the count that succeeded, so the filesystems from the
                // failing one onwards are dropped from every later sum.
                currentUsage = new FileSystemUsage[i - 1];
                int j = 0;
                for (FileSystem fs : fsList) {
                    FileSystemUsage fsu = SystemEnv.sigar.getFileSystemUsage(fs.getDirName());
                    formerUsage[j++] = fsu;
                    // The loop stops after i - 1 entries, so the shorter array is not overrun.
                    // Only the baseline is refilled here; currentUsage is filled later by
                    // updateUsage.
                    if (j == i - 1)
                        break;
                }
            }

        } catch (Exception ex) {
            LogHelper.logError(getName(), "void PET8():", ex);
        }
    }

    public void updateUsage() {
        try {
            int i = 0;
            for (FileSystem fs : fsList) {
                FileSystemUsage currFSU = SystemEnv.sigar.getFileSystemUsage(fs.getDirName());
                currentUsage[i++] = currFSU;
                // fsList can be longer than currentUsage after the shrink in the constructor, so
                // the loop stops once the array is full. If one read fails, the earlier slots keep
                // their new values and the later slots keep the old ones.
                if (i == currentUsage.length)
                    break;
            }
        } catch (Exception ex) {
            LogHelper.logError(getName(), "void getNewAllDiskInfo():", ex);
        }
    }

    //获取磁盘当前平均队列深度/硬盘队列
    public int getDiskQueue() {
        int sum = 0;
        for (int cnt = 0; cnt < currentUsage.length; cnt++) {
            { //不同分区硬盘队列之和
                // Queue depth is a current level, not a counter, so no baseline is subtracted.
                // Each filesystem's value is cut to an int before it is added.
                sum += (int) currentUsage[cnt].getDiskQueue();
            }
        }
        return sum;
    }

    public int getReadKb() {
        long sum = 0;
        for (int cnt = 0; cnt < currentUsage.length; cnt++) {
            { //不同分区读字节之和
                // The compound += adds each long difference to a long sum.
                sum += currentUsage[cnt].getDiskReadBytes() - formerUsage[cnt].getDiskReadBytes();
            }
        }
        // The summed byte change is divided by rateDivisor times intervalSeconds. For example, a
        // change of 20480 bytes with a product of 10240 gives 2.
        return Math.round(sum / (SystemEnv.rateDivisor * SystemEnv.intervalSeconds));
    }

    public int getReadCount() {
        long sum = 0;
        for (int cnt = 0; cnt < currentUsage.length; cnt++) {
            { //不同分区读取次数之和
                sum += currentUsage[cnt].getDiskReads() - formerUsage[cnt].getDiskReads();
            }
        }
        // Operations per second: a change of 50 reads over a 10-second interval gives 5.
        return Math.round(sum / SystemEnv.intervalSeconds);
    }

    public int getWriteKb() {
        long sum = 0;
        for (int cnt = 0; cnt < currentUsage.length; cnt++) {
            { //不同分区写字节之和
                sum += currentUsage[cnt].getDiskWriteBytes() - formerUsage[cnt].getDiskWriteBytes();
            }
        }
        return Math.round(sum / (SystemEnv.rateDivisor * SystemEnv.intervalSeconds));
    }

    public int getWriteCount() {
        long sum = 0;
        for (int cnt = 0; cnt < currentUsage.length; cnt++) {
            { //不同分区写次数之和
                sum += currentUsage[cnt].getDiskWrites() - formerUsage[cnt].getDiskWrites();
            }
        }
        return Math.round(sum / SystemEnv.intervalSeconds);
    }

    public void saveSnapshot() {
        // This copies references, so each baseline slot points at the same object as the current
        // slot until updateUsage puts new objects in currentUsage.
        for (int i = 0; i < currentUsage.length; i++)
            formerUsage[i] = currentUsage[i];
    }

    /**
     * Used as the source tag in log entries.
     */
    public String getName() {
        return "PET8";
    }
}
