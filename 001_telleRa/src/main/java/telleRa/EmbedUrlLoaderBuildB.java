package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class EmbedUrlLoaderBuildB {
	
	int id;
	String dir;
	
	public EmbedUrlLoaderBuildB(int id, String dir) {
		this.id = id;
		this.dir = dir;
	}

	public void loadEmbedUrls() {
		File file = new File(dir + "/" + id + "_embed_url");
		if(!file.exists()) return;
			
		try {
			HashMap<Integer, ResponseInfo> urlMap = new HashMap<Integer, ResponseInfo>();
			
			MonitorState._$33.put(id, urlMap);
			FileInputStream fis = new FileInputStream(file);
			byte[] bytes = new byte[fis.available()];
			fis.read(bytes);
			fis.close();
			
			int sp = 0;
			int len = 0;
			while(sp < bytes.length){
				len = IllllIlIIIllIIIl._$4(bytes, sp, 2);
				sp+=2;
				
				String url = new String(bytes, sp, len, "utf-8");
				sp+=len;
				
				int index = IllllIlIIIllIIIl._$4(bytes, sp, 2);
				sp+=2;
				
				ResponseInfo info =  new ResponseInfo();
				info._$13 = url;
				if(info._$13.startsWith("http") || info._$13.startsWith("coap")) {
					int index0 = info._$13.indexOf(":");
					int index1 = info._$13.indexOf("/", 4 + index0);
					info._$12 = info._$13.substring(index0 + 3, index1);
					if(info._$13.startsWith("https") || info._$13.startsWith("coaps")) info._$11 = true;
					int index2 = info._$13.lastIndexOf("`");
					if(index2 > 0) {
						info._$10 = info._$13.substring(index2 + 1);
						info._$13 = info._$13.substring(index1, index2);
					}
					else info._$13 =  info._$13.substring(index1);
				}
				
				info._$14 = index;
				sp += 3;
				
				info._$1(100);
				urlMap.put(index, info);
			}
		}catch(Exception e) {
			lllllIlIIIllIIIl._$1(tag(), "public void createURL_IndexMap():", e);
		}
	}
	
	public String tag() {
		return "PET65";
	}
	
}
