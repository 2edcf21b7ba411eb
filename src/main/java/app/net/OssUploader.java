package app.net;

import android.content.Context;

import com.alibaba.sdk.android.lx.gamesec.oss.ClientConfiguration;
import com.alibaba.sdk.android.lx.gamesec.oss.ClientException;
import com.alibaba.sdk.android.lx.gamesec.oss.OSSClient;
import com.alibaba.sdk.android.lx.gamesec.oss.ServiceException;
import com.alibaba.sdk.android.lx.gamesec.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.lx.gamesec.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.lx.gamesec.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.lx.gamesec.oss.model.PutObjectResult;

import java.io.File;

import app.util.Logger2;

import com.gamesec.StringDecoder;

public abstract class OssUploader {
    public static OSSClient client;
    public static String bucket;
    public static String objectKey;
    public static String contentName;
    public static String fileName;

    public static void init(
            Context context, String callbackUrl, String endpoint, String bucket,
            String ossDir, String contentName, String backupDir
    ) {
        Logger2.logInfoIfEnabled(
                StringDecoder.decode(""),
                StringDecoder.decode("")
        );
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(60000);
        conf.setSocketTimeout(60000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        OSSAuthCredentialsProvider oauth = new OSSAuthCredentialsProvider(callbackUrl);

        OssUploader.bucket = bucket;
        OssUploader.contentName = contentName;
        OssUploader.fileName = backupDir;
        objectKey = ossDir + File.separator + backupDir;
        OssUploader.client = new OSSClient(context, endpoint, oauth, conf);
    }

    public static boolean upload(String serverIp, String serverUrl, byte[] content, String historyEventItem) {

        // 构造上传请求
        PutObjectRequest putContentRequest = new PutObjectRequest(bucket, objectKey, content);
        String contentDisposition = String.format(StringDecoder.decode(""), contentName);
        StringDecoder.decode("");
        StringDecoder.decode("");
        String contentType = StringDecoder.decode("");
        String cacheControl = StringDecoder.decode("");
        String contentEncoding = StringDecoder.decode("");
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType(contentType);
        objectMetadata.setContentDisposition(contentDisposition);
        objectMetadata.setCacheControl(cacheControl);
        objectMetadata.setContentEncoding(contentEncoding);
        putContentRequest.setMetadata(objectMetadata);
        //  设置 callbackStr
        putContentRequest.setCallbackParam(new CallbackParams(historyEventItem));
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        putContentRequest.setCallbackVars(new CallbackVars(serverIp, serverUrl));
        boolean success;
        // 执行上传操作

        try {
            try {
                PutObjectResult putResult = client.putObject(putContentRequest);

                if (putResult.getStatusCode() == 200) {
                    success = true;
                    Logger2.logInfoIfEnabled(
                            StringDecoder.decode(""),
                            StringDecoder.decode("") + fileName
                    );
                } else {
                    success = false;
                    Logger2.logInfoIfEnabled(
                            StringDecoder.decode(""),
                            StringDecoder.decode("") + putResult.getStatusCode()
                    );
                }
            } catch (ClientException clientEx) {
                success = false;
                // 本地异常，如网络异常等
                clientEx.printStackTrace();
            } catch (ServiceException serviceEx) {
                success = false;
                // 服务异常
                Logger2.logError(StringDecoder.decode(""), serviceEx.getRequestId());
                Logger2.logError(StringDecoder.decode(""), serviceEx.getErrorCode());
                Logger2.logError(StringDecoder.decode(""), serviceEx.getHostId());
                Logger2.logError(StringDecoder.decode(""), serviceEx.getRawMessage());
            }
        } catch (Throwable ignored) {
            success = false;
        }
        return success;
    }
}
