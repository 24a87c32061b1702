/*
 * Implements SSLSessionContext over a Hashtable that maps IdKey wrappers to sessions, so
 * byte-array IDs compare by content. Callers add entries directly through the public table. Size
 * and timeout are only stored, reported and passed on to expandCache; nothing here removes
 * entries.
 */
package telleRa;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

public class SslSessionCache implements SSLSessionContext
{
	public int cacheSize = 0;
	public long timeoutMillis = 0;
	public final Hashtable sessions = new Hashtable();

	public Enumeration getIds()
	{
		return new Enumeration(){
			Enumeration keys = sessions.keys();
			public boolean hasMoreElements()
			{
				return keys.hasMoreElements();
			}
			public Object nextElement()
			{
				return ((IdKey)keys.nextElement()).sessionId;
			}
		};
	}

	public SSLSession getSession(byte[] sessionId)
	{
		// A fresh IdKey makes the lookup compare contents. A null id throws NullPointerException
		// from hashCode.
		return (SSLSession)sessions.get(new IdKey(sessionId));
	}

	public int getSessionCacheSize()
	{
		return cacheSize;
	}

	public int getSessionTimeout()
	{
		return (int)(timeoutMillis/1000);
	}

	public void setSessionCacheSize(int size) throws IllegalArgumentException
	{
		if (size < 0)
			throw new IllegalArgumentException("size < 0");
		cacheSize = size;
		// For example, a size of 10 with 4 stored sessions calls expandCache(6), while a size of 0
		// makes no call.
		if (size > 0 && sessions.size() < size)
			expandCache(size-sessions.size());
	}

	public void setSessionTimeout(int seconds) throws IllegalArgumentException
	{
		if (seconds < 0)
			throw new IllegalArgumentException("seconds < 0");
		// The long multiplier keeps large second counts from overflowing int.
		timeoutMillis = seconds*1000L;
	}

	// Hook called when the cache grows; does nothing here.
	public void expandCache(int entries)
	{
	}

	public class IdKey
	{
		public byte[] sessionId;

		public IdKey(byte id[])
		{
			// Keeps the caller's array, so changing its bytes after the key is stored changes both
			// its hash and its equality.
			sessionId = id;
		}

		public boolean equals(Object obj)
		{
			if(!(obj instanceof IdKey))
				return false;
			else
				return Arrays.equals(sessionId, ((IdKey)obj).sessionId);
		}

		public int hashCode()
		{
			// Sums signed bytes, so {1,2} and {2,1} share hash 3, and equals tells them apart.
			int value = 0;
			for (int i = 0; i < sessionId.length; i++)
				value += sessionId[i];
			return value;
		}
	}
}
