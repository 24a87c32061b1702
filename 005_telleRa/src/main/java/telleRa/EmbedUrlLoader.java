package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class EmbedUrlLoader {

	int id;
	String dir;
	
	public EmbedUrlLoader(int id,String dir){
		this.id=id;
		this.dir=dir;
	}
	
	/**
	 * Each entry is a 2-byte length, a UTF-8 string of that length, a 2-byte index, and then 3
	 * bytes that are skipped. The map is registered under id before reading, so a failure leaves a
	 * partial map behind. A repeated index replaces the earlier entry.
	 */
	public void loadEmbedUrls(){
		int iLen=0;
		
		// Load embedded urls
		File iFile=new File(dir+"/"+id
			+"_embed_url");
		if(!iFile.exists()) return;
		try {
			HashMap<Integer,ResourceInfo> urlIndex
				=new HashMap<Integer,ResourceInfo>();
			Settings.integerToTaskMap.put(
			id, urlIndex);
			
			FileInputStream fis
				=new FileInputStream(iFile);
			byte fBuf[]=new byte[fis.available()];
			fis.read(fBuf);
			fis.close();
			int fPos=0;
			while(fPos<fBuf.length){
				iLen=ByteFileUtil.getValue(fBuf, fPos, 2); // len
				fPos+=2;
				
				String iS=new String(fBuf,fPos,iLen,"utf-8");
				fPos+=iLen;
				
				// Url index
				iLen=ByteFileUtil.getValue(fBuf, fPos, 2);
				fPos+=2;

				ResourceInfo aNene=new ResourceInfo();
				aNene.url=iS;
				
				if(aNene.url.startsWith("http")
					|| aNene.url.startsWith("coap")){
					// Host and port lie between "://" and the next "/"
					int index1=aNene.url.indexOf(":");
					index1 = aNene.url.indexOf("/",
							index1 + 4);
					if (index1 < 0) {
						// No path: host ends at the display name or the end of URL
						index1 = aNene.url.lastIndexOf("`");
						if (index1 < 0) index1 = aNene.url.length();
					}

					aNene.host = aNene.url.substring(
							aNene.url.indexOf(":") + 3,
							index1);

					// Only the https and coaps schemes set ssl.
					if (aNene.url.startsWith("https")
						|| aNene.url.startsWith("coaps"))
						aNene.ssl = true;

					// Display name at the end of URL
					int index2=aNene.url.lastIndexOf("`");
					if(index2>0){
						aNene.title
							=aNene.url.substring(index2+1);
						aNene.url
							=aNene.url.substring(
								index1,index2);
					}
					else aNene.url
						=aNene.url.substring(index1);
				}
				aNene.sequence=iLen; // urlIndex
				// Skip the remaining 3 bytes of the entry
				fPos+=3;

				aNene.update(100);
				urlIndex.put(iLen, aNene);
			}
		} catch (Exception e) {
			AnalysisLog.error(getVersion(), 
					"public void createURL_IndexMap():", e);
		}
	}
	
	public String getVersion(){
		return "PET67";
	}
}
