/*
 * Recursively copies a directory tree, creating the target folders with mkdirs, streaming each
 * regular file into the target under its own name and recursing into each subdirectory with a
 * same-named target subfolder.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier{

	public void copyDir(String sourceDirectory, String IntentDirectory)throws IOException{
		File From_Dir= new File(IntentDirectory);
		From_Dir.mkdirs();
		File File_List[]=new File(sourceDirectory).listFiles();
		for(int File_Num=0;File_Num < File_List.length;File_Num++){
			if(File_List[File_Num].isFile()){
				FileInputStream FIS=new FileInputStream(File_List[File_Num]);
				File m=new File(IntentDirectory);
				if(!m.exists()){
					m.mkdir();
				}
				FileOutputStream FOS=new FileOutputStream(IntentDirectory+"/"+
				File_List[File_Num].getName().toString());
				byte []buffer=new byte[2048];
				int read;
				while((read=FIS.read(buffer))!=-1){
					// Writes only the count just read, so the final partial 2048-byte chunk is not
					// padded.
					FOS.write(buffer,0,read);
				}
				FOS.flush();
				FOS.close();
				FIS.close();
			}else if(File_List[File_Num].isDirectory()){
				copyDir(File_List[File_Num].toString(),IntentDirectory+"//"+File_List[File_Num].getName());
			}
		}
	}
}
