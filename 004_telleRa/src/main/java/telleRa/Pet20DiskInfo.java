package telleRa;

import oshi.hardware.HWDiskStore;

public class Pet20DiskInfo extends IllIIlIIIIllIIII{
	HWDiskStore currentStore; //当前磁盘信息
	HWDiskStore previousStore;//上次测量的磁盘信息
	public Pet20DiskInfo(String name) {
        super( name);
    }

  @Override
  public void updateDiskInfo() {
	  // The old sample moves to previousStore before fetching, so each read/write getter reports
	  // the change since the last update. If the fetch throws, currentStore keeps its old value
	  // and those deltas come out as zero.
	  previousStore = currentStore;
	  try{
		  currentStore = IIIllIIIIIllIIII._$1.getHWDiskStore(_$1);
	  }catch(Exception ex){
		  LogHelper.logError(getName(),"void getNewDiskInfo():",ex);
	  }
	  // On the first call both fields point at the same store, so the first deltas are zero
	  // instead of the full cumulative totals.
	  if(previousStore == null){
		  previousStore = currentStore;
	  }
  }  
  @Override
  public int getQueueLength() {
	return (int) currentStore.getCurrentQueueLength();
  }

  @Override
  public int getReadKb() {
    return Math.round((currentStore.getReadBytes()-previousStore.getReadBytes())/(IIIllIIIIIllIIII._$4*IIIllIIIIIllIIII._$3));
  }

  @Override
  public int getReadCount() {
    return Math.round((currentStore.getReads() - previousStore.getReads())/IIIllIIIIIllIIII._$3);
  }

  @Override
  public int getWriteKb() {
	return Math.round((currentStore.getWriteBytes()-previousStore.getWriteBytes())/(IIIllIIIIIllIIII._$4*IIIllIIIIIllIIII._$3));
  }

  @Override
  public int getWriteCount() {
	return Math.round((currentStore.getWrites() - previousStore.getWrites())/IIIllIIIIIllIIII._$3);
  }

  @Override
  public void saveSnapshot() {
	previousStore = currentStore;
  }
  @Override
  public String getName() {
    return "PET20";
  }
}
