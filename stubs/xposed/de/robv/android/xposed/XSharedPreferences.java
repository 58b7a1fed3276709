/*
 * Stand-in for the Xposed framework API (a host program, not served by the registries here).
 * Reads another package's SharedPreferences XML file, <data dir>/<package>/shared_prefs/<name>.xml,
 * where the data dir is the system property xposed.data.dir (the device's /data/data by default).
 * Only the boolean entries, which are all this module reads.
 */
package de.robv.android.xposed;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class XSharedPreferences {
    private final File file;
    private final Map<String, Boolean> booleans = new HashMap<>();

    public XSharedPreferences(String packageName, String prefFileName) {
        file = new File(System.getProperty("xposed.data.dir", "/data/data"),
                packageName + "/shared_prefs/" + prefFileName + ".xml");
        reload();
    }

    public synchronized void reload() {
        booleans.clear();
        if (!file.canRead()) {
            return;
        }
        try {
            NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("boolean");
            for (int i = 0; i < entries.getLength(); i++) {
                Element entry = (Element) entries.item(i);
                booleans.put(entry.getAttribute("name"), Boolean.parseBoolean(entry.getAttribute("value")));
            }
        } catch (Exception e) {
            XposedBridge.log("XSharedPreferences: cannot read " + file + ": " + e);
        }
    }

    /**
     * A key stored as another type gives defValue here; Xposed would throw ClassCastException.
     */
    public synchronized boolean getBoolean(String key, boolean defValue) {
        return booleans.getOrDefault(key, defValue);
    }
}
