/*
 * Process-wide key/value store for app configuration, filled once by init from a bundled conf.xml,
 * device and network details, and the paths of working folders it creates. Reads go through the
 * static getSetting and writes through setSetting. The keys in reservedKeys bypass the map and
 * live in a private SharedPreferences file, so they survive restarts. The key "net" is never
 * stored; it is computed on each read from the active network. init must run first, since every
 * other static method dereferences instance.
 */
package com.vallebex.video.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Being a HashMap itself, the constructor and loadConfig fill it with plain put calls.
 */
public final class Settings extends HashMap<String, String> {
    private static Settings instance;
    // keys kept in SharedPreferences instead of the map
    private static final String[] reservedKeys = {"cid", "nid", "niv", "gae", "ane", "@cvc", "@pau", "@put"};

    static Object lock = new Object();
    public Context context;

    /**
     * Single optional observer; setListener replaces any earlier one.
     */
    SettingListener listener;

    private Settings(Context context) {
        this.context = context;
        // Config loads first, so the path, device and network keys put afterwards override
        // conf.xml entries with the same names.
        loadConfig();
        String rootPath;
        // Working folders go under external storage when it is mounted, otherwise under the app's
        // private files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcard = Environment.getExternalStorageDirectory();
            rootPath = sdcard.getAbsolutePath();
        } else {
            File cacheRoot = context.getFilesDir();
            rootPath = cacheRoot.getAbsolutePath();
        }
        // Each path ends with a separator, so callers can append a file name directly, as the
        // video subfolder below does.
        String gPathDonload = rootPath + File.separator + "sampleplayer" + File.separator
                + "download" + File.separator;
        String gPathLog = rootPath + File.separator + "sampleplayer" + File.separator + "log"
                + File.separator;
        String gPathCatch = rootPath + File.separator + "sampleplayer" + File.separator + "cache"
                + File.separator;
        String gPathConfig = rootPath + File.separator + "sampleplayer" + File.separator + "config"
                + File.separator;
        put("gPathDonload", gPathDonload);
        put("gPathConfig", gPathConfig);
        put("gPathCatch", gPathCatch);
        put("gPathLog", gPathLog);
        // mkdirs also creates missing parent folders; existing folders are left alone.
        File out_video = new File(gPathDonload);
        if (!out_video.exists()) {
            out_video.mkdirs();
        }
        out_video = new File(gPathDonload + "video");
        if (!out_video.exists()) {
            out_video.mkdirs();
        }
        out_video = new File(gPathLog);
        if (!out_video.exists()) {
            out_video.mkdirs();
        }
        out_video = new File(gPathCatch);
        if (!out_video.exists()) {
            out_video.mkdirs();
        }
        out_video = new File(gPathConfig);
        if (!out_video.exists()) {
            out_video.mkdirs();
        }
        // The device ID, subscriber ID and model are ordinary map entries, read back with
        // getSetting like config values.
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        String szImei = tm.getDeviceId();
        String szSubId = tm.getSubscriberId();
        put("iei", szImei);
        put("isi", szSubId);
        put("mod", Build.MODEL);
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String mac = "";

        // The Wi-Fi MAC is read only while Wi-Fi is connected; otherwise "mac" holds an empty
        // string, not null.
        if (info != null && info.isConnected()) {
            WifiManager wmgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            mac = wmgr.getConnectionInfo().getMacAddress();
        }
        put("mac", mac);
    }

    /**
     * Returns null for keys never set. A reserved key is read from SharedPreferences, so a
     * same-named conf.xml entry in the map is never returned.
     */
    public static String getSetting(String key) {
        String tp;
        // The singleton stays locked for the whole lookup, including the network query.
        synchronized (instance) {
            if (!"net".equals(key)) {
                for (String reserved : reservedKeys) {
                    if (reserved.equals(key)) {
                        return getPreference(key);
                    }
                }
                return instance.get(key);
            }
            // "net" reports the current network type
            NetworkInfo info = ((ConnectivityManager) instance.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // With no active network the result is "Disconnect".
            if (info == null) {
                tp = "Disconnect";
            } else {
                int netType = info.getType();
                int netSubtype = info.getSubtype();
                // Mobile connection types are refined by radio subtype. An unlisted subtype gives
                // "UNKNOWN" and an unlisted connection type gives "OTHER". Example: TYPE_MOBILE
                // with NETWORK_TYPE_LTE yields "LTE", and TYPE_WIFI yields "WIFI".
                switch (netType) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        switch (netSubtype) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                tp = "GPRS";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                tp = "EDGE";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                tp = "UMTS";
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                tp = "CDMA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                tp = "EVDO0";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                tp = "EVDOA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                tp = "1xRTT";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                tp = "HSDPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                tp = "HSUPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                tp = "HSPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                tp = "IDEN";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                tp = "EVDOB";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                tp = "LTE";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                tp = "EHRPD";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                tp = "HSPAP";
                                break;
                            default:
                                tp = "UNKNOWN";
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        tp = "WIFI";
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        tp = "WIMAX";
                        break;
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        tp = "BLUETOOTH";
                        break;
                    case ConnectivityManager.TYPE_DUMMY:
                        tp = "DUMMY";
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        tp = "ETHERNET";
                        break;
                    default:
                        tp = "OTHER";
                }
            }
        }
        return tp;
    }

    /**
     * Puts each element child of the root of conf.xml into the map. The key is its name attribute
     * and the value is its first child node's value, or "" when the element is empty: <item
     * name="a">b</item> puts a=b. Only direct children are read, and a parse error is printed,
     * keeping the entries put before it.
     */
    private void loadConfig() {
        InputStream is = this.context.getClassLoader().getResourceAsStream("conf.xml");

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document root = builder.parse(is);
            Element r = root.getDocumentElement();
            NodeList nodes = r.getChildNodes();

            for (int i = 0; i < nodes.getLength(); ++i) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element elm = (Element) node;
                    String key = elm.getAttribute("name");
                    Node child = elm.getFirstChild();
                    String value = child == null ? "" : child.getNodeValue();
                    this.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the resource stream even after a parse failure; a
                // failed close is ignored.
                is.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Only the first call builds the singleton; later calls do nothing, even with another Context.
     * If cid has no value yet, a stored pref_uuid is copied into it through setSetting.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new Settings(context);
            if (getSetting("cid") == null) {
                String setting = getPreference("pref_uuid");
                if (setting != null) {
                    setSetting("cid", setting);
                }
            }
        }

    }

    public static void setListener(SettingListener l) {
        instance.listener = l;
    }

    public static void setSetting(String key, int value) {
        setSetting(key, String.valueOf(value));
    }

    /**
     * The listener hears every change before it is stored, reserved keys included. Reserved keys
     * go to SharedPreferences with a synchronous commit and never reach the map. All other keys
     * replace the map entry.
     */
    public static void setSetting(String key, String value) {
        if (instance.listener != null) {
            instance.listener.onSettingChanged(key, value);
        }
        for (String reserved : reservedKeys) {
            if (reserved.equals(key)) {
                SharedPreferences pref = instance.context.getSharedPreferences("SamplePlayer", Context.MODE_PRIVATE);
                Editor editor = pref.edit();
                editor.putString(key, value).commit();
                return;
            }
        }
        instance.put(key, value);
    }

    /**
     * Booleans are stored as "yes" or "no", the form getBoolean reads back.
     */
    public static void setSetting(String key, boolean value) {
        setSetting(key, value ? "yes" : "no");
    }

    /**
     * A missing key gives -1; a value that isn't an integer throws NumberFormatException.
     */
    public static int getInt(String key) {
        String value = getSetting(key);
        return value == null ? -1 : Integer.parseInt(value);
    }

    /**
     * A missing key counts as true; any value other than "yes", ignoring case, counts as false.
     */
    public static boolean getBoolean(String key) {
        String value = getSetting(key);
        return value == null ? true : value.equalsIgnoreCase("yes");
    }

    /**
     * Reads the same private preferences file that setSetting writes; returns null when the key
     * was never stored.
     */
    private static String getPreference(String key) {
        SharedPreferences pref = instance.context.getSharedPreferences("SamplePlayer", Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }
}
