/*
 * Loads a main script file plus any extra files its header lists, splitting each into a header and
 * a body. Header fields are merged across files: the lowest major and minor version, two flags set
 * if any file sets them, and a shared name list. setPath picks the main file, load resets and
 * reads it and its extras, and refreshIfChanged reloads when any loaded file's timestamp differs.
 * getBody indexes files in the order they were accepted.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ScriptLoader 
{
	public String title = null;
	public ArrayList<Scripter> scripters = new ArrayList<Scripter>();
	public String scriptPath = null;
	public boolean enabled = true;
	public int majorVersion = 0;
	public boolean loaded = false;
	public int minorVersion = 1;
	public boolean hasSecondFlag = false;
	public boolean hasNames = false;
	public ArrayList<String> nameList = new ArrayList<String>();
	public String[] names = null;
	public String[] extra = null;
	public boolean hasFirstFlag = false;

	/**
	 * Returns false only when files are loaded and none changed. It returns true after clearing
	 * state or reloading. With no accepted files it always reloads.
	 */
	public boolean refreshIfChanged() {
		if (scriptPath == null) return true;
		File f = new File(scriptPath);
		if (!f.exists()) {
			LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0, "can't find ["+scriptPath + "].");
			scriptPath = null;
			reset();
			return true;
		}
		int size = scripters.size();
		
		if (size > 0) {
			
			// Used as a 0/1 flag: one changed file is enough to reload every file.
			int lastModified = 0;
			Scripter script;
			for (int i = 0; i < size; i++) {
				script = scripters.get(i);
				
				f = new File(script.path);
				
				if (script.lastModified != f.lastModified()) {
					lastModified = 1;
				}
			}
			
			if (lastModified == 0) {
				return false;
			}
		}
		
		load();
		return true;
	}
	
	public void load() {
		reset();
		Scripter script = new Scripter();
		script.path = scriptPath;
		// Only the main file's parse returns the semicolon-separated list of extra file paths.
		String extraInfo = parse(script, true);
		
		if (extraInfo != null && extraInfo.length() > 0) {
			StringTokenizer tokens = new StringTokenizer(extraInfo, ";");
			
			while (tokens.hasMoreElements()) {
				script = new Scripter();
				script.path = tokens.nextToken();
				this.parse(script, false);
			}
		}
		
		
		// names is rebuilt from the names gathered across all files.
		if (hasNames) {
			int size = nameList.size();
			names = new String[size];
			for (int i = 0; i < size; i++) {
				names[i] = nameList.get(i);
			}
		}
	}
	
	public void setPath(String path) {
		if (path == null || path.length() == 0) {
			scriptPath = null;
			reset();
			return;
		}
		File f = new File(path);
		if (!f.exists()) {
			scriptPath = null;
			reset();
			return ;
		}
		// Reusing the same path keeps the current state. A different path resets it, but nothing
		// is read until load.
		if (scriptPath != null && !scriptPath.equals(path)) {
			reset();
		}
		scriptPath = path;
	}
	
	public void reset() {
		scripters.clear();
		nameList.clear();
		majorVersion = 0;
		minorVersion = 1;
		hasFirstFlag = false;
		hasSecondFlag = false;
		hasNames = false;
		names = null;
		extra = null;
	}
	
	class Scripter {
		public String path = null;
		public long lastModified = 0;
		public byte[] body;
		public byte[] header = null;
	}
	
	/**
	 * The first two bytes give the header length through ByteFileUtil.getValue, and the rest of
	 * the stream becomes the body. A missing file leaves header null, so parse skips it.
	 */
	public void readFile(Scripter s) {
		try {
			File f = new File(s.path);
			if (!f.exists()) {
				LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0, "can't find [" + s.path + "].");
				return ;
			}
			s.lastModified = f.lastModified();
			
			FileInputStream fin = new FileInputStream(f);
			byte[] buffer = new byte[2];
			fin.read(buffer);
			buffer = new byte[ByteFileUtil.getValue(buffer, 0, 2)];
			
			fin.read(buffer);
			
			s.header = buffer;
			
			s.body = new byte[fin.available()];
			
			fin.read(s.body);
			fin.close();
		} catch (Exception e) {
			AnalysisLog.error(getFormatTag(), "", e);
		}
	}
	
	public String parse(Scripter s, boolean checkNamesAndExtra) {
		readFile(s);
		
		// Eight bytes is the smallest header: major, minor, two flags, a 2-byte names length and a
		// 2-byte extra length.
		if (s.header == null || s.header.length < 8) return null;
		// Only files with a usable header are added, so getBody ids count accepted files only.
		scripters.add(s);
		
		int pos = 0;
		
		int v = s.header[pos] & 0xFF;
		// A major byte of 4 is counted as 1 before the minimum is taken.
		if (v == 0x4) v = 1;
		// Zero means unset. For files with majors 3 then 2, the result is 2.
		if (majorVersion == 0 || majorVersion > v) {
			majorVersion = v;
		}
		++pos;
		
		v = s.header[pos] & 0xFF;
		// minorVersion starts at 1, so the merged minor never exceeds 1.
		if (minorVersion > v) {
			minorVersion = v;
		}
		
		++pos;
		byte flag = s.header[pos];
		if (!hasFirstFlag && flag == 1) {
			hasFirstFlag = true;
		}
		
		++pos;
		flag = s.header[pos];
		if (!hasSecondFlag && flag == 1) {
			hasSecondFlag = true;
		}
		
		++pos;
		int len = ByteFileUtil.getValue(s.header, pos, 2);
		pos += 2;
		if (len > 0) {
			hasNames = true;
			
			// Names are separated by backticks.
			StringTokenizer tokeni = new StringTokenizer(new String(s.header, pos, len), "`");
			pos += len;
			int size = tokeni.countTokens();
			for (int i = 0; i < size; i++) {
				nameList.add(tokeni.nextToken());
			}
		}
		
		if (checkNamesAndExtra) {
			// The extra-files length follows the names block, so pos must already be past it.
			len = ByteFileUtil.getValue(s.header, pos, 2);
			pos += 2;
			if (len > 0) {
				return new String(s.header, pos, len);
			}
		}
		
		return null;
	}
	
	public byte[] getBody(int id) {
		return scripters.get(id).body;
	}
	public String getFormatTag() {
		return "PET302";
	}
}
