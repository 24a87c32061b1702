package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class RunEmbedUrlLoader {
	
	int id;
	String dir;
	
	public RunEmbedUrlLoader(int id, String dir) {
		this.id = id;
		this.dir = dir;
	}

	public void loadEmbedUrls() {
		File file = new File(dir + "/" + id + "_embed_url");
		if(!file.exists()) return;
			
		try {
			HashMap<Integer, ResourceInfo> urlMap = new HashMap<Integer, ResourceInfo>();
			
			MonitorState.sessionCacheById.put(id, urlMap);
			FileInputStream fis = new FileInputStream(file);
			byte[] bytes = new byte[fis.available()];
			fis.read(bytes);
			fis.close();
			
			int sp = 0;
			int len = 0;
			while(sp < bytes.length){
				len = ByteFileUtil.getValue(bytes, sp, 2);
				sp+=2;
				
				String url = new String(bytes, sp, len, "utf-8");
				sp+=len;
				
				int index = ByteFileUtil.getValue(bytes, sp, 2);
				sp+=2;
				
				ResourceInfo info =  new ResourceInfo();
				info.url = url;
				if(info.url.startsWith("http") || info.url.startsWith("coap")) {
					int index0 = info.url.indexOf(":");
					int index1 = info.url.indexOf("/", 4 + index0);
					if(index1 < 0) {
						// No path: host ends at the display name or the end of url
						index1 = info.url.lastIndexOf("`");
						if(index1 < 0) index1 = info.url.length();
					}
					info.host = info.url.substring(index0 + 3, index1);
					if(info.url.startsWith("https") || info.url.startsWith("coaps")) info.ssl = true;
					int index2 = info.url.lastIndexOf("`");
					if(index2 > 0) {
						info.title = info.url.substring(index2 + 1);
						info.url = info.url.substring(index1, index2);
					}
					else info.url =  info.url.substring(index1);
				}
				
				info.sequence = index;
				sp += 3;
				
				info.update(100);
				urlMap.put(index, info);
			}
		}catch(Exception e) {
			AnalysisLog.error(tag(), "public void createURL_IndexMap():", e);
		}
	}
	
	public String tag() {
		return "PET65";
	}
	
}
