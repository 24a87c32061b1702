/*
 * Reads length-prefixed, comma-separated records from a per-owner file between two byte offsets
 * and parses each into a MediaSeriesRecord. Each record then passes through filters on time
 * window, stream text, flags, category range, packet count and loss value. The expected order is:
 * construct, which opens and seeks the file; configure, which sets the filters; then run, usually
 * on a worker thread, which loads, closes the file and sets finished. Only the first page of
 * matches is added to the owner's collections on the event thread, each followed by a table insert
 * notice. Unless loading stops at the limit, offsets gathers the start of each page of matches and
 * then the end offset.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class FileLoader implements Runnable {
		/**
		 * Set at the end of run; load also checks it, so setting it from another thread ends the
		 * loop at the next record.
		 */
		public boolean finished=false;
		/**
		 * Counts every accepted record, including those past the first page that are not added to
		 * the owner.
		 */
		public int loadedCount=0;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
		
		/**
		 * Bounds in seconds relative to ToolConfig.baseTime, compared against rt in load.
		 */
		int minTime = 0;
		int maxTime=Integer.MAX_VALUE;
		String filter=null;
		/**
		 * 0 applies no flag filter, while 1 and 2 select the flagged or the unflagged records.
		 */
		int mode=0;
		
		/**
		 * 0 disables the category filter; values 1 to 6 are turned into a column by
		 * categoryColumn.
		 */
		int category = 0;
		int categoryMin = 0;
		int categoryMax = Integer.MAX_VALUE;
		int sizeMin = 0;
		int sizeMax = Integer.MAX_VALUE;
		float valueMin=0;
		float valueMax=Float.MAX_VALUE;
		FileInputStream input = null;
		public long fileLength;
		/**
		 * Absolute byte offset of the next length prefix, starting at the constructor's start
		 * argument.
		 */
		public long position = 0;
			
		MediaStatsNode owner;
		StatTableModel tableModel;
		
		/**
		 * Ends the load loop: set by the first record past maxTime, or by filling a page when
		 * stopAtLimit is set.
		 */
		boolean limitHit=false;
		boolean stopAtLimit=false;
		
		/**
		 * Caller-owned list of page start offsets, appended to by addOffset and by the end of
		 * load.
		 */
		ArrayList<Long> offsets;
		
		public FileLoader(MediaStatsNode owner,
				long start, long end, String dir, StatTableModel model, ArrayList<Long> offsets) {
			try {
				this.owner = owner;
				this.offsets = offsets;

				// If the file is absent, input stays null, so run returns without reading.
				File file = new File(dir+"/"+owner.label+"2.mpet");
				if (!file.exists()) {
					return ;
				}
				tableModel = model;
				input = new FileInputStream(file);
				fileLength = file.length();
				// position is set to start, so every offset recorded later is absolute within the
				// file.
				if (start>0) input.skip(start);
				position = start;
				// end limits reading only when it is positive and inside the file; end 0 reads to
				// the end of the file.
				if (end > 0 && end < fileLength) fileLength=end;
			} catch (Exception e) {
				AnalysisLog.error(name(), "", e);
			}
		}
		
		public void configure(int minTime, int maxTime, int mode, String filter,
					int category, int categoryMin, int categoryMax, int sizeMin, int sizeMax, 
					float valueMin, float valueMax, boolean stopAtLimit) {
			try {
				this.stopAtLimit = stopAtLimit;
				this.mode = mode;
				this.filter = filter;
				this.category = category;
				this.categoryMin = categoryMin;
				// Each maximum is replaced only when it is positive and above its minimum;
				// otherwise the unbounded default stays, so categoryMax 0 means no upper limit.
				if (categoryMax > 0 && categoryMax > categoryMin) this.categoryMax = categoryMax;
				this.sizeMin = sizeMin;
				if (sizeMax>0 && sizeMax > sizeMin) this.sizeMax = sizeMax;
				this.valueMin = valueMin;
				if (valueMax > 0 && valueMax > valueMin) this.valueMax = valueMax;								
				// Time bounds are applied only when at least one is non-zero.
				if (minTime != 0 || maxTime != 0) {
					this.minTime = minTime;
					if (maxTime > 0 && maxTime > minTime) this.maxTime = maxTime;
				}								
			} catch (Exception e) {
				AnalysisLog.error(name(), "", e);
			}
		}
		
		public void run() {
			// With no open file, finished stays false.
			if (input==null) {
				return;
			}
			
			load();
			
			closeInput();
			
			finished=true;
		}
		
		public void load() {
			try {
				byte[] temp=new byte[2];
				
				long recordStart = 0;
				// A read of fewer than 2 prefix bytes ends the loop as well.
				while (position<fileLength && !limitHit && !finished && input.read(temp)>=2) {
					// Record length taken from the two prefix bytes.
					int recordLen=ByteFileUtil.getValue(temp, 0, 2);
					byte[] record=new byte[recordLen];
					input.read(record);
					// Offset of this record's length prefix, which is stored if it starts a page.
					recordStart = position;
					Settings.addBytes(2+recordLen);
					position+=2+recordLen;
					
					MediaSeriesRecord rd=parseRecord(record);

					// Converts ms to whole seconds since baseTime; baseTime+125500 gives rt=125.
					int rt = (int)((rd.startTime-ToolConfig.baseTime)/1000);
					if (rt < minTime || rt > maxTime) {
						// A record past the window ends the whole load, not just that record.
						if (rt > maxTime) limitHit = true;
						continue;
					}
					// Plain substring match on the stream field.
					if (filter!=null && filter.length()>0 && rd.stream.indexOf(filter)<0) {
						continue;
					}
					if (mode>0) {
						// valid holds only the enabled flags, packed in this fixed order. trp counts
						// only the enabled ones, so each flag reads its own slot.
						int trp = 0;
						boolean f1=false;
						if (owner.settings.boolSetting19) f1=rd.valid[trp++];
						boolean f2=false;
						if (owner.settings.boolSetting17) f2=rd.valid[trp++];
						boolean f3=false;
						if (owner.settings.boolSetting27) f3=rd.valid[trp++];
						boolean f4=false;;
						if (owner.settings.boolSetting25) f4=rd.valid[trp++];
						boolean f5=false; 
						if (owner.settings.boolSetting23) f5=rd.valid[trp++];
						boolean f6=false;
						if (owner.settings.boolSetting21) f6=rd.valid[trp++];
						// mode 1 keeps only flagged records, mode 2 only unflagged ones
						boolean skip = false;
						if (mode==1) {
							skip = !rd.warned && !f1 && !f2 && !f3 && !f4 && !f5 && !f6;							
						} else if (mode==2) {
							skip = rd.warned || f1 || f2 || f3 || f4 || f5 || f6;
						}
						if (skip) continue;
					}
					
					if (category>0) {
						int n=categoryColumn(category);
						// A record passes if its column value or either value of its pair in yValues
						// is within the range. A category that has no column rejects every record.
						if (n<0 || !(categoryMin<=rd.xValues[n] && rd.xValues[n]<=categoryMax ||
								categoryMin<=rd.yValues[n*2] && rd.yValues[n*2]<=categoryMax ||
								categoryMin<=rd.yValues[n*2+1] && rd.yValues[n*2+1]<=categoryMax)) {
							continue;
						}
					}
					
					// Packet bounds are inclusive on both ends.
					if (rd.packets<sizeMin || rd.packets > sizeMax) {
						continue;
					}
					
					try {
						// If lossPercent does not parse as a float, the value filter is not applied.
						float v = Float.valueOf(rd.lossPercent);
						if (v<valueMin || v>valueMax) {
							continue;
						}
					} catch (Exception e) {
					}
					
					
					
					// Only the first Settings.pageNumber matches are added to the owner. Later matches are still
					// counted and their offsets recorded.
					if (loadedCount < Settings.pageNumber) {
						// The table reads the rows on the event thread, so they go in there.
						Runnable add = new Runnable() {
							public void run() {
								owner.records.add(rd);
								owner.recordsById.put(rd.index, rd);
								// invokeAndWait blocks the worker, so loadedCount is still this
								// row's index when read here.
								tableModel.fireTableRowsInserted(loadedCount, loadedCount);
							}
						};
						if (SwingUtilities.isEventDispatchThread()) add.run();
						else SwingUtilities.invokeAndWait(add);
						// With pageNumber 100, the 100th accepted record sets limitHit and the
						// loop stops.
						if (loadedCount+1==Settings.pageNumber  && stopAtLimit) {
							limitHit=true;
						}
					}

					// Called before the increment, so addOffset sees the 0-based index of this
					// match.
					addOffset(recordStart);

					loadedCount++;
				}
				
				// The closing offset gives the last page an end bound.
				if (!stopAtLimit) {
					offsets.add(fileLength);
				}
			} catch (Exception e) {
				AnalysisLog.error(name(), "", e);
			}			
		}
		
		// index of the category in the per-record value arrays, or -1 if it is not recorded
		public int categoryColumn(int standard) {
			// Each result counts the enabled flags that come before this category in the order 19,
			// 17, 27, 25, 23, 21, the same order load reads from valid. Categories map as 5→19,
			// 6→17, 1→27, 2→25, 3→23, 4→21. For example, category 3 with 19 and 25 enabled and 17
			// and 27 off gives 2.
			if (standard==5) {
				if (owner.settings.boolSetting19) {
					return 0;
				} else {
					return -1;					
				}
			}
			if (standard==6) {
				if(owner.settings.boolSetting17) {
					if(owner.settings.boolSetting19)
						return 1;
					else
						return 0;
				} else return -1;
			}
			if (standard==1) {
				if (!owner.settings.boolSetting27) return -1;
				int n=0;
				if (owner.settings.boolSetting19) n++;
				if (owner.settings.boolSetting17) n++;
				return n;
			} else if (standard==2) {
				if (!owner.settings.boolSetting25) return -1;
				int n=0;
				if (owner.settings.boolSetting19) n++;
				if (owner.settings.boolSetting17) n++;
				if (owner.settings.boolSetting27) n++;
				return n;
			} else if (standard==3) {
				if (!owner.settings.boolSetting23) return -1;
				int n=0;
				if (owner.settings.boolSetting19) n++;
				if (owner.settings.boolSetting17) n++;
				if (owner.settings.boolSetting27) n++;
				if (owner.settings.boolSetting25) n++;
				return n;
			} else if (standard==4) {
				if (!owner.settings.boolSetting21) return -1;
				int n=0;
				if (owner.settings.boolSetting19) n++;
				if (owner.settings.boolSetting17) n++;
				if (owner.settings.boolSetting27) n++;
				if (owner.settings.boolSetting25) n++;
				if (owner.settings.boolSetting23) n++;
				return n;
			}		
			return -1;
		}
		
		public void addOffset(long pos) {
			// With stopAtLimit, no offsets are kept, matching load skipping the end offset.
			if (stopAtLimit) return;
			
			// Stores the start of every Settings.pageNumber-th accepted record. With 100, that is accepted
			// records 0, 100, 200 and so on.
			if (loadedCount % Settings.pageNumber ==0) {
				offsets.add(pos);
			}
		}
		
		public MediaSeriesRecord parseRecord(byte[] rd) {
			// The column count is (owner.columnNames.size() - 8) / 3, so 17 entries give 3.
			MediaSeriesRecord record = new MediaSeriesRecord((owner.columnNames.size()-(1+1+6))/3, 2);
			
			// Field order: points, index, seconds, stream, startTime, packets, lossPercent,
			// mrValue, a value/valid pair per column, throughput, startOffset, endOffset. An
			// optional warned flag and y pairs follow. A missing or non-numeric token throws, and
			// load's catch then ends the whole load.
			String text=new String(rd);
			StringTokenizer st=new StringTokenizer(text, ",");
			record.points = Integer.valueOf(st.nextToken());
			record.index = Integer.valueOf(st.nextToken());
			record.seconds = Integer.valueOf(st.nextToken());
			record.stream = st.nextToken();
			record.startTime = Long.valueOf(st.nextToken());
			record.packets = Integer.valueOf(st.nextToken());
			record.lossPercent = st.nextToken();
			record.mrValue = Float.valueOf(st.nextToken());
			for (int i=0; i<record.xValues.length; i++) {
				record.xValues[i]=Float.valueOf(st.nextToken());
				record.valid[i]=Boolean.valueOf(st.nextToken());
			}
			// Integer division to KiB; 3000 gives 2.
			record.throughput = Integer.valueOf(st.nextToken())/1024;
			record.startOffset = Long.valueOf(st.nextToken());
			record.endOffset = Long.valueOf(st.nextToken());
			// Integer division puts seconds into blocks of 120, starting at 1. For example, 250 gives
			// 3.
			record.indexStep = record.seconds/120+1;
			// optional flag
			if (st.hasMoreTokens()) {
				record.warned=Integer.valueOf(st.nextToken())==1;
			}
			
			// remaining tokens come in pairs
			int n=0;
			while (st.hasMoreTokens()) {
				// Tokens are read two at a time, so an odd count leaves the second read without a
				// token and it throws.
				record.yValues[n++]=Float.valueOf(st.nextToken());
				record.yValues[n++]=Float.valueOf(st.nextToken());
			}
			
			// lossFlag is set from a positive lossPercent, or otherwise from a positive value in
			// the boolSetting25 column.
			if (isPositive(record.lossPercent)) {
				record.lossFlag=true;
			} else if (owner.settings.boolSetting25) {
				int n1=0;
				if (owner.settings.boolSetting19) n1++;
				if (owner.settings.boolSetting17) n1++;
				if (owner.settings.boolSetting27) n1++;
				// This checks the boolSetting25 column, whose index is the number of earlier enabled flags.
				if (n1<record.xValues.length && record.xValues[n1]>0) {
					record.lossFlag=true;
				}
			}
			
			return record; 
		}
		
		private boolean isPositive(String s) {
			try {
				// A non-numeric value counts as not positive.
				return Float.valueOf(s)>0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		
		public void closeInput() {
			try {
				if (input!=null)
					input.close();
			} catch (Exception e) {
				AnalysisLog.error(name(), "", e);
			}
		}
		
		public String name() {
			return "LoadUserByFilter";
		}
	
	}
