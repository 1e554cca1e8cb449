package com.obs.desktopclient.bootstrap;

import com.install4j.api.ApplicationRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class AppInstallManager implements InstallLocation
{
   private final File installDir;
   private final File workDir;
   private final File dataDir;
   private final String appName;
   private final String version;
   private AppClassLoader registry;
   private boolean restored = false;

   protected static File getCurrentDir()
   {
      String curDir = System.getProperty(str(5));
      if (curDir == null)
      {
         try
         {
            File curDirDescriptor = new File("");
            curDir = curDirDescriptor.getCanonicalPath();
         }
         catch (IOException e)
         {
            System.err.println(e.getMessage());
            e.printStackTrace();
         }
      }
      File curDirDescriptor = new File(curDir);
      try
      {
         curDirDescriptor = curDirDescriptor.getCanonicalFile();
      }
      catch (IOException e)
      {
         System.err.println(e.getMessage());
         e.printStackTrace();
      }
      return curDirDescriptor;
   }

   protected static File getDefaultDataDir(final String appName)
   {
      return new File(getUserHomeDir(), appName.replaceAll(str(17), ""));
   }

   protected static File getUserHomeDir()
   {
      String homeDirPath = System.getProperty(str(29));
      if (homeDirPath == null)
      {
         try
         {
            File curDir = new File("");
            homeDirPath = curDir.getCanonicalPath();
         }
         catch (IOException e)
         {
            System.err.println(e.getMessage());
            e.printStackTrace();
         }
      }
      File homeDir = new File(homeDirPath);
      try
      {
         homeDir = homeDir.getCanonicalFile();
      }
      catch (IOException e)
      {
         System.err.println(e.getMessage());
         e.printStackTrace();
      }
      return homeDir;
   }

   protected static String readAppName(final File dir)
   {
      final ApplicationRegistry.ApplicationInfo appInfo = ApplicationRegistry.getApplicationInfoByDir(dir);
      if (appInfo == null) throw new IllegalStateException(str(13));
      return appInfo.getName();
   }

   protected static String readAppVersion(final File dir)
   {
      final ApplicationRegistry.ApplicationInfo appInfo = ApplicationRegistry.getApplicationInfoByDir(dir);
      if (appInfo == null) throw new IllegalStateException(str(14));
      return appInfo.getVersion();
   }

   AppInstallManager()
   {
      this(getCurrentDir());
   }

   AppInstallManager(final File installDir)
   {
      this(installDir, readAppName(installDir), readAppVersion(installDir));
   }

   AppInstallManager(final File installDir, final String appName, final String version)
   {
      this(installDir, getDefaultDataDir(appName), appName, version);
   }

   protected AppInstallManager(final File installDir, final File dataDir, final String appName, final String version)
   {
      this.installDir = installDir;
      final String dataDirPath = System.getProperty(str(1));
      if (dataDirPath != null && dataDirPath.length() > 0)
         this.dataDir = new File(dataDirPath);
      else
         this.dataDir = dataDir;
      this.appName = appName;
      this.version = version;
      this.workDir = this.findVersionDir();
   }

   private void restoreLatestBackup()
   {
      if (!(str(8).equalsIgnoreCase(this.version) || str(12).equalsIgnoreCase(this.version))) return;
      final File[] bkupList = this.dataDir.listFiles(new BackupFilter(this));
      if (bkupList == null || bkupList.length <= 0) return;
      Arrays.sort(bkupList, Comparator.comparingLong(File::lastModified));
      final File latestBackup = bkupList[bkupList.length - 1];
      try
      {
         this.copyTree(latestBackup, this.workDir, true);
         this.restored = true;
      }
      catch (IOException e)
      {
         System.out.println(str(26) + latestBackup);
         e.printStackTrace();
      }
   }

   private void copyTree(final File src, final File target, final boolean topLevel) throws IOException
   {
      if (src.isDirectory())
      {
         if (!target.exists()) target.mkdir();
         final String[] children = src.list();
         for (final String child : children)
         {
            final File srcChild = new File(src, child);
            final File targetChild = new File(target, child);
            if (topLevel && str(20).equalsIgnoreCase(srcChild.getName())) continue;
            if (topLevel && srcChild.getName().startsWith(str(0))) continue;
            if (topLevel && str(21).equalsIgnoreCase(srcChild.getName()))
            {
               final String[] verList = this.getVersionList();
               this.writeLines(verList, targetChild);
               continue;
            }
            else
            {
               this.copyTree(srcChild, targetChild, false);
            }
         }
      }
      else
      {
         Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
   }

   public final File getInstallDir()
   {
      return this.installDir;
   }

   public final File getWorkDir()
   {
      return ensureWorkDir(true);
   }

   final File ensureWorkDir(final boolean createIfMissing)
   {
      if (createIfMissing && !workDir.exists())
      {
         if (workDir.mkdirs()) this.restoreLatestBackup();
         else throw new IllegalStateException(str(11) + workDir.getAbsolutePath());
      }
      return workDir;
   }

   private File findVersionDir()
   {
      // get last version name
      final String[] verList = this.getVersionList();
      final String lastVer = verList[verList.length - 1];
      if (dataDir.exists() && !dataDir.isDirectory()) throw new IllegalStateException(dataDir.getAbsolutePath() + str(23));
      // search for matching version dir
      final File[] dirList = dataDir.listFiles();
      if (dirList != null) for (final File dir : dirList)
         {
            if (!dir.isDirectory()) continue;
            final File dirVersionFile = new File(dir, str(10));
            final String dirVersion = readFirstLine(dirVersionFile);
            if (!lastVer.equals(dirVersion)) continue;
            // return directory matching the version
            return dir;
         }
      // return non-existent directory
      File lastDir = new File(dataDir, this.version);
      int i = 1;
      while (lastDir.exists())
         lastDir = new File(dataDir, this.version + i++);
      return lastDir;
   }

   public File findOlderVersionDir()
   {
      final File[] dirList = dataDir.listFiles();
      if (dirList != null)
      {
         final String[] verList = this.getVersionList();
         for (int i = 0; i < verList.length - 1; i++)
         {
            final String ver = verList[i];
            for (final File dir : dirList)
            {
               if (!dir.isDirectory()) continue;
               final File dirVersionFile = new File(dir, str(21));
               final String dirVersion = readFirstLine(dirVersionFile);
               if (!ver.equals(dirVersion)) continue;
               // return directory matching the version
               return dir;
            }
         }
      }
      return null;
   }

   public File getLogDir()
   {
      final File logDir = new File(this.getWorkDir(), str(3));
      if (logDir.exists()) return logDir;
      if (!logDir.mkdirs()) System.err.println(str(27) + logDir.getAbsolutePath());
      return logDir;
   }

   public File getTempDir()
   {
      final File tmpDir = new File(this.getWorkDir(), str(28));
      if (tmpDir.exists()) return tmpDir;
      if (!tmpDir.mkdirs()) System.err.println(str(18) + tmpDir.getAbsolutePath());
      return tmpDir;
   }

   public String getStoredVersion()
   {
      final File workDir = ensureWorkDir(false);
      final File verFile = new File(workDir, str(21));
      return readFirstLine(verFile);
   }

   private String readFirstLine(final File verFile)
   {
      if (!verFile.exists() || !verFile.canRead()) return null;
      FileReader reader = null;
      BufferedReader buf = null;
      try
      {
         reader = new FileReader(verFile);
         buf = new BufferedReader(reader);
         return buf.readLine();
      }
      catch (FileNotFoundException e)
      {
         throw new IllegalStateException(e);
      }
      catch (IOException e)
      {
         throw new IllegalStateException(e);
      }
      finally
      {
         try
         {
            if (buf != null) buf.close();
         }
         catch (Throwable t)
         {
            // ignore
         }
         try
         {
            if (reader != null) reader.close();
         }
         catch (Throwable t)
         {
            // ignore
         }
      }
   }

   public String getCurrentVersion()
   {
      final String[] verList = this.getVersionList();
      String curVer = verList[verList.length - 1];
      final int separatorIndex = curVer.indexOf(str(19));
      if (separatorIndex >= 0) curVer = curVer.substring(separatorIndex + 3);
      return curVer;
   }

   public String[] getVersionList()
   {
      try
      {
         return this.readLines(new File(this.getInstallDir(), str(24)));
      }
      catch (IOException e)
      {
         throw new IllegalStateException(e);
      }
   }

   public String[] readLines(final File targetFile) throws IOException
   {
      final List<String> list = new ArrayList<String>();
      if (targetFile.exists() && targetFile.canRead())
      {
         FileReader reader = null;
         BufferedReader buf = null;
         try
         {
            reader = new FileReader(targetFile);
            buf = new BufferedReader(reader);
            String line;
            while ((line = buf.readLine()) != null)
               list.add(line);
         }
         finally
         {
            try
            {
               buf.close();
            }
            catch (Throwable t)
            {
               // ignore
            }
            try
            {
               reader.close();
            }
            catch (Throwable t)
            {
               // ignore
            }
         }
      }
      if (list.size() == 0) throw new IOException(str(25) + targetFile.getAbsolutePath());
      return list.toArray(new String[list.size()]);
   }

   public void writeLines(final String[] lines, final File targetFile) throws IOException
   {
      FileWriter writer = null;
      try
      {
         writer = new FileWriter(targetFile, false);
         for (final String line : lines)
         {
            writer.write(line);
            writer.write("\n");
         }
         writer.flush();
      }
      finally
      {
         try
         {
            writer.close();
         }
         catch (Throwable t)
         {
            //ignore
         }
      }
   }

   public boolean hasUpdate()
   {
      final String[] verList = this.getVersionList();
      String storedVer = this.getStoredVersion();
      if (this.restored) return false;
      if (verList[verList.length - 1].equals(storedVer)) return false;
      return true;
   }

   public void saveCurrentVersion()
   {
      final File workDir = this.getWorkDir();
      final File verFile = new File(workDir, str(21));
      FileWriter writer = null;
      final String[] verList = this.getVersionList();
      try
      {
         writer = new FileWriter(verFile, false);
         String curVer = verList[verList.length - 1];
         writer.write(curVer);
         writer.write("\n");
         writer.flush();
      }
      catch (IOException e)
      {
         throw new IllegalStateException(e);
      }
      finally
      {
         try
         {
            if (writer != null) writer.close();
         }
         catch (Throwable t)
         {
            //ignore
         }
      }
   }

   public String getAppName()
   {
      return this.appName;
   }

   public String getVersion()
   {
      return this.version;
   }

   public synchronized File createTimestampedDir() throws IOException
   {
      final SimpleDateFormat dateFormat = new SimpleDateFormat(str(7));
      final String stamp = dateFormat.format(new Date());
      final File baseDir = new File(this.getWorkDir(), str(2) + stamp);
      File dir = new File(this.getWorkDir(), str(22) + stamp);
      int i = 1;
      while (dir.exists())
         dir = new File(baseDir.getAbsolutePath() + i++);
      if (!dir.mkdirs()) throw new IOException(str(9) + dir.getAbsolutePath());

      final File managedAppList = new File(this.getWorkDir(), str(6));
      FileWriter writer = null;
      try
      {
         writer = new FileWriter(managedAppList, true);
         writer.write(dir.getName());
         writer.write("\n");
         writer.flush();
      }
      finally
      {
         try
         {
            if (writer != null) writer.close();
         }
         catch (Throwable t)
         {
            //ignore
         }
      }
      return dir;
   }

   public File getRegistryFile(final String name)
   {
      return this.registry.findFile(name);
   }

   public Collection<File> listRegistryFiles()
   {
      return new ArrayList<File>(this.registry.getFileMap().values());
   }

   void setRegistry(final AppClassLoader registry)
   {
      this.registry = registry;
   }

   List<File> listAppDirs() throws IOException
   {
      final File managedAppList = new File(this.ensureWorkDir(false), str(16));
      final List<File> appDirs = new ArrayList<File>();
      appDirs.add(new File(this.getInstallDir(), str(15)));
      if (!managedAppList.exists() || !managedAppList.canRead()) return appDirs;
      // read further app dirs from the list file
      FileReader reader = null;
      BufferedReader buf = null;
      String line;
      try
      {
         reader = new FileReader(managedAppList);
         buf = new BufferedReader(reader);
         while ((line = buf.readLine()) != null)
         {
            if (!line.matches(str(4))) continue;
            // add external app dir to list
            final File appDir = new File(this.getWorkDir(), line);
            if (!appDir.exists()) continue;
            if (!appDir.canRead()) continue;
            if (!appDir.isDirectory()) continue;
            appDirs.add(appDir);
         }
      }
      finally
      {
         try
         {
            if (buf != null) buf.close();
         }
         catch (Throwable e1)
         {
            // ignored
         }
         try
         {
            if (reader != null) reader.close();
         }
         catch (Throwable e1)
         {
            // ignored
         }
      }
      return appDirs;
   }

   private static String str(int arg)
   {
      return strings[arg];
   }

   private static final String[] strings;
   // decodes length-prefixed, XOR-masked chunks from two data blocks
   static
   {
      final String[] r = new String[30];
      int n = 0;
      String s =
         "9Po\u000c,MoE^L\u0001,\u0013{\u0002H\u0004,MoF\u0004!Rx\u0018\u0012,MoFfI\u000eu@27^VC0a{A\u000f,MoESC\u00069\\s\u0007\u0014I\u001c?\u0009,Mo\u0018\u0014A\u001c>I\u000f4Df\u0012w`\u0011)\u0010W#W@\u0006>\u0003)Xi\u0018\u000e\\q\u0005UYU.Oz\nNHU)Tm\u000eYY\u001a?D?\u000b;Xm\u0018SB\u001bcIg\u001f\u001d\u000e\\q\u0005UYU.Oz\nNHU:Rm\u0000\u001aI\u001c?X|\u001fU_\u000cm\u0008>S~\u001bIE\u001a96\u0003R?\nJ]\u0019$^~\u001fSB\u001bmTlKHH\u0012$Nk\u000eHH\u0011mTqKNE\u0010mTq\u0018NL\u0019!\u001d{\u0002HH\u00169Rm\u0012\u001a>\u0003R?\nJ]\u0019$^~\u001fSB\u001bmKz\u0019ID\u001a#\u001dv\u0018\u001a_\u0010*Tl\u001f__\u0010)\u001dv\u0005\u001aY\u001d(\u001dv\u0005IY\u0014!Q?\u000fS_\u0010.Ip\u0019C\r";
      int len = s.length();
      char ch = '\u0003';
      int p = -1;
      while (true)
      {
         p++;
         char[] d = s.substring(p, p + ch).toCharArray();
         for (int z = 0; z < d.length; z++)
         {
            d[z] = (char)(d[z] ^ (37 ^ (z % 7 != 0
                ? (z % 7 != 1
                   ? (z % 7 != 2
                      ? (z % 7 != 3
                         ? (z % 7 != 4
                            ? (z % 7 != 5
                               ? 80 : 8) : 31) : 78) : 58) : 24) : 104)));
         }
         r[n++] = new String(d).intern();
         if ((p += ch) >= len) break;
         ch = s.charAt(p);
      }
      s =
         "\u0009|U\u0009\u0004eG0<i4\u0016a\u000f>KvnHdp\u001f%\u001az<Zp8\u001d&tY-}q}\u0006gR\"f`}\u0011pZ32a4\u0017pT7}w$E\u0003E8\u0017\u0004\u0009zP0\u000b\u0013pE0{j3KaO7\u0004\u0004eGn\u0013E|Dc|j)Et\u0017'{w8\u0006aX1k\u000c\u0013pE0{j3\u0016;C;f\u000c+z\u0017/{k8\u00165^-2\u0016&tY-}q}\u0017pD7}w8EwV yp-E\u001c&tY-}q}\u0006gR\"f`}\u0009zPcvl/\u0000vC,`|}\u0003\u0011xG\u0009\u0010fR1<m2\u0008p";
      len = s.length();
      ch = '\u0003';
      p = -1;
      while (true)
      {
         p++;
         char[] d = s.substring(p, p + ch).toCharArray();
         for (int z = 0; z < d.length; z++)
         {
            d[z] = (char)(d[z] ^ (13 ^ (z % 7 != 0
                ? (z % 7 != 1
                   ? (z % 7 != 2
                      ? (z % 7 != 3
                         ? (z % 7 != 4
                            ? (z % 7 != 5
                               ? 80 : 8) : 31) : 78) : 58) : 24) : 104)));
         }
         r[n++] = new String(d).intern();
         if ((p += ch) >= len) break;
         ch = s.charAt(p);
      }
      strings = r;
   }
}
