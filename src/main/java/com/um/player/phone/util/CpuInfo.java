/*
 * Reads the CPU description by running cat on /proc/cpuinfo and fills two static fields: the
 * architecture number and whether the feature list mentions NEON. The fields keep their defaults,
 * 0 and false, until fetchCpuInfo has run. fetchCpuInfo returns false only when starting or
 * reading the process throws an IOException.
 */
package com.um.player.phone.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class CpuInfo {
  public static int  arch     = 0;
  public static boolean hasNeon = false;

  public static boolean fetchCpuInfo() {
    String[] cmd = { "/system/bin/cat", "/proc/cpuinfo" };
    try {
      run(cmd, "/system/bin/");
    } catch (IOException ex) {
      ex.printStackTrace();
      return false;
    }

    return true;
  }

  private static synchronized void run(String[] cmd,
    String workdirectory) throws IOException  {
    ProcessBuilder builder = new ProcessBuilder(cmd);
    if (workdirectory != null) {
      builder.directory(new File(workdirectory));
    }

    // Error output is merged into the same stream, so it is read by the same loop.
    builder.redirectErrorStream(true);
    Process process = builder.start();
    InputStream in = process.getInputStream();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    String lineString;
    while ((lineString = reader.readLine()) != null) {
      // Lines are lowercased before matching, so "CPU architecture: 7" sets arch to 7. If several
      // "features" lines appear, the last one decides hasNeon.
      lineString = lineString.toLowerCase();
      if (lineString.startsWith("cpu architecture"))
        parseArch(lineString);
      if (lineString.startsWith("features"))
        parseFeatures(lineString);
    }
    reader.close();
    in.close();
  }

  private static void parseFeatures(String line) {
    hasNeon = (line.indexOf("neon") != -1);
  }

  private static void parseArch(String line) {
    int i = line.indexOf(":") + 1;
    String ver = line.substring(i).trim();
    arch = Integer.parseInt(ver);
  }
}
