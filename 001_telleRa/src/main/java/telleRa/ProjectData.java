/*
 * Loads a binary project file and any companion files it lists into public fields: levels, flags,
 * tokens and a description from each file's header, traffic counters, and, for paths containing
 * "meRge", a list of referenced files with remarks. reloadFile compares the stored lastModified of
 * each entry in mergedFiles and, if needed, calls loadFile(boolean). That method resets state and
 * reads the main file and each listed path through readEntry and readFileBytes. loadFile(String,
 * boolean) parses a different layout for column names, counters and merge items. entryIndex is
 * shared across readEntry calls to index mergeEntries, so it must be back at -1 before a new merge
 * load starts.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

public class ProjectData
{
	public String	displayName			= null;
	public ArrayList<ResponseData>	mergedFiles			= new ArrayList<ResponseData>();
	public String	filePath			= null;
	public String	remark				= null;
	public String	currentName			= null;
	public boolean	enabled				= true;
	public boolean	visible				= true;
	public String	description			= null;

	public int		minLevel			= 0;
	public boolean	modified			= false;
	public int		minCount			= 1;
	public boolean	hasCustom			= false;
	public boolean	hasTokens			= false;
	public ArrayList<String> tokens		= new ArrayList<String>();
	public String[]	tokenArray			= null;
	public String[]	backupTokens		= null;
	public boolean	hasSpecial			= false;
	public ArrayList<String> names		= new ArrayList<String>();
	public ArrayList<CounterSpec> rows = new ArrayList<CounterSpec>();
	public int		selectedRow;
	public int		count				= 0;
	public String	mergeSource			= null;

	public int		upBytes;
	public int		downBytes;
	public int		userCount			= 0;
	public int		upTcpBytes			= 0;
	public int		downTcpBytes		= 0;
	public int		groupSize			= 0;
	public ArrayList<String[]>	mergeEntries		= null;
	public HashMap<String, String> remarks			= new HashMap<String, String>();

	/**
	 * Incremented once at the start of every readEntry call, so after a reset to -1 the first file
	 * read uses mergeEntries row 0, the second uses row 1, and so on.
	 */
	int				entryIndex			= -1;
	/**
	 * Holds every time key given to a merge item so that two files with the same lastModified get
	 * distinct keys; nothing in this class clears it, so keys stay unique across repeated loads.
	 */
	HashSet<Long>	seenIds				= new HashSet<Long>();
	public ArrayList<ResponseData>	items				= new ArrayList<ResponseData>();

	/**
	 * Returns true when it reloaded, when no file is set, or when the file vanished (state is then
	 * reset and filePath cleared); only the no-change case described below returns false.
	 */
	public boolean reloadFile(boolean polledRefresh)
	{
		if(filePath == null)
		{
			return true;
		}

		File				file			=	new File(filePath);
		if(!file.exists())
		{
			LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "can't find ["+filePath+"].");
			filePath	=	null;

			reset();

			return true;

		}

		// With no entries recorded, the timestamp check is skipped and the file is always
		// reloaded.
		int	size	=	mergedFiles.size();
		if(size > 0)
		{
			boolean changed = false;

			for(int i = 0; i < size; i++)
			{
				ResponseData fl = mergedFiles.get(i);
				File file2 = new File(fl.url);
				if(fl.time != file2.lastModified())
				{
					changed = true;
				}
			}

			if(!changed)
			{
				if(!LicenseChecker.extraFlag && !polledRefresh)
				{
					// Returns false only when every stored time still equals the file's
					// lastModified and neither LicenseChecker.extraFlag nor polledRefresh asks for a
					// reload. Every other path returns true.
					return false;	// no changes
				}
			}
		}

		// For names starting with "meRge", the old entry list and index are dropped and
		// mergeEntries is fetched by file name before loadFile runs, because readEntry indexes it
		// with entryIndex.
		if(file.getName().startsWith("meRge"))
		{
			entryIndex	=	-1;
			mergedFiles.clear();
			mergeEntries	=	ScriptMerger.mergedScriptsByFile.get(file.getName());
		}

		loadFile(polledRefresh);
		return true;
	}

	/**
	 * Reads the main file with update true so readEntry returns its semicolon-separated path
	 * string, then reads each listed path with update false, adding to the same tokens and
	 * mergedFiles.
	 */
	public void loadFile(boolean deepLoad)
	{
		reset();

		ResponseData	fl	=	 new ResponseData();
		fl.url				=	filePath;

		String				otherPaths	=	readEntry(fl, true);
		if((otherPaths != null) && (otherPaths.length() > 0))
		{
			StringTokenizer	st	=	new StringTokenizer(otherPaths, ";");
			while(st.hasMoreElements())
			{
				fl			=	new ResponseData();
				fl.url	=	st.nextToken();
				readEntry(fl, false);
			}
		}

		if(deepLoad)
		{
			// Walks backwards so removing an element does not shift the next one past the index.
			for(int i = tokens.size() - 1; i >=0; i--)
			{
				if(tokens.get(i).equalsIgnoreCase("init") || tokens.get(i).equalsIgnoreCase("end"))
				{
					tokens.remove(i);
				}
			}

			if(tokens.size() == 0)
			{
				hasTokens	= false;
			}

		}

		rebuildTokenArray();
	}

	/**
	 * Copies only when hasTokens is set; otherwise tokenArray keeps its value, which is null after
	 * reset.
	 */
	public void rebuildTokenArray()
	{
		if(hasTokens)
		{
			int	size	=	tokens.size();
			tokenArray	=	new String[size];
			for(int i = 0; i < size; i++)
			{
				tokenArray[i]	=	tokens.get(i);
			}

		}
	}

	/**
	 * Returns false with no file loaded or when an equal token already exists, yet hasTokens is
	 * set to true in the duplicate case as well.
	 */
	public boolean addToken(String str)
	{
		if(filePath == null)
		{
			return false;
		}

		hasTokens				=	true;

		if(tokens.indexOf(str) < 0)
		{
			tokens.add(str);
			refreshTokenArray();
			return true;
		}

		return false;
	}

	public void refreshTokenArray()
	{
		int	size		=	tokens.size();
		tokenArray	=	new String[size];
		for(int i = 0; i < size; i++)
		{
			tokenArray[i]	=	tokens.get(i);
		}

	}

	/**
	 * Returns true only when the removed token was the last one, which also nulls tokenArray and
	 * clears hasTokens; removing one of several tokens returns false even though the list changed.
	 */
	public boolean removeToken(String str)
	{
		if(tokens.indexOf(str) >= 0)
		{
			tokens.remove(str);
			if(tokens.size() == 0)
			{
				tokenArray	=	null;
				hasTokens	=	false;
				return true;
			}

			refreshTokenArray();

		}

		return false;
	}

	/**
	 * Reads a 2-byte length from the file, then that many bytes into data, and walks it: skip 4
	 * bytes, then a 2-byte length plus backtick-separated column names, a 2-byte length plus a
	 * skipped block, one more byte, then the counters and description.
	 */
	public void loadFile(String path, boolean realtimeUpdate)
	{
		if( (path == null) || (path.length() == 0))
		{
			filePath		=	null;
			reset();
			return;
		}

		File				file			=	new File(path);
		if(!file.exists())
		{
			filePath		=	null;
			reset();
			return;
		}

		// Captures the previous filePath, before it is overwritten below, the first time a path
		// containing "meRge" is loaded.
		if(path.contains("meRge") && (mergeSource == null))	// Save original merged name
		{
			mergeSource	=	filePath;
		}

		// Writes the new path into the selected row and refreshes that row, plus row 0 when
		// another row is selected, before the percent header is updated.
		if(realtimeUpdate && (selectedRow < rows.size()))
		{
			rows.get(selectedRow).name		=	path;
			TaskPropertyPanel.mergePanel.tableModel.fireTableRowsUpdated(selectedRow, selectedRow);
			if(selectedRow != 0)
			{
				TaskPropertyPanel.mergePanel.tableModel.fireTableRowsUpdated(0, 0);
			}
			TaskPropertyPanel.mergePanel.tableModel.updatePercentHeader();
		}

		// Resets only when switching to a different path; loading the same path again keeps tokens
		// and levels.
		if((filePath != null) && !filePath.equals(path))
		{
			reset();
		}

		filePath		=	path;

		try
		{

			FileInputStream	fis	=	new FileInputStream(file);
			byte[]				ibs	=	new byte[2];
			fis.read(ibs);

			byte[]				data	=	new byte[ByteFileUtil.getValue(ibs, 0, 2)];
			fis.read(data);
			fis.close();
			int					pos		=	4;
			// A first byte of 0xff means a 32-byte block precedes the names, so the names length
			// is read at offset 36 instead of 4.
			if(( data[0] & 0x00ff) == 0xff)
			{
				pos					+=	32;
			}
/**read column names**/
			int					lens	=	ByteFileUtil.getValue(data, pos, 2);
			pos					+=	2;
			try
			{
				if(lens > 0)
				{

					names.clear();
					String	str		=	new String(data, pos, lens, "utf-8");
					StringTokenizer	sst		=	new StringTokenizer(str, "`");
					while(sst.hasMoreTokens())
					{
						names.add(sst.nextToken());
					}

				}
			}
			catch(Exception ex)
			{
				AnalysisLog.error(getVersion(), "", ex);
			}
			pos					+=	lens;

/**skip datas**/
			lens				=	ByteFileUtil.getValue(data, pos, 2);
			pos					+=	2;
			pos					+=	lens;

			pos++;
			if(pos >= data.length)
			{
				return;
			}

			// A 2-byte groupSize followed by five 4-byte counters, 22 bytes in all.
			groupSize			=	ByteFileUtil.getValue(data, pos, 2);
			pos					+=	2;
			upBytes				=	ByteFileUtil.getValue(data, pos, 4);
			pos					+=	4;
			downBytes			=	ByteFileUtil.getValue(data, pos, 4);
			pos					+=	4;
			userCount			=	ByteFileUtil.getValue(data, pos, 4);
			pos					+=	4;
			upTcpBytes			=	ByteFileUtil.getValue(data, pos, 4);
			pos					+=	4;
			downTcpBytes		=	ByteFileUtil.getValue(data, pos, 4);
			pos					+=	4;

			if(data.length >= (pos + 1))
			{
				// The text after the counters is split at its first comma: the left part is the
				// description, the rest is comma-separated "path`remark" entries; with no comma
				// past position 0 the whole text stays the description.
				if(filePath.contains("meRge"))
				{
					items.clear();
					description			=	new String(data, pos, data.length - pos);
					int	index			=	description.indexOf(",");
					if(index > 0)
					{
						String	suffix	=	description.substring(index + 1);
						description		=	description.substring(0, index);
						StringTokenizer	st	=	new StringTokenizer(suffix, ",");
						while(st.hasMoreElements())
						{
							path		=	st.nextToken();
							index		=	path.indexOf("`");
							String	str	=	null;
							if(index > 0)
							{
								str	=	path.substring(index + 1);
								path	=	path.substring(0, index);
							}
							if(path.trim().length() == 0)
							{
								continue;
							}

							file	=	new File(path);
							// Missing or empty files are logged and skipped, so items may hold
							// fewer entries than listed.
							if(!file.exists() || (file.length() == 0))
							{
								LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "can't find ["+path+"].");
								continue;
							}

							ResponseData	fl	=	new ResponseData();
							fl.url			=	path;
							fl.name			=	file.getName();
							String				dt	=	String.valueOf(file.lastModified());
							// The key swaps the first digit of the lastModified decimal string for
							// 9, e.g. "1234" becomes 9234, and then counts up past any key already
							// in seenIds.
							fl.time		=	Long.valueOf("9" + dt.substring(1));
							while(seenIds.contains(fl.time))
							{
								fl.time++;
							}

							seenIds.add(fl.time);
							items.add(fl);
							if(str != null)
							{
								remarks.put(String.valueOf(fl.time), str);
							}

						}

					}

					pos					+=	18;
					if(description.trim().length() == 0)
					{
						description		=	null;
					}

				}
				else
				{
					// One unsigned length byte, then that many bytes of description decoded with
					// the platform charset.
					int					maxSize	=	data[pos] & 0x00FF;
					pos++;
					description	=	new String(data, pos, maxSize);
					pos			+=	maxSize;
				}

			}

		}
		catch(Exception ex)
		{
			AnalysisLog.error(getVersion(), "", ex);
		}

	}

	/**
	 * Clears token, level and description state only; filePath, names, rows, items, remarks,
	 * counters and hasSpecial keep their values.
	 */
	public void reset()
	{
		mergedFiles.clear();
		tokens.clear();
		minLevel			=	0;
		minCount			=	1;
		hasCustom			=	false;
		hasTokens			=	false;
		tokenArray			=	null;
		backupTokens		=	null;
		description			=	null;
	}

	/**
	 * fl.time is set to lastModified here, which is the value reloadFile later compares to detect
	 * changes.
	 */
	public void readFileBytes(ResponseData fl)
	{
		File				file			=	null;
		try
		{
			file			=	new File(fl.url);
			if(!file.exists())
			{
				LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "can't find ["+fl.url+"].");
				return;
			}

			fl.time	=	file.lastModified();

			FileInputStream	fis	=	new FileInputStream(file);
			byte[]				ibs	=	new byte[2];
			fis.read(ibs);
			// Layout is a 2-byte length, that many bytes into header, then whatever remains into body.
			// A missing file leaves fl unchanged.
			fl.header	=	new byte[ByteFileUtil.getValue(ibs, 0, 2)];
			fis.read(fl.header);
			fl.body	=	new byte[fis.available()];
			fis.read(fl.body);
			fis.close();
		}
		catch(Exception ex)
		{
			AnalysisLog.error(getVersion(), "", ex);
		}

	}

	/**
	 * Header layout: level byte (after an optional 0xff plus 32 bytes), count byte, two flag
	 * bytes, 2-byte length plus backtick-separated tokens, 2-byte length plus a string, one flag
	 * byte, 22 skipped bytes, then one length byte plus a description. A header shorter than 8
	 * bytes returns null without adding the entry, though entryIndex has already advanced.
	 */
	public String readEntry(ResponseData flbl, boolean update)
	{
		entryIndex++;
		readFileBytes(flbl);
		if( (flbl.header == null) || (flbl.header.length < 8))
		{
			return null;
		}

		mergedFiles.add(flbl);
		int						lens			=	0;
		int						pos				=	0;

		int						minl			=	flbl.header[pos] & 0x00FF;
		if(minl == 0xff)
		{
			pos		+=	32;
			minl	=	flbl.header[pos] & 0x00FF;
		}

		// A level of 4 is counted as 1.
		if(minl == 4)
		{
			minl	=	1;
		}

		// minLevel starts at 0 meaning unset, then keeps the lowest level seen, e.g. entries with
		// levels 3 and 2 leave 2.
		if((minLevel == 0) || (minLevel > minl))	//if not same, use lowest level
		{
			minLevel	=	minl;
		}

		pos++;
		int						mind	=	flbl.header[pos] & 0x00FF;
		// minCount starts at 1 and only ever decreases, so only a count byte of 0 changes it.
		if(minCount > mind)
		{
			minCount	=	mind;
		}

		pos++;
		byte						type			=	flbl.header[pos];
		if(!hasSpecial && (type == 1))
		{
			hasSpecial	=	true;
		}

		pos++;
		type	=	flbl.header[pos];
		if(!hasCustom && (type == 1))
		{
			hasCustom	=	true;
		}

		pos++;
		lens	=	ByteFileUtil.getValue(flbl.header, pos, 2);
		pos	+=	2;
		if(lens > 0)
		{
			hasTokens	=	true;
			try
			{
				String	strs	=	new String(flbl.header, pos, lens, "utf-8");
				StringTokenizer	st		=	new StringTokenizer(strs, "`");
				int					size	=	st.countTokens();
				boolean				done	=	false;
				for(int j = 0; j < size; j++)
				{
					String	str	=	st.nextToken();
					// With merge entries, "init" and "end" tokens are prefixed by the entry's
					// first column, e.g. entry "A" with token "end" adds "A" and then "A_end";
					// MonitorState.values maps each token and the entry name to the entry name.
					if(mergeEntries != null)
					{
						if(str.equalsIgnoreCase("init") || str.equalsIgnoreCase("end"))
						{
							if(str.equalsIgnoreCase("end"))
							{
								tokens.add(mergeEntries.get(entryIndex)[0]);
								MonitorState.values.put(mergeEntries.get(entryIndex)[0],
										mergeEntries.get(entryIndex)[0]);
								done	=	true;
							}

							str	=	mergeEntries.get(entryIndex)[0]+"_"+str;
						}

					}

					if(mergeEntries != null)
					{
						MonitorState.values.put(str, mergeEntries.get(entryIndex)[0]);
						MonitorState.values.put(mergeEntries.get(entryIndex)[0],
								mergeEntries.get(entryIndex)[0]);
					}

					tokens.add(str);
				}

				// If no "end" token appeared, the entry name is appended once at the end instead.
				if(!done && (mergeEntries != null) && (mergeEntries.size() > 0))
				{
					tokens.add(mergeEntries.get(entryIndex)[0]);
				}

			}
			catch(Exception ex)
			{
				AnalysisLog.error(getVersion(), "", ex);
			}

			pos			+=	lens;

		}
		else if(mergeEntries != null)
		{

// A header with no tokens still contributes the merge entry name as a single token.
hasTokens	=	true;
tokens.add(mergeEntries.get(entryIndex)[0]);

}

// The string is decoded only for the main file (update true) and returned; loadFile(boolean)
// treats it as semicolon-separated companion paths.
String modestr		=	null;
lens	=	ByteFileUtil.getValue(flbl.header, pos, 2);
pos		+=	2;
if(update && (lens > 0))
{
	modestr	=	new String(flbl.header, pos, lens);
}

pos					+=	lens;

try
{
	// An index past the header end throws and is ignored, leaving the flag unchanged.
	LicenseChecker.licenseFlag	=	flbl.header[pos] == 1;
}
	catch(Exception ex)
{}
pos++;
try
{
	// A later entry that carries a description replaces one read from an earlier entry; headers
	// that end here leave it as is.
	pos					+=	22;
	if(flbl.header.length >= (pos + 1))
	{
		lens				=	flbl.header[pos] & 0x00FF;
		pos++;
		description		=	new String(flbl.header, pos, lens);

	}
}
	catch(Exception ex)
{}

return(modestr);
}

	/**
	 * Index 0 is the main file, then companion files in the order they were read.
	 */
	public byte[] getEntryBytes(int index)
	{
		return mergedFiles.get(index).body;
	}

	/**
	 * Returns 0 for a null, empty or missing path.
	 */
	public long fileLength(String filePath)
	{
		if( (filePath == null) || (filePath.length() <= 0))
		{
			return(0);
		}

		else
		{

			File				file	=	new File(filePath);
			if(file.exists())
			{
				return(file.length());
			}

		}

		return 0;
	}

	/**
	 * Returns 0 for a null, empty or missing path.
	 */
	public long fileLastModified(String filePath)
	{
		if( (filePath == null) || (filePath.length() <= 0))
		{
			return(0);
		}

		else
		{

			File				file	=	new File(filePath);
			if(file.exists())
			{
				return file.lastModified();
			}

		}

		return 0;
	}

	/**
	 * Streams the file to cl in chunks of up to 2048 bytes; a missing file sends nothing.
	 */
	public void readInto(AgentLink cl, String path) throws Exception
	{
		File				file			=	new File(path);
		if(file.exists())
		{
			FileInputStream	fis	=	new FileInputStream(file);
			byte[]				buff=	new byte[2048];
			int					dataLen	=	0;
			while((dataLen = fis.read(buff)) > -1)
			{
				cl.sendData(buff, 0, dataLen);
			}

			fis.close();

		}

	}

	/**
	 * Stats appear only when userCount is positive; groupSize 0 is treated as 1, so groupSize 4
	 * gives 1250 and 5000. Bandwidth is total bytes over 1048576, and per user times 1000 over
	 * 1048576 times userCount, e.g. 1048576 bytes and 2 users give 1.000 and 500.000.
	 */
	public String buildStatsHtml()
	{
		StringBuilder					sb		=	new StringBuilder(2000);
		sb.append("<html><body>");
		if(userCount > 0)
		{
			sb.append(Resources.bundle.getString("agentMaxUsers")).append("<br>").append("<br>");
			sb.append(Resources.bundle.getString("agentMaxthreads")).append(": ").append(5000
					/ (groupSize ==
						0 ? 1 : groupSize));
			sb.append(", ").append(Resources.bundle.getString("vuserThreads")).append(": ").append(20000
				/ (groupSize ==
					0 ? 1 : groupSize));
			sb.append("<br>");
			sb.append(Resources.bundle.getString("totalDownBytes")).append(downBytes).append(" ");
			sb.append(Resources.bundle.getString("bytesUnit")).append(", ");
			sb.append(Resources.bundle.getString("totalBytesTCP")).append(downBytes + downTcpBytes).append(
				" ");
			sb.append(Resources.bundle.getString("bytesUnit")).append(", ");
			DecimalFormat		df	=	new DecimalFormat("######0.000");
			sb.append(Resources.bundle.getString("bytesToBW")).append(df.format(
					(downBytes + downTcpBytes) * 1.0 / (1024 * 1024))).append(" Mbps, ");
			sb.append(Resources.bundle.getString("mbpsSecond")).append(df.format(
					(downBytes + downTcpBytes) * 1000.0 / ((1024L * 1024) * userCount))).append(" Mbps");
			sb.append("<br>");
			sb.append(Resources.bundle.getString("totalUPBytes")).append(upBytes).append(" ");
			sb.append(Resources.bundle.getString("bytesUnit")).append(", ");
			sb.append(Resources.bundle.getString("totalBytesTCP")).append(upBytes + upTcpBytes).append(
				" ");
			sb.append(Resources.bundle.getString("bytesUnit")).append(", ");
			sb.append(Resources.bundle.getString("bytesToBW")).append(df.format(
					(upBytes + upTcpBytes) * 1.0 / (1024 * 1024))).append(" Mbps, ");
			sb.append(Resources.bundle.getString("mbpsSecond")).append(df.format(
					(upBytes + upTcpBytes) * 1000.0 / ((1024L * 1024) * userCount))).append(" Mbps");
		}

		sb.append("<br></body></html>");
		return(sb.toString());
	}

	/**
	 * Starts with count, which parseRows reads as its first semicolon field, followed by each
	 * row's own serialized form.
	 */
	public String buildRowsString()
	{
		int						size	=	rows.size();
		StringBuilder					sb		=	new StringBuilder();
		sb.append(count);
		for(int i = 0; i < size; i++)
		{
			rows.get(i).appendTo(sb);
		}

		return(sb.toString());
	}

	/**
	 * Counts rows with a non-blank name and reports true at two or more.
	 */
	public boolean hasMultipleRows()
	{
		int						size	=	rows.size();
		int						cnt		=	0;
		for(int i = 0; i < size; i++)
		{
			CounterSpec	rw	=	rows.get(i);
			if( (rw.name != null) && (rw.name.trim().length() != 0))
			{
				cnt++;
			}

		}

		return(cnt > 1);
	}

	public void parseRows(String str)
	{
		rows.clear();
		StringTokenizer			st	=	new StringTokenizer(str, ";");
		count	=	Integer.valueOf(st.nextToken());
		while(st.hasMoreTokens())
		{
			str				=	st.nextToken();
			StringTokenizer	sst		=	new StringTokenizer(str, "@");
			CounterSpec	rw		=	new CounterSpec();
			rw.name	=	sst.nextToken();
			rw.interval		=	sst.nextToken();
			rw.factor		=	sst.nextToken();
			if(sst.hasMoreTokens())
			{
				rw.unit	=	sst.nextToken();
			}

			if(((filePath == null) || (filePath.length() == 0)))	// load the row's file if none is loaded yet
			{
				loadFile(rw.name, false);
				currentName		=	rw.unit;
			}

			rows.add(rw);
		}

	}

	/**
	 * Any exception, such as selectedRow being out of range, is swallowed, leaving currentName set
	 * but no row changed.
	 */
	public void setCurrentName(String str)
	{
		currentName				=	str;
		try
		{
			rows.get(selectedRow).unit	=	str;
			TaskPropertyPanel.mergePanel.tableModel.fireTableRowsUpdated(selectedRow, selectedRow);
		}
		catch(Exception ex)
		{}
	}

	/**
	 * Resets entryIndex to -1 so that a later merge load starts again at mergeEntries row 0.
	 */
	public void clearSource()
	{
		mergeSource	=	null;
		entryIndex	=	-1;
		mergeEntries	=	null;
	}

	/**
	 * Fixed tag passed to every AnalysisLog.error call in this class.
	 */
	public String getVersion()
	{
		return("PET370");
	}

}
