package app.net;

import android.content.Context;

import app.device3.DeviceId;
import app.util.AesCipher;
import app.util2.StringUtils;

import com.gamesec.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class DataCache {

    public static final String dataFileSuffix = StringDecoder.decode("");
    public static final String deviceSecret10 = StringDecoder.decode("");
    public static final String uaFileSuffix = StringDecoder.decode("");
    public static String configJson = "";
    public static final HashMap<String, String> memMap = new HashMap<>();

    /**
     * 使用context 加密并持久化数据
     */
    public static void persistValue(int keyId, Context context, String key, String value) {
        String fileKey = key + StringDecoder.decode("") + dataFileSuffix + StringDecoder.decode("") + keyId;
        FileOutputStream fos = null;
        try {
            StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
            StringDecoder.decode("");
            String deviceId = DeviceId.getDeviceId(context);
            String content = new AesCipher(AesCipher.hashString(deviceId + deviceSecret10)).encrypt(value);
            fos = context.openFileOutput(fileKey, Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取加密文件并解密到内存缓存
     */
    public static void loadToMemory(Context context, String key, int keyId) {
        String sep = StringDecoder.decode("");
        String fileKey = key + sep + dataFileSuffix + StringDecoder.decode("") + keyId;

        memMap.put(fileKey, "");
        String filePath = context.getFilesDir().getPath() + File.separator;
        File file = new File(filePath + key + StringDecoder.decode("") + dataFileSuffix + StringDecoder.decode("") + keyId);
        if (!file.exists()) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileKey);
            int length = fis.available();
            if (length == 0) {
                fis.close();
                return;
            }
            byte[] buffer = new byte[length];
            new java.io.DataInputStream(fis).readFully(buffer);
            fis.close();
            String fileStr = new String(buffer);
            String deviceId = DeviceId.getDeviceId(context);

            AesCipher aesCipherNet = new AesCipher(AesCipher.hashString(deviceId + deviceSecret10));
            String decryptStr = new String(aesCipherNet.decrypt(fileStr));
            memMap.put(fileKey, decryptStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getConfigInt(String configKey) {
        String iConfig2 = DataCache.getCachedValue(10, ReportPayloadBuilder.getCachedDeviceId());
        int intDef = 1;
        if (!StringUtils.isEmpty(iConfig2)) {
            try {
                JSONObject json = new JSONObject(iConfig2);
                if (json.has(configKey)) {
                    intDef = json.getInt(configKey);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        StringDecoder.decode("");
        StringDecoder.decode("");

        return intDef;
    }

    /**
     * 读取配置中的开关值，缺省时返回默认值
     */
    public static boolean getConfigBoolean(String configKey, boolean defaultValue) {
        boolean toScanRoot = defaultValue;

        String iConfig2 = DataCache.configJson;
        if (!StringUtils.isEmpty(iConfig2)) {
            try {
                JSONObject json = new JSONObject(iConfig2);
                if (json.has(configKey)) {
                    toScanRoot = (json.getInt(configKey) == 1);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return toScanRoot;
    }

    public static String getCachedValue(int iReadKey, String iReadFile) {
        String dataK = iReadFile + StringDecoder.decode("") + dataFileSuffix + StringDecoder.decode("") + iReadKey;
        String regVal = memMap.get(dataK);
        if (regVal == null) {
            regVal = "";
        }
        return regVal;
    }
}
