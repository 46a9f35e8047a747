/*
 * Static helpers that report device facts to the rest of the app: memory, storage, CPU, screen
 * size, build fields, network and MAC addresses, the home launcher and the foreground package.
 * They also perform a few actions: reading and writing system settings and injecting key presses.
 * Many of them read the platform through ActivityAdapter.getContext() or through files under /proc
 * and /sys, and fall back to an empty string, 0 or -1 when a read fails. The CPU core count, total
 * memory and default MAC address are cached in static fields, and getU and getMd5FormatMacAddr
 * derive identifiers from that MAC. Server time is kept as a pair: the server millis and the
 * monotonic clock reading taken by updateServerTimeMillis, from which getServerTimeMillis and the
 * date formatters work out the current time.
 */
package org.cocos2dx.javascript.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.ActivityAdapter;

public class DeviceUtils
{

    private static final String CPU_INFO_PATH = "/proc/cpuinfo";
    private static final String TAG = "DeviceUtils cocos";
    /**
     * Cache for getMacAddr(MAC_DEFAULT); null, empty or all-zero counts as not yet found, so the
     * lookup is retried on the next call.
     */
    private static String mMacAddr = null;
    /**
     * Server time from the last updateServerTimeMillis call; 0 means none was recorded, and
     * getServerTimeMillis then falls back to the device clock.
     */
    private static long sServerTimeMillis = 0L;
    /**
     * SystemClock.elapsedRealtime() taken together with sServerTimeMillis, so the time passed
     * since the update can be added later.
     */
    private static long sElapsedRealTimeMillis = 0L;
    /**
     * Cached by getCpuCoreNums; 0 means not yet computed.
     */
    private static int cpuCores = 0;
    /**
     * Total RAM in MB, cached by getTotalMemory; any value of 0 or less is re-read on the next
     * call.
     */
    private static int memTotal = 0;

    /**
     * Returns the memory the system reports as available, in whole MB; for example, availMem
     * 1610612736 bytes / 1024 / 1024 = 1536. Returns 0 when the activity service is missing.
     */
    public static int getAvailMemory()
    {
        ActivityManager am = (ActivityManager) ActivityAdapter.getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        if ( am != null)
        {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return (int) (mi.availMem / 1024 / 1024);
        }
        return 0;
    }

    @SuppressLint("NewApi")
    public static int getCpuCoreNums()
    {
        // Counts the directory entries named "cpu" followed by one digit, only on the first call.
        // If listing fails, files is null and the thrown exception sets the count to 1.
        if (cpuCores == 0)
        {
            try
            {
                File dir = new File("/sys/devices/system/cpu/");
                File[] files = dir.listFiles(new FileFilter()
                {
                    @Override
                    public boolean accept(File pathname)
                    {
                        if (Pattern.matches("cpu[0-9]", pathname.getName()))
                        {
                            return true;
                        }
                        return false;
                    }
                });
                cpuCores = files.length;
            }
            catch (Exception e)
            {
                cpuCores = 1;
            }
        }
        return cpuCores;
    }

    /**
     * Returns the first /proc/cpuinfo line that contains "hardware", lowercased and otherwise
     * unchanged, or "" when no line matches or the file can't be read.
     */
    public static String getCpuInfo()
    {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        FileReader reader = null;
        try
        {
            reader = new FileReader(CPU_INFO_PATH);
            bufferedReader = new BufferedReader(reader, 8 * 1024);
            String line = null;
            while ((line = bufferedReader.readLine()) != null)
            {
                // The line is lowercased with a fixed locale so the match doesn't depend on the
                // device language, because "Hardware" is capitalised in the file.
                line = line.toLowerCase(Locale.ENGLISH);
                if (line.contains("hardware")) // hardware
                {
                    sb.append(line);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "getCpuInfo: exception happened:");
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (bufferedReader != null)
                {
                    bufferedReader.close();
                }
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Formats the server-adjusted time from getServerTimeMillis as "MM-dd HH:mm" in the default
     * time zone.
     */
    public static String getCurrentTime()
    {
        long ServerTime = getServerTimeMillis();
        Date date = new Date(ServerTime);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(date);
    }

    /**
     * 获取DNS
     */
    public static String getDNS()
    {
        try
        {
            Process process = Runtime.getRuntime().exec("getprop");
            Properties properties = new Properties();
            properties.load(process.getInputStream());
            process.destroy();
            String dnsstr = properties.getProperty("[net.dns1]", "");
            // The length check means very short values are treated as missing; "" is returned in
            // that case and on any IOException.
            if (!StringUtils.isEmpty(dnsstr) && dnsstr.length() > 6)
            {
                // strip the surrounding brackets of the getprop value
                return dnsstr.substring(1, dnsstr.length() - 1);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Free bytes on the data partition minus a 2 MiB reserve. For example, 4096 × 1000 = 4,096,000
     * − 2,097,152 = 1,998,848. The result goes negative when less than 2 MiB is free.
     */
    public static long getDataSpareQuantity()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availableSpace = blockSize * availableBlocks - 2 * 1024 * 1024;
        return availableSpace;
    }

    public static int getDataSpareQuantityMB()
    {
        // Integer division truncates, so 1,998,848 bytes reports as 1 MB.
        return (int) (getDataSpareQuantity() / 1024 / 1024);
    }

    /**
     * Returns {width, height} in pixels; a context that isn't an Activity leaves both at 0. Below
     * API 13 it uses the Display width and height getters, otherwise DisplayMetrics.
     */
    public static int[] getDeviceSize(Context context)
    {
        int[] size = new int[2];
        if (context instanceof Activity)
        {
            if (Build.VERSION.SDK_INT < 13)
            {
                size[0] = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
                size[1] = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
            } else
            {

                final DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay()
                        .getMetrics(metrics);
                size[0] = metrics.widthPixels;
                size[1] = metrics.heightPixels;
            }
        }
        return size;
    }

    public static String getDisplayMetrics()
    {
        return getDisplayMetrics(ActivityAdapter.getContext());
    }

    /**
     * Formats the resource display metrics as "WIDTHxHEIGHT", e.g. "1920x1080"; a null context
     * gives "".
     */
    public static String getDisplayMetrics(Context context)
    {
        String metrics = "";
        if (context != null)
        {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            metrics = String.format("%dx%d", width, height);
        }
        return metrics;
    }

    public static String getEthMAC()
    {
        StringBuilder buf = new StringBuilder();
        // A 20-char buffer holds a whole MAC line such as "aa:bb:cc:dd:ee:ff\n" (18 chars) in one
        // read.
        char raf[] = new char[20];
        int number = 0;
        Reader re = null;
        try
        {
            re = new InputStreamReader(new FileInputStream("/sys/class/net/eth0/address"));
            while ((number = re.read(raf)) != -1)
            {
                // A read that fills the whole buffer is skipped unless its last char is '\r'.
                // Shorter reads are copied with '\r' removed, and trim() at the end strips the
                // trailing newline.
                if ((number == raf.length) && raf[raf.length - 1] != '\r')
                {
                    continue;
                }
                for (int i = 0; i < number; i++)
                {
                    if (raf[i] != '\r')
                    {
                        buf.append(raf[i]);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("DeviceUtils", "getEthMAC failure");
        }
        finally
        {
            try
            {
                if (re != null)
                {
                    re.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return buf.toString().trim();
    }

    /**
     * Returns the path of the app's own external files directory rather than the storage root.
     * Returns "" when storage isn't mounted, readable and writable, or when the directory can't be
     * provided.
     */
    public static String getExternalStorageDirectory()
    {
        if (!isSDAvailable())
        {
            return "";
        }
        File dir = ActivityAdapter.getContext().getExternalFilesDir(null);
        if (dir == null)
        {
            return "";
        }
        return dir.getPath();
    }

    public static String getFirmVer()
    {
        return Build.DISPLAY;
    }

    /**
     * Removes '-', ':' and '.' separators, e.g. "aa:bb:cc:dd:ee:ff" → "aabbccddeeff". The dot is
     * escaped because replaceAll takes a regex, and a bare "." would match every character.
     */
    public static String getFormattedMacAddr()
    {
        String mAddr = getMacAddr();
        mAddr = mAddr.replaceAll("-", "");
        mAddr = mAddr.replaceAll(":", "");
        mAddr = mAddr.replaceAll("\\.", "");
        return mAddr;
    }

    /**
     * Rewrites "aa:bb:cc:dd:ee:ff" as "AA-BB-CC-DD-EE-FF".
     */
    public static String getFormattedMacAddress()
    {
        String mac1 = getMacAddr();
        mac1 = mac1.replaceAll(":", "-").toUpperCase();
        Log.d(TAG, "getFormattedMacAddress : " + mac1);
        return mac1;
    }

    public static String getHardwareInfo()
    {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        FileReader reader = null;
        try
        {
            reader = new FileReader(CPU_INFO_PATH);
            bufferedReader = new BufferedReader(reader, 8 * 1024);
            String line = null;
            while ((line = bufferedReader.readLine()) != null)
            {
                line = line.toLowerCase(Locale.ENGLISH);
                if (line.contains("hardware"))
                {
                    // Strips spaces, tabs and the prefix. For example, "Hardware\t: ABC 123" is
                    // lowercased to "hardware\t: abc 123", becomes "hardware:abc123" and then
                    // "abc123". Spaces inside the value are removed too.
                    sb.append(line.replaceAll(" ", "").replaceAll("\t", "").replaceAll("hardware:", ""));
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "getHardwareInfo: exception happened:", e);
        }
        finally
        {
            try
            {
                if (bufferedReader != null)
                {
                    bufferedReader.close();
                }
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, "getHardwareInfo: exception happened:", e);
            }

        }
        Log.d(TAG, "getHardwareInfo: info=" + sb);
        // Falls back to Build.HARDWARE when /proc/cpuinfo has no usable line. Either value is
        // URL-encoded, so an empty value ends up as "".
        if (sb.toString().trim().equals(""))
        {
            return urlEncode(Build.HARDWARE);
        } else
        {
            return urlEncode(sb.toString());
        }
    }

    /**
     * Returns the first non-loopback IPv4 address of "wlan0" when useWifi is set, or of "eth0"
     * otherwise. Interface names are compared in lowercase. Returns "" when the interface or such
     * an address is missing.
     */
    public static String getIpAddress(boolean useWifi)
    {
        try
        {
            Enumeration<NetworkInterface> niEs = NetworkInterface.getNetworkInterfaces();
            while (niEs.hasMoreElements())
            {
                NetworkInterface ni = niEs.nextElement();
                String interfaceName = "eth0";
                if (useWifi)
                {
                    interfaceName = "wlan0";
                }
                if (ni.getName().toLowerCase().equals(interfaceName))
                {
                    Enumeration<InetAddress> adds = ni.getInetAddresses();
                    while (adds.hasMoreElements())
                    {
                        InetAddress inetAddress = adds.nextElement();

                        if ((!inetAddress.isLoopbackAddress()))
                        {

                            String hostAddress = inetAddress.getHostAddress();

                            boolean isIPv4 = inetAddress instanceof Inet4Address;
                            if ((isIPv4))
                            {
                                return hostAddress;
                            }
                        }
                    }
                }
            }
        } catch (SocketException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Resolves the default handler for the MAIN/HOME intent and returns its package name. The
     * answer "android" is treated as no single launcher and gives "", as does a failed resolution.
     */
    public static String getLauncher()
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = ActivityAdapter.getContext().getPackageManager()
                .resolveActivity(intent, 0);
        String mLaunch = "";
        if (resolveInfo != null && resolveInfo.activityInfo != null)
        {
            if (!resolveInfo.activityInfo.packageName.equals("android"))
            {
                mLaunch = resolveInfo.activityInfo.packageName;
            }
        }

        Log.d(TAG, "getLauncher method end : " + mLaunch);
        return mLaunch;

    }

    public static String getMacAddr()
    {
        return getMacAddr(MacTypeEnum.MAC_DEFAULT);
    }

    /**
     * @param type MAC_DEFAULT (cached, ethernet first, then Wi-Fi), MAC_ETH or MAC_WIFI
     */
    public static String getMacAddr(MacTypeEnum type)
    {
        // Fast path for a usable cached MAC; the same check is repeated inside the MAC_DEFAULT
        // case below.
        if (type == MacTypeEnum.MAC_DEFAULT && !StringUtils.isEmpty(mMacAddr)
                && !mMacAddr.equals("00:00:00:00:00:00"))
        {
            return mMacAddr;
        }

        switch (type)
        {
        case MAC_DEFAULT:
            if (!StringUtils.isEmpty(mMacAddr) && !mMacAddr.equals("00:00:00:00:00:00"))
            {
                return mMacAddr;
            }
            // Ethernet is tried first. Wi-Fi is used only if ethernet gives nothing or all zeros,
            // and getWifiMAC may return null, which becomes "".
            mMacAddr = getEthMAC();
            if (StringUtils.isEmpty(mMacAddr) || mMacAddr.equals("00:00:00:00:00:00"))
            {
                mMacAddr = getWifiMAC(ActivityAdapter.getContext().getApplicationContext());
            }
            if (mMacAddr == null)
            {
                mMacAddr = "";
            }
            break;
        // MAC_ETH and MAC_WIFI always query afresh and never touch the cache; the Wi-Fi branch can
        // return null.
        case MAC_ETH:
        {
            String e = getEthMAC();
            if (!StringUtils.isEmpty(e))
            {
                e = e.toLowerCase();
            }
            return e;
        }
        case MAC_WIFI:
        {
            String w = getWifiMAC(ActivityAdapter.getContext().getApplicationContext());
            if (!StringUtils.isEmpty(w))
            {
                w = w.toLowerCase();
            }
            return w;
        }
        default:
            break;
        }
        // The cache keeps the original case, so each MAC_DEFAULT call lowercases it again on
        // return.
        return mMacAddr.toLowerCase();
    }

    /**
     * Hashes the uppercase MAC with all separators removed, e.g. "AABBCCDDEEFF". This input
     * differs from getU, which hashes the lowercase MAC with only colons removed.
     */
    public static String getMd5FormatMacAddr()
    {
        String mac = DeviceUtils.getFormattedMacAddr().toUpperCase();
        return CryptUtils.MD5(mac);
    }

    /**
     * Values above 1024 MB are shown in GB with up to three decimals, e.g. 3000 / 1024 = 2.9296875
     * → "2.93G". Smaller values stay in MB, so exactly 1024 gives "1024M".
     */
    public static String getMemorySize()
    {
        int memory = getTotalMemory();
        String memsize = "";
        DecimalFormat df = new DecimalFormat("#.###");
        float sumrom = (float) memory / 1024;
        if (memory > 1024)
        {
            memsize = df.format(sumrom) + "G";
        } else
        {
            memsize = memory + "M";
        }
        return memsize;
    }

    public static int getMemorySizeInt()
    {
        return getTotalMemory();
    }

    /**
     * A wired IPv4 address wins over Wi-Fi: "wired", then "wifi", else "".
     */
    public static String getNetwork()
    {
        String network = "";
        if (getIpAddress(false).length() > 0)
        {
            network = "wired";
        }
        if (network.equals(""))
        {
            if (getIpAddress(true).length() > 0)
            {
                network = "wifi";
            }
        }
        return network;
    }

    public static int getOsVer()
    {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVerStr()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getPlatModel()
    {
        // Spaces become hyphens, e.g. "Model X 2" → "Model-X-2".
        return Build.MODEL.replace(" ", "-");
    }

    public static String getProdModel()
    {
        return Build.PRODUCT;
    }

    @SuppressLint("NewApi")
    public static long getSDCardSpareQuantity()
    {
        // Returns -1 when external storage isn't mounted or its directory is missing.
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir != null && sdcardDir.exists())
            {
                long blockSize = -1;
                try
                {
                    StatFs sf = null;
                    sf = new StatFs(sdcardDir.getPath());
                    long availCount;
                    // Below API 18 only the int-based StatFs getters exist; later levels use the
                    // long versions.
                    if (Build.VERSION.SDK_INT < 18)
                    {
                        blockSize = sf.getBlockSize();
                        availCount = sf.getAvailableBlocks();
                    } else
                    {
                        blockSize = sf.getBlockSizeLong();
                        availCount = sf.getAvailableBlocksLong();
                    }

                    final long freeSize = blockSize * availCount;
                    // Subtracts the same 2 MiB reserve as getDataSpareQuantity.
                    long availableSpace = freeSize - 2 * 1024 * 1024;
                    return availableSpace;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                catch (Throwable e)
                {
                    // On any thrown error the method returns whatever blockSize holds: -1 if
                    // StatFs failed before the size was read.
                    return blockSize;
                }
                return blockSize;
            }
        }
        return -1;
    }

    public static int getSDCardSpareQuantityMB()
    {
        // A -1 result from getSDCardSpareQuantity becomes 0 here through integer division.
        return (int) (getSDCardSpareQuantity() / 1024 / 1024);
    }

    /**
     * Formats the value stored by updateServerTimeMillis as yyyyMMdd, without adding the elapsed
     * time that getServerTimeMillis adds.
     */
    public static String getServerCurrentDate()
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");// 设置日期格式
        return df.format(new Date(sServerTimeMillis));
    }

    public static long getServerTimeMillis()
    {
        // Elapsed realtime is monotonic, so changes to the device wall clock don't shift the
        // result. For example, if the update stored 1,000,000 at elapsed 5,000 and elapsed is now
        // 8,000, the result is 1,003,000.
        long elapsedRealTime = SystemClock.elapsedRealtime();
        long currentTimeMillis = System.currentTimeMillis();
        if (sServerTimeMillis != 0)
        {
            return sServerTimeMillis + elapsedRealTime - sElapsedRealTimeMillis;
        } else
        {
            return currentTimeMillis;
        }
    }

    /**
     * Calls the hidden static SystemProperties.get(key, "") through reflection; the receiver
     * passed to invoke is ignored for a static method. Returns "" on any failure.
     */
    private static String getSystemProperties(String property)
    {
        String value = "";
        try
        {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class, String.class);
            value = (String) (getMethod.invoke(clazz, property, ""));
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads a Settings.System value; an empty name or a missing setting gives "".
     */
    public static String getSystemSetting(String name)
    {
        if (name.equals(""))
        {
            return "";
        }
        String result = Settings.System.getString(ActivityAdapter.getContext()
                .getContentResolver(), name);
        if (result == null)
        {
            result = "";
        }
        return result;
    }

    /**
     * Formats the given epoch millis as "HH:mm" in the default time zone.
     */
    public static String getTime(Long time)
    {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");// 设置日期格式
        return sdf.format(date);
    }

    public static int getTotalMemory()
    {
        if (memTotal <= 0)
        {
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
                String line = reader.readLine();
                if (line != null)
                {
                    // The first line reads like "MemTotal:        3891232 kB". The number between
                    // ':' and the 'k' of "kB" is parsed as kB and divided by 1024, so 3891232 →
                    // 3800 MB.
                    int start = line.indexOf(':');
                    int end = line.indexOf('k');
                    long l = Integer.parseInt(line.substring(start + 1, end).trim());
                    l = l / 1024;
                    memTotal = (int) l;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A parse or read failure leaves 0, so the next call tries again.
                memTotal = 0;
            }
            finally
            {
                try
                {
                    if (reader != null)
                    {
                        reader.close();
                    }
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
        }
        return memTotal;
    }

    /**
     * Builds "tv_" plus the lowercased CryptUtils.MD5 of the default MAC, lowercased and with its
     * colons removed.
     */
    public static String getU()
    {
        String mac = getMacAddr().replaceAll(":", "").toLowerCase();
        String MDAU = CryptUtils.MD5(mac).toLowerCase();
        String u = "tv_" + MDAU;
        Log.d(TAG, "getU : " + u);
        return u;
    }

    public static String getWifiMAC()
    {
        return getWifiMAC(ActivityAdapter.getContext().getApplicationContext());
    }

    /**
     * Returns the MAC reported by WifiManager, which can be null. On API 23 and above, the values
     * 02:00:00:00:00:00 and all zeros are treated as unusable, and the address is read from the
     * network interface instead. Any exception gives the all-zero string.
     */
    public static String getWifiMAC(Context mContext)
    {
        Log.d("DeviceUtils", "getWifiMAC start");
        String ret = null;
        try
        {
            WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info != null ? info.getMacAddress() : null;
            ret = mac;
            if (Build.VERSION.SDK_INT >= 23)
            {
                // Android6.0
                if ("02:00:00:00:00:00".equals(ret) || "00:00:00:00:00:00".equals(ret))
                {
                    ret = getAndroidMWifiMAC();
                }
            }
        }
        catch (Exception e)
        {
            Log.e("DeviceUtils", "getWifiMAC failure");
            ret = "00:00:00:00:00:00";
        }
        Log.d("DeviceUtils", "getWifiMAC: " + ret);
        return ret;
    }

    /**
     * 获取WifiIP
     */
    public static String getWirelessIpAddress(Context context)
    {
        String ipAddress = "";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager != null)
        {
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ip = wifiinfo.getIpAddress();
            String add1 = String.valueOf(ip & 0xFF);
            String add2 = String.valueOf(ip >>> 8 & 0xFF);
            String add3 = String.valueOf(ip >>> 16 & 0xFF);
            String add4 = String.valueOf(ip >>> 24 & 0xFF);
            ipAddress = add1 + "." + add2 + "." + add3 + "." + add4;
        }
        return ipAddress;
    }

    /**
     * Compares the package of the top activity in the most recent task with packageName; false for
     * a null context or an empty package name.
     */
    public static boolean isAppForeground(Context context, String packageName)
    {
        if (context == null)
        {
            return false;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null)
        {
            List<RunningTaskInfo> list = am
                    .getRunningTasks(1);
            ComponentName cpn = list.get(0).topActivity;
            String currName = cpn.getPackageName();
            if (!StringUtils.isEmpty(currName))
            {
                return currName.equals(packageName);
            }
        }
        return false;
    }

    /**
     * True only when external storage is mounted and its root is both readable and writable.
     */
    public static boolean isSDAvailable()
    {
        if (!isSDMounted())
        {
            return false;
        }
        File path = Environment.getExternalStorageDirectory();
        boolean usable = path.canRead();
        if (usable)
        {
            return path.canWrite();
        }
        return usable;
    }

    public static boolean isSDMounted()
    {
        boolean mounted = false;
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            mounted = true;
        }
        return mounted;
    }

    public static boolean isSdCardAvailable()
    {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status))
        {
            return true;
        }
        return false;
    }

    /**
     * Instrumentation.sendKeyDownUpSync waits for the events to be handled and may not be called
     * from the main thread, so it runs on a new thread. Any failure there is discarded.
     */
    public static void sendKeyCode(final int keyCode)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                }
                catch (Exception e)
                {
                }
            }
        }.start();

    }

    /**
     * An empty name is ignored; otherwise the value is written to Settings.System.
     */
    public static void setSystemSetting(String name, String value)
    {
        if (name.equals(""))
        {
            return;
        }
        Settings.System.putString(ActivityAdapter.getContext().getContentResolver(), name, value);
    }

    /**
     * Must be called with a server timestamp before getServerTimeMillis and getCurrentTime reflect
     * server time. The two fields are stored together so their difference stays consistent.
     */
    public static void updateServerTimeMillis(long serverTimeMillis)
    {
        DeviceUtils.sServerTimeMillis = serverTimeMillis;
        sElapsedRealTimeMillis = SystemClock.elapsedRealtime();
    }

    /**
     * Applies UTF-8 form encoding, so "a b/c" becomes "a+b%2Fc". A null or empty input, or an
     * encoding failure, gives "".
     */
    public static String urlEncode(String str)
    {
        if (!StringUtils.isEmpty(str))
        {
            try
            {
                str = URLEncoder.encode(str, "utf-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                return "";
            }
        }else
        {
                return "";
        }
        return str;
    }

    private static String getAndroidMWifiMAC()
    {
        byte[] macBuf = null;
        // The Wi-Fi interface name comes from the "wifi.interface" system property. A failed
        // lookup, or a missing hardware address, returns null.
        String wifiInterName = getSystemProperties("wifi.interface");

        try
        {
            NetworkInterface wifiInter = NetworkInterface.getByName(wifiInterName);
            macBuf = wifiInter.getHardwareAddress();
            if (macBuf == null || macBuf.length == 0)
            {
                return null;
            }

            StringBuilder buf = new StringBuilder();
            for (byte b : macBuf)
            {
                // Each byte becomes two uppercase hex digits followed by ':', and the last ':' is
                // then removed; for example, bytes {0x0A, 0x1B} give "0A:1B".
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0)
            {
                buf.deleteCharAt(buf.length() - 1);
            }

            return buf.toString();
        }
        catch (Exception ex)
        {
            Log.e("DeviceUtils", "getAndroidMWifiMAC failure");
            return null;
        }
    }

    /**
     * Selects the MAC source for getMacAddr: MAC_DEFAULT uses the cached ethernet-then-Wi-Fi
     * lookup, and MAC_ETH and MAC_WIFI query one source without caching.
     */
    public enum MacTypeEnum
    {
        MAC_DEFAULT,
        MAC_ETH,
        MAC_WIFI
    }
}
