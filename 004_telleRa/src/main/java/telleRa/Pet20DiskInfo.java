/*
 * Tracks one disk store fetched from SystemEnv.hardware by the inherited path. It keeps the
 * current sample and the previous one and reports rates from their difference. updateUsage shifts
 * current into previous before fetching, and saveSnapshot does the same shift without fetching.
 */
package telleRa;

import oshi.hardware.HWDiskStore;

public class Pet20DiskInfo extends DiskInfo{
	HWDiskStore currentStore; //当前磁盘信息
	HWDiskStore previousStore;//上次测量的磁盘信息
	public Pet20DiskInfo(String name) {
        super( name);
    }

  @Override
  public void updateUsage() {
	  // On a failed fetch currentStore keeps its old value, so both fields hold the same store and
	  // every rate reads 0.
	  previousStore = currentStore;
	  try{
		  currentStore = SystemEnv.hardware.getHWDiskStore(path);
	  }catch(Exception ex){
		  LogHelper.logError(getTag(),"void getNewDiskInfo():",ex);
	  }
	  // On the first call there is no earlier sample, so the baseline is set to the new one and
	  // the first rates are 0.
	  if(previousStore == null){
		  previousStore = currentStore;
	  }
  }  
  @Override
  public int getDiskQueue() {
	// The queue length is an instantaneous value, so no previous sample is subtracted.
	return (int) currentStore.getCurrentQueueLength();
  }

  @Override
  public int getDiskReadRate() {
    // The byte change is divided by rateDivisor times intervalSeconds, the same scaling
    // DiskStatsPET8 uses.
    return Math.round((currentStore.getReadBytes()-previousStore.getReadBytes())/(SystemEnv.rateDivisor*SystemEnv.intervalSeconds));
  }

  @Override
  public int getDiskReadsRate() {
    return Math.round((currentStore.getReads() - previousStore.getReads())/SystemEnv.intervalSeconds);
  }

  @Override
  public int getDiskWriteRate() {
	return Math.round((currentStore.getWriteBytes()-previousStore.getWriteBytes())/(SystemEnv.rateDivisor*SystemEnv.intervalSeconds));
  }

  @Override
  public int getDiskWritesRate() {
	return Math.round((currentStore.getWrites() - previousStore.getWrites())/SystemEnv.intervalSeconds);
  }

  @Override
  public void saveSnapshot() {
	// After this, the rates read 0 until updateUsage fetches a newer store.
	previousStore = currentStore;
  }
  @Override
  public String getTag() {
    return "PET20";
  }
}
