package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * Runnable that reads length-prefixed records from the "<src.label>2.mpet" data file, applies the
 * filter set by setFilter and appends matches to the table model.
 */
public class UserFilterLoader implements Runnable
{
	public boolean done=false;
	public int loadedCount=0;

	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	int minSeconds=0;
	int maxSeconds=Integer.MAX_VALUE;
	String keyword=null;
	int filterMode=0;
	int columnType=0;
	int columnMin=0;
	int columnMax=Integer.MAX_VALUE;
	int intMin=0;
	int intMax=Integer.MAX_VALUE;
	float floatMin=0;
	float floatMax=Float.MAX_VALUE;
	FileInputStream input=null;

	public long endOffset;// end position
	public long offset=0;// current position

	StatsNode source;
	MediaRecordTableModel model;
	boolean limitReached=false,fullLoad=false;

	ArrayList<Long> offsets;// offset of one record out of every page of loaded records

	public UserFilterLoader(StatsNode src,long start,long end,String dataDirectory,MediaRecordTableModel tableModel,ArrayList<Long> offsets)
	{
		File file;

		try
		{
			source=src;
			this.offsets=offsets;
			file=new File(dataDirectory+"/"+src.label+"2.mpet");
			// If the file is missing, input stays null and run returns at once.
			if(!file.exists())
				return;
			model=tableModel;

			input=new FileInputStream(file);
			endOffset=file.length();// file length initially

			// Skipping start bytes keeps offset equal to the stream position; an end of zero or
			// less, or past the file length, means read to end of file.
			if(start>0)
				input.skip(start);
			offset=start;
			if((end>0)&&(end<endOffset))
				endOffset=end;
		}catch(Exception ex)
		{
			AnalysisLog.error(getTaskName(),"",ex);
		}
	}

	public void setFilter(int minSeconds,int maxSeconds,int filterMode,String keyword,
							int columnType,int colMin,int colMax,int intMin,int intMax,float floatMin,float floatMax,
							boolean loadAll)
	{
		try
		{
			fullLoad=loadAll;			
			this.filterMode=filterMode;
			this.keyword=keyword;
			this.columnType=columnType;
			this.columnMin=colMin;
			// An upper bound replaces its default only when positive and above its minimum. For
			// example intMin=5 with intMax=3 leaves intMax at Integer.MAX_VALUE.
			if((colMax>0)&&(colMax>colMin))
				columnMax=colMax;
			this.intMin=intMin;
			if((intMax>0)&&(intMax>intMin))
				this.intMax=intMax;

			this.floatMin=floatMin;
			if((floatMax>0)&&(floatMax>floatMin))
				this.floatMax=floatMax;

			// The time window applies only when either bound is nonzero.
			if((minSeconds!=0)||(maxSeconds!=0))
			{
				this.minSeconds=minSeconds;
				if((maxSeconds>0)&&(maxSeconds>minSeconds))
					this.maxSeconds=maxSeconds;
			}
		}catch(Exception ex)
		{
			AnalysisLog.error(getTaskName(),"",ex);
		}
	}

	public void run()
	{
		if(input==null)
			return;

		loadEntries();
		closeStream();
		done=true;
	}

	public void loadEntries()
	{
		MediaSeriesRecord entry;
		byte[] keyReceiverMAC=new byte[2],value;
		int lcount,count2,pos;
		long offset0=0;
		float fvalue;
		boolean mode,col,fault,width,longframe,condition;

		try
		{
			for(;offset<endOffset;)
			{
				if(limitReached||done)
					break;
				if(this.input.read(keyReceiverMAC)<2)
					break;
				// Each record is a 2-byte length followed by that many bytes. A length of 40 puts
				// the next record 42 bytes further on.
				count2=ByteFileUtil.getValue(keyReceiverMAC,0,2);
				value=new byte[count2];
				this.input.read(value);

				offset0=offset;// start of this record
				MonitorState.addTotalBytes(count2+2);
				offset+=count2+2;// shift to begin of next line

				entry=parseEntry(value);
				// Record times are in milliseconds. An entry 125400 ms after the base time gives
				// 125.
				lcount=(int)((entry.startTime-ToolConfig.baseTime)/1000L);// relative time in seconds
				if((lcount>=minSeconds)&&(lcount<=maxSeconds))
				{
					if((keyword!=null)&&(keyword.length()>0))
						if(entry.stream.indexOf(keyword)<0)
							continue;

					// 1: keep only flagged entries, 2: keep only unflagged entries
					if(filterMode>0)
					{
						// entry.valid holds flags only for enabled columns, in this fixed order, so
						// pos counts the enabled ones before each flag; getColumnIndex and
						// parseEntry use the same order.
						pos=0;
						mode=false;
						if(source.options.querySet)
						{
							mode=entry.valid[pos++];
						}
						col=false;
						if(source.options.refSet)
						{
							col=entry.valid[pos++];
						}
						fault=false;
						if(source.options.modeSet)
						{
							fault=entry.valid[pos++];
						}
						width=false;
						if(source.options.hostSet)
						{
							width=entry.valid[pos++];
						}
						longframe=false;
						if(source.options.portSet)
						{
							longframe=entry.valid[pos++];
						}
						condition=false;
						if(source.options.pathSet)
						{
							condition=entry.valid[pos++];
						}
						if(filterMode==1)
						{
							if(!entry.warned&&!mode&&!col&&!fault&&!width&&!longframe&&!condition)
								continue;
						}else
						if(filterMode==2)
						{
							if(entry.warned||mode||col||fault||width||longframe||condition)
								continue;
						}
					}

					// check specific column
					if(columnType>0)
					{
						pos=getColumnIndex(columnType);
						if(pos>=0)
						{
							// keep the entry if the column or either of its extra values lies in columnMin..columnMax
							if(!((columnMin<=entry.xValues[pos]) &&(entry.xValues[pos]<=columnMax)))
								if(!((columnMin<=entry.yValues[pos*2]) &&(entry.yValues[pos*2]<=columnMax)))
									if(!((columnMin<=entry.yValues[pos*2+1]) &&(entry.yValues[pos*2+1]<=columnMax)))
								continue;
						}else
							continue;// unsupported field: filter out this entry
					}
					if(entry.packets<intMin)
						continue;
					if(entry.packets>intMax)
						continue;
					// When lossPercent is not numeric, the float range check is skipped and the entry is
					// kept.
					try
					{
						fvalue=Float.valueOf(entry.lossPercent);
						if(fvalue<floatMin)
							continue;
						if(fvalue>floatMax)
							continue;
					}catch(Exception ex)
					{
					}

					// Only the first MonitorState.pageNumber matches go into the table. Counting and offset recording
					// go on so later pages can be located, unless fullLoad stops the scan at that
					// limit.
					if(loadedCount<MonitorState.pageNumber)
					{
						// The table reads the rows on the event thread, so they go in there.
						final MediaSeriesRecord added=entry;
						Runnable add=new Runnable()
						{
							public void run()
							{
								source.list.add(added);
								source.map.put(added.index, added);
								model.fireTableRowsInserted(loadedCount,loadedCount);
							}
						};
						if(SwingUtilities.isEventDispatchThread()) add.run();
						else SwingUtilities.invokeAndWait(add);

						if((loadedCount+1)==MonitorState.pageNumber)
							if(fullLoad)
								limitReached=true;
					}
					// Called before loadedCount is incremented, so offsets are stored for matches
					// 0, N, 2N and so on, where N is the page size.
					recordOffset(offset0);
					loadedCount++;
				}else
					if(lcount>maxSeconds)
						limitReached=true;
			}
			if(!fullLoad)// record end position
				offsets.add(endOffset);
		}catch(Exception ex)
		{
			AnalysisLog.error(getTaskName(),"",ex);
		}
	}

	/**
	 * Index of the column within entry.xValues, or -1 when its column is disabled or the type is
	 * unknown. For example, type 3 with querySet and modeSet also enabled gives 2.
	 */
	public int getColumnIndex(int columnType)
	{
		if(columnType==5)
		{
			if(source.options.querySet)
				return 0;
			return -1;
		}
		if(columnType==6)
		{
			if(source.options.refSet)
			{
				if(source.options.querySet)
					return 1;
				return 0;
			}
			return -1;
		}
		if(columnType==1)
		{
			if(source.options.modeSet)
			{
				int count=0;
				if(source.options.querySet)
					count++;
				if(source.options.refSet)
					count++;
				return count;
			}
			return -1;
		}else
		if(columnType==2)
		{
			if(source.options.hostSet)
			{
				int count=0;
				if(source.options.querySet)
					count++;
				if(source.options.refSet)
					count++;
				if(source.options.modeSet)
					count++;
				return count;
			}
			return -1;
		}else
		if(columnType==3)
		{
			if(source.options.portSet)
			{
				int count=0;
				if(source.options.querySet)
					count++;
				if(source.options.refSet)
					count++;
				if(source.options.modeSet)
					count++;
				if(source.options.hostSet)
					count++;
				return count;
			}
			return -1;
		}else
		if(columnType==4)
		{
			if(source.options.pathSet)
			{
				int count=0;
				if(source.options.querySet)
					count++;
				if(source.options.refSet)
					count++;
				if(source.options.modeSet)
					count++;
				if(source.options.hostSet)
					count++;
				if(source.options.portSet)
					count++;
				return count;
			}
			return -1;
		}
		return -1;
	}

	public void recordOffset(long offset)
	{
		if(!fullLoad)
			if(loadedCount%MonitorState.pageNumber==0)
				offsets.add(offset);
	}

	public MediaSeriesRecord parseEntry(byte[] value)
	{
		StringTokenizer st;
		MediaSeriesRecord entry;
		float ff;
		int pos;

		// Column count comes from the field list: a size of 20 gives (20-8)/3 = 4 columns.
		entry=new MediaSeriesRecord((source.headers.size()-8)/3,2);

		// Fields are comma-separated in a fixed order. A missing field throws
		// NoSuchElementException, which ends loadEntries.
		st=new StringTokenizer(new String(value),",");
		entry.points=Integer.valueOf(st.nextToken());
		entry.index= Integer.valueOf(st.nextToken());
		entry.seconds=Integer.valueOf(st.nextToken());
		entry.stream=st.nextToken();
		entry.startTime= Long.valueOf(st.nextToken());
		entry.packets= Integer.valueOf(st.nextToken());
		entry.lossPercent= st.nextToken();
		entry.mrValue=Float.valueOf(st.nextToken());
		for(int j=0;j<entry.xValues.length;j++)
		{
			entry.xValues[j]=Float.valueOf(st.nextToken());
			entry.valid[j]=Boolean.valueOf(st.nextToken());
		}
		// Integer division, so 3000 gives 2.
		entry.throughput=Integer.valueOf(st.nextToken())/1024;
		entry.startOffset=Long.valueOf(st.nextToken());
		entry.endOffset=Long.valueOf(st.nextToken());

		// 250 gives 250/120+1 = 3.
		entry.indexStep=entry.seconds/120+1;

		if(st.hasMoreTokens())
		{
			entry.warned=Integer.valueOf(st.nextToken())==1;
		}

		pos=0;
		// Remaining tokens are read in pairs, two per column.
		for(;st.hasMoreTokens();)
		{
			ff=Float.valueOf(st.nextToken());
			entry.yValues[pos++]=ff;
			ff=Float.valueOf(st.nextToken());
			entry.yValues[pos++]=ff;
		}
		// As in loadEntries, a non-numeric lossPercent only skips the value check.
		boolean lossPositive=false;
		try
		{
			lossPositive=Float.valueOf(entry.lossPercent)>0;
		}catch(Exception ex)
		{
		}
		if(lossPositive)
			entry.lossFlag=true;
		else
		if(source.options.hostSet)
		{
			pos=0;
			if(source.options.querySet)
				pos++;
			if(source.options.refSet)
				pos++;
			if(source.options.modeSet)
				pos++;
			if(pos<entry.xValues.length)
				if(entry.xValues[pos]>0)
					entry.lossFlag=true;
		}
		return entry;
	}

	public void closeStream()
	{
		try
		{
			if(input!=null)
				this.input.close();
		}catch(Exception ex)
		{
			AnalysisLog.error(getTaskName(),"",ex);
		}
	}
	public String getTaskName(){return "LoadUserByFilter";}

}
