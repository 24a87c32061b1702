/*
 * Applies downloaded update files. For each entry in the owner's _$5 map, copyToDir resolves a
 * source under workspace/update and a target under the working directory, copies the bytes and
 * checks the result by timestamp and length. Results go back to the owner: target paths containing
 * "agent" or "media" go into _$2 or _$1, a failed entry sets _$4 to false and is added to _$3, and
 * a verified entry's source is wiped. The other methods do path resolution, directory creation and
 * the byte copy.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class UpdateFileCopier
{
  lllllIIlllllIIIl owner;

  public UpdateFileCopier(lllllIIlllllIIIl owner)
  {
    this.owner = owner;
  }

  // Copies every downloaded update file over its target; a copy that did not take is recorded as failed
  public void copyToDir()
  {
    for (Map.Entry entry : this.owner._$5.entrySet()) {
      IIlllIIlllllIIIl updateFile = (IIlllIIlllllIIIl)entry.getValue();
      long oldModified = 0L;
      long newModified = 0L;
      String targetName = updateFile._$3;
      try {
        // new File("") canonicalizes to the working directory, so the target must resolve inside
        // it or resolveInside throws and the entry is marked failed.
        File targetFile = resolveInside(new File(""), targetName);
        // The timestamp is taken before copying so the check below can tell whether the file
        // changed; it is -1 if the target did not exist.
        oldModified = lastModified(targetFile.getPath());
        ensureDirectory(targetFile.getAbsoluteFile().getParentFile());
        File sourceFile = resolveInside(new File("workspace/update"), updateFile._$5);
        String targetPath = targetFile.getAbsolutePath();
        copyFile(sourceFile.getAbsolutePath(), targetPath);
        newModified = lastModified(targetPath);
        // These paths are recorded once copyFile returns, whatever the check below finds; "agent"
        // is tested first, so a path containing both words goes only to _$2.
        if (targetPath.indexOf("agent") >= 0)
          this.owner._$2.add(targetPath);
        else if (targetPath.indexOf("media") >= 0) {
          this.owner._$1.add(targetPath);
        }
        // Failure if the target is missing after the copy, its timestamp did not change, or its
        // length differs from the source, for example a 2048-byte source against a 1024-byte
        // target.
        if ((newModified == -1L) || (newModified == oldModified) || (sourceFile.length() != new File(targetPath).length()))
        {
          this.owner._$4 = false;
          this.owner._$3.add(updateFile);
        } else {
          wipeFile(sourceFile.getPath());
        }
      } catch (Exception e) {
        AnalysisLog.error("Update", "public String copyToDir():" + e.getMessage(), e);
        this.owner._$4 = false;
        this.owner._$3.add(updateFile);
      }
    }
  }

  /**
   * Relative names are joined to the base, absolute names are kept, and both are canonicalized so
   * ".." segments are resolved before the prefix test.
   */
  private File resolveInside(File base, String name) throws IOException {
    File baseDir = base.getCanonicalFile();
    File file = new File(name);
    if (!file.isAbsolute()) {
      file = new File(baseDir, name);
    }
    file = file.getCanonicalFile();
    String basePath = baseDir.getPath();
    // The trailing separator stops a sibling such as /app/work2 from passing as inside base
    // /app/work.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!file.getPath().startsWith(prefix)) {
      throw new IOException("Path outside of " + basePath + ": " + name);
    }
    return file;
  }

  // Returns -1 when the file does not exist
  public long lastModified(String path) {
    File file = new File(path);
    if (file.exists()) {
      return file.lastModified();
    }
    return -1L;
  }

  /**
   * Creates missing parent directories first by recursion, then this one; mkdir results are not
   * checked.
   */
  public void ensureDirectory(File directory)
  {
    if (directory.exists()) {
      return;
    }
    if (directory.getParentFile().exists()) {
      directory.mkdir();
    } else {
      ensureDirectory(directory.getParentFile());
      directory.mkdir();
    }
  }

  public boolean copyFile(String sourcePath, String targetPath)
  {
    InputStream input = null;
    OutputStream output = null;
    try {
      input = new FileInputStream(sourcePath);
      // FileOutputStream truncates an existing target before the chunked copy.
      output = new FileOutputStream(targetPath);
      byte[] buffer = new byte[1024];
      int read = 0;
      while ((read = input.read(buffer)) != -1)
        output.write(buffer, 0, read);
      // Open, read and write errors return false rather than throwing; the caller judges success
      // by timestamp and length instead.
      return true;
    } catch (FileNotFoundException e) {
      return false;
    } catch (IOException e) {
      return false;
    } finally {
      try {
        if (output != null) {
          output.close();
        }
        if (input != null)
          input.close();
      }
      catch (IOException e) {
      }
    }
  }

  // Empties the file, moves it aside and schedules both names for deletion on exit
  public void wipeFile(String path)
  {
    try {
      ByteFileUtil.writeFile(path, "".getBytes());
      File file = new File(path);
      // The temporary name sits in the same directory as the wiped file.
      File tempFile = new File(file.getParent() + "/temp");
      file.renameTo(tempFile);
      Thread.sleep(20L);
      file.deleteOnExit();
      tempFile.deleteOnExit();
    }
    catch (Exception e)
    {
    }
  }
}
