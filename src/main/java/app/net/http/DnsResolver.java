/*
 * Collects the device's DNS server addresses as strings from two sources. The first is system
 * properties read by running the getprop command. The second, used only when the first yields
 * nothing, is the link properties of networks whose type matches the active network. getDnsText
 * tries the property route first, falls back if needed, then joins the results for display. Both
 * lookups return an empty array rather than null when nothing is found.
 */
package app.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

public class DnsResolver {
  


  /**
   * 获取当前的DNS
   * */
  public static String getDnsText(Context context) {
    StringBuffer sb = new StringBuffer();
    try {
      String[] items = getPropDns();
      // getPropDns always returns an array, so the fallback runs whenever it is empty, for example
      // when no getprop key matches.
      if (items == null || items.length == 0) items = getActiveNetworkDns(context);
      if (items != null) {
        for (int i = 0; i < items.length; ++i) {
          sb.append(items[i]);
          // Each address is followed by the separator, so two servers give "A / B / " with a
          // trailing separator, and no servers give an empty string.
          sb.append(" / ");
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return sb.toString();
  }
  
  /**
   * 获取当前的DNS集合
   * */
  public static String[] getActiveNetworkDns(Context context) {
    LinkedList<String> lst = new LinkedList<String>();
    // Below API 21, or without a context, nothing is queried and an empty array comes back.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && context != null) {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager != null) {
        NetworkInfo ninfo = connectivityManager.getActiveNetworkInfo();
        if (ninfo != null) {
          Network nets[] = connectivityManager.getAllNetworks();
          for (Network net : nets) {
            NetworkInfo nif = connectivityManager.getNetworkInfo(net);
            // Every network with the same type as the active one contributes, so two such networks
            // both add their servers and duplicates are kept.
            if (nif != null && nif.getType() == ninfo.getType()) {
              LinkProperties lnps = connectivityManager.getLinkProperties(net);
              List<InetAddress> dns = lnps.getDnsServers();
              for (final InetAddress inet: dns) {
                lst.add(inet.getHostAddress());
              }
            }
          }
        }
      }
    }
    if (lst.isEmpty()) return new String[0];
    return lst.toArray(new String[lst.size()]);
  }
  
  /**
   * 获取系统属性中的DNS
   * */
  public static String[] getPropDns() {
    LinkedList<String> lst = new LinkedList<String>();
    try {
      Process mProcess = Runtime.getRuntime().exec("getprop");  
      InputStream mInputStream = mProcess.getInputStream();  
      LineNumberReader mizedReader = new LineNumberReader(new InputStreamReader(mInputStream));  
      // getprop prints lines like "[some.key]: [value]". The key runs from after the first bracket
      // up to "]: [", and the value runs from after it up to the last character, which is dropped.
      for (String line = mizedReader.readLine(); line != null; line = mizedReader.readLine()) {
        int index = line.indexOf("]: [");
        if (index == -1) continue;
        String key = line.substring(1, index);
        String value = line.substring(index+4, line.length() - 1);
        // Only keys ending in .dns or .dns1 through .dns4 are kept.
        if (!key.endsWith(".dns") && !key.endsWith(".dns1") && !key.endsWith(".dns2") && !key.endsWith(".dns3") && !key.endsWith(".dns4")) continue;
        // The value is normalised to a numeric address string. A value that cannot be resolved
        // throws, ends the whole scan and keeps what was collected before it.
        InetAddress inet = InetAddress.getByName(value);
        if (inet == null) continue;
        value = inet.getHostAddress();
        if (value != null && value.length() != 0) lst.add(value);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (lst.isEmpty()) return new String[0];
    return lst.toArray(new String[lst.size()]);
  }


}
