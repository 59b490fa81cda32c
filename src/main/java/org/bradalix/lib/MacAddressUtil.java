/*
 * Collects a device hardware (MAC) address as a string by trying several sources in turn.
 * getMacAddress2 picks the route by Android API level. Below M it asks WifiManager. From M up to N
 * it reads sysfs files for wlan0, then eth0. From N on it tries the interface holding the first
 * non-loopback IPv4 address, then the first interface with any hardware address, then busybox
 * ifconfig output. Shell commands run through Runtime.exec and are read line by line, while
 * private helpers format bytes, check the Wi-Fi state permission and read files. No state is kept
 * between calls.
 */
package org.bradalix.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

abstract class MacAddressUtil {

    /**
     * 拥有 ACCESS_WIFI_STATE 权限时，通过 WifiManager 读取 MAC 地址
     *
     * @return MAC 地址，无权限或出错时返回空字符串
     */
    private static String getWifiMacIfPermitted(Context context) {
        // WifiManager is queried only when ACCESS_WIFI_STATE is granted; otherwise the method
        // falls through to the empty string, which callers test with TextUtils.isEmpty.
        if (hasWifiStatePermission(context)) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // Any exception from the connection info lookup is logged and swallowed, so the caller
            // gets "" in that case too.
            try {
                return wifiManager.getConnectionInfo().getMacAddress();
            } catch (Exception ex) {
                Log.e("xgame-log", "NetInfoManager.getMacAddress0:" + ex.toString());
            }
        }
        return "";
    }

    /**
     * 将硬件地址格式化为 XX:XX:... 形式
     *
     * @param mac 硬件地址
     * @return 格式化后的字符串，为空时返回 null
     */
    private static String formatMacBytes(byte[] mac) {
        if (mac == null || mac.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : mac) {
            // "%02X" on a Byte prints a negative value as its unsigned two-digit hex with
            // upper-case letters, so byte -1 becomes "FF"; each byte is followed by a colon.
            builder.append(String.format("%02X:", b));
        }

        // Drops the trailing colon: for bytes {0x0A, -1} the builder holds "0A:FF:" and becomes
        // "0A:FF".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * 执行命令并逐行读取输出
     * @param cmd 执行的命令
     * @param end 要查找的内容
     * @return 第一条包含 end 的行；读到末尾时返回 null；出错时返回已读取的内容
     */
    private static String readCommandUntil(String cmd, String end) {
        // Collects every line read so far, joined without separators; it is returned only if an
        // exception interrupts reading.
        String result = "";
        try {
            Runtime rt = Runtime.getRuntime();
            Process process = rt.exec(cmd);
            InputStreamReader isr = new InputStreamReader(process.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            while (true) {
                String line = reader.readLine();
                // Returns the first line that contains end, or null once the output ends with no
                // match; the process is destroyed in both cases.
                if (line == null || line.contains(end)) {
                    process.destroy();
                    return line;
                }
                result = result + line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * 找到当前设备第一个非回环的 IPv4 地址
     */
    private static InetAddress findLocalInetAddress() { //定义地址类
        InetAddress inetAddress = null;
        try {
            //遍历wifi及数据，取得当前手机的ip
            for (Enumeration<NetworkInterface> enNetworkInterface = NetworkInterface
                    .getNetworkInterfaces(); enNetworkInterface
                         .hasMoreElements(); ) {
                NetworkInterface intf = enNetworkInterface.nextElement();
                // Each address of each interface is tested in enumeration order; the first that is
                // not loopback and whose text form has no colon (so not IPv6) wins.
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(":") == -1) {
                        return inetAddress;
                    }
                    // Resetting to null makes the method return null, not the last rejected
                    // address, when no interface matches.
                    inetAddress=null;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return inetAddress;
    }

    /**
     * 通过 busybox ifconfig 的 HWaddr 读取 MAC 地址
     */
    public static String getBusyboxMac() {
        // Only the matching line comes back, e.g. "eth0 Link encap:Ethernet HWaddr
        // AA:BB:CC:DD:EE:FF".
        String value = readCommandUntil("busybox ifconfig", "HWaddr");
        // null means the output ended with no HWaddr line; a fixed Chinese error text is returned
        // instead of an address.
        if (value == null) {
            return "网络异常";
        } else {
            if (value.length() > 0 && value.contains("HWaddr")) {
                // The offset 6 is the length of "HWaddr", so the example line yields
                // "AA:BB:CC:DD:EE:FF" after trimming.
                value = value.substring(value.indexOf("HWaddr") + (6)).trim();
            }
            return value;
        }
    }

    /**
     * 按系统版本选择获取 MAC 地址的方式
     * @param context
     * @return MAC 地址
     */
    public static String getMacAddress2(Context context) {
        String mac = "02:00:00:00:00:00";
        long sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.M) {
            mac = getWifiConnectionMac(context);
        } else {
            if (sdk < Build.VERSION_CODES.N && sdk >= Build.VERSION_CODES.M) {
                mac = getWlanMacAddress(context);
            }
            if (sdk >= Build.VERSION_CODES.N) {
                // From N on, each next source is used only when the previous one gives null or "":
                // the IPv4 interface, then any interface with a hardware address, then busybox.
                mac = getInterfaceMacAddress();
                if (!TextUtils.isEmpty(mac)) {
                    Log.i("xgame-log", "=====7.0以上1");
                } else {
                    mac = getFirstHardwareAddress();
                    if (TextUtils.isEmpty(mac)) {
                        mac = getBusyboxMac();
                    }
                }
            }
        }
        return mac;
    }

    // Android 6.0 以下使用
    public static String getWifiConnectionMac(Context context) {
        // Reads the address straight from the current connection info with no permission check;
        // exceptions propagate to the caller.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /**
     * 读取本机 IPv4 地址所在网络接口的硬件地址
     * @return MAC 地址，出错时返回 null
     */
    public static String getInterfaceMacAddress() {
        try {
            // Uses the interface that carries findLocalInetAddress's IPv4 address; any exception
            // while resolving or formatting is caught below and becomes null.
            byte[] bytes = NetworkInterface.getByInetAddress(findLocalInetAddress())
                    .getHardwareAddress();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                if (i != 0) {
                    buf.append(':');
                }
                // Masking with 0xFF turns the signed byte into 0..255, and a one-digit result is
                // padded (0 + hex concatenates), so byte 10 gives "a", then "0a", upper-cased at
                // the end to "0A".
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                buf.append(hex.length() == 1 ? 0 + hex : hex);
            }
            return buf.toString().toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }

    // Android 6.0 上使用
    public static String getWlanMacAddress(Context context) {
        String macAddress = "";
        // Below M the WifiManager route is tried first and returned if non-empty; otherwise the
        // sysfs routes below are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getWifiMacIfPermitted(context);
            if (!TextUtils.isEmpty(macAddress)) {
                return macAddress;
            }
        }
        macAddress = "";
        try {
            // Keeps only the first line of the wlan0 address, trimmed; an exception leaves
            // macAddress as "".
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }
            process.destroy();
        } catch (Exception ex) {
            Log.e("xgame-log", "NetInfoManager.getMacAddress:" + ex.toString());
        }
        if (macAddress == null || "".equals(macAddress)) {
            try {
                // Falls back to eth0, upper-cased and cut to 17 characters, the length of six
                // two-digit hex groups with five colons; a shorter text makes substring throw,
                // which is caught and leaves "".
                macAddress = readFileText("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("xgame-log", "NetInfoManager.getMacAddress:" + e.toString());
            }
        }
        return macAddress;
    }

    /**
     * @return 返回NetworkInterface一系列的第一个非空的MACaddress
     */
    public static String getFirstHardwareAddress() {
        String macStr=null;
        Enumeration<NetworkInterface> networkInterfaceEnumeration = null;
        try {
            networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // If the interface list cannot be read, null is returned at once.
        if (networkInterfaceEnumeration == null) {
            return null;
        }
        while (networkInterfaceEnumeration.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
            try {
                // Interfaces with no hardware address give null from formatMacBytes and are
                // skipped, as are those whose lookup throws; null is returned if none has one.
                final byte[] addr = networkInterface.getHardwareAddress();
                macStr = formatMacBytes(addr);
                if (macStr != null) {
                    return macStr;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return macStr;
    }


    private static boolean hasWifiStatePermission(Context context) {
        String permission = "android.permission.ACCESS_WIFI_STATE";
        // checkCallingOrSelfPermission grants when either the process making the current IPC call
        // or this process holds the permission.
        int res = context.checkCallingOrSelfPermission(permission);
        if (res == PackageManager.PERMISSION_GRANTED) {
            Log.i("xgame-log", "NetInfoManager.isAccessWifiStateAuthorized: access wifi state is enabled");
            return true;
        }
        return false;
    }

    private static String readFileText(String fileName)
            throws IOException {
        String output = "";
        FileReader fileReader = null;
        try {
            // fileReader is kept separately so the finally block can close it even when reading
            // throws.
            Reader reader = fileReader = new FileReader(fileName);
            output += readAllText(reader);
        } finally {
            if (fileReader != null) {
                fileReader.close();
            }
        }
        return output;
    }

    private static String readAllText(Reader instream) throws IOException {
        StringBuilder output = new StringBuilder();
        // Reads 4096-char chunks until read returns -1, appending only the i characters actually
        // filled on each pass.
        char[] buffer = new char[4096];
        for (
                int i = instream.read(buffer);
                i >= 0; i = instream.read(buffer)
                ) {
            output.append(buffer, 0, i);
        }
        return output.toString();
    }

}
