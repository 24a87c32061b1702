package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;

public class DirectoryClassLoader extends ClassLoader
{

	public String directory;
	public HashSet classNames;

	public DirectoryClassLoader(String directory, String[] preloadClasses)
	{
		super(null);
		this.directory = directory;
		this.classNames = new HashSet<Object>();
		try
		{
			preloadClasses(preloadClasses);
		}
		catch (Exception e)
		{
		}
	}
	public void preloadClasses(String[] preloadClasses) throws Exception
	{
		for (int i = 0; i < preloadClasses.length; i++)
		{
			loadFromFile(preloadClasses[i]);
			classNames.add(preloadClasses[i]);
		}
	}
	public Class loadFromFile(String name) throws Exception
	{
		Class classObj = null;
		StringBuffer sb = new StringBuffer(directory);
		String classFile = name.replace('.', File.separatorChar) + ".class";
		sb.append(File.separator + classFile);
		File file = new File(sb.toString());
		return defineFromStream(name, new FileInputStream(file), file.length());
	}
	public Class defineFromStream(String className, InputStream in, long size) throws Exception
	{
		byte[] buffer = new byte[(int) size];
		in.read(buffer);
		in.close();
		return defineClass(className, buffer, 0, buffer.length);
	}

	@Override
	protected Class loadClass(String className, boolean bln) throws ClassNotFoundException
	{
		Class cl = null;
		cl = findLoadedClass(className);
		if (!classNames.contains(className) && cl == null)
		{
			cl = getSystemClassLoader().loadClass(className);
		}
		if (cl == null)
		{
			throw new ClassNotFoundException(className);
		}
		if (bln)
		{
			resolveClass(cl);
		}
		return cl;
	}


}
