/*
 * Computes short MD5 fingerprints of files or streams and turns digests into lowercase hex. Both
 * digest methods hash a two-byte length prefix, filled by ByteFileUtil.putValue from the available
 * byte count, and then one block of content, so only part of the input is hashed. They pass the
 * raw digest to toHex, and if reading or the MD5 lookup fails they return the string "1" instead
 * of throwing. Each method closes the stream it read, including a stream handed in by the caller.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil
{

    /**
     * Preset to "1", the same string the digest methods return on failure.
     */
    public static String fallbackDigest;
    public static String fallbackHash;

    static 
    {
        fallbackDigest = "1";
        fallbackHash = "1";
    }

    public static void main(String[] args)
    {
        String dir = System.getProperty("user.dir");
        String s = dir + "/lib/petInfo.dll";
    }

    // MD5 over the two-byte encoded length and the block that follows the first 4096 bytes
    public static String digestFile(File f)
    {
        FileInputStream stream = null;
        String s2 = null;
        try
        {
            MessageDigest complete = MessageDigest.getInstance("MD5");
            stream = new FileInputStream(f);
            byte buf[] = new byte[4096];
            int byteNum = -1;
            byte byteName[] = new byte[2];
            // available() is read before the skip, so the prefix reflects the count from the start
            // of the file, not from offset 4096.
            ByteFileUtil.putValue(stream.available(), 2, byteName, 0);
            complete.update(byteName);
            stream.skip(4096L);
            // A single read fills at most 4096 bytes and may return fewer. If the file is no
            // longer than 4096 bytes, the read hits end of stream and only the length prefix is
            // hashed.
            if((byteNum = stream.read(buf)) != -1)
                complete.update(buf, 0, byteNum);
            s2 = toHex(complete.digest());
        }
        catch(IOException e)
        {
            s2 = "1";
        }
        catch(NoSuchAlgorithmException e)
        {
            s2 = "1";
        }
        finally
        {
            try
            {
                if(stream != null)
                    stream.close();
            }
            catch(IOException ie) { }
        }
        return s2;
    }

    // MD5 over the two-byte encoded length and the first block of the stream
    public static String digestStream(InputStream in)
    {
        try
        {
            MessageDigest complete = MessageDigest.getInstance("MD5");
            byte buf[] = new byte[7000];
            int byteNum = -1;
            byte byteName[] = new byte[2];
            // The caller's stream is read from its current position and is closed in the finally
            // block, so it cannot be reused after this call.
            ByteFileUtil.putValue(in.available(), 2, byteName, 0);
            complete.update(byteName);
            // Only one read of up to 7000 bytes is hashed; any bytes that read does not return are
            // ignored.
            if((byteNum = in.read(buf)) != -1)
                complete.update(buf, 0, byteNum);
            return toHex(complete.digest());
        }
        catch(IOException e)
        {
            return "1";
        }
        catch(NoSuchAlgorithmException e1)
        {
            return "1";
        }
        finally
        {
            try
            {
                if(in != null)
                    in.close();
            }
            catch(IOException e) { }
        }
    }

    public static String toHex(byte b[])
    {
        char hexChar[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
            'a', 'b', 'c', 'd', 'e', 'f'
        };
        char str[] = new char[b.length * 2];
        for(int i = 0; i < b.length; i++)
        {
            // The byte is sign-extended to int before the >>> shift, and the 0xf mask drops the
            // extended bits. For example, byte 0xA3 gives a high nibble of 10 ('a') and a low
            // nibble of 3, so "a3"; a 16-byte MD5 becomes 32 characters.
            str[i * 2] = hexChar[b[i] >>> 4 & 0xf];
            str[i * 2 + 1] = hexChar[b[i] & 0xf];
        }

        return new String(str);
    }

}
