package com.letv.lepaysdk.smart;

import android.content.Context;
import android.util.Base64;

import com.letv.lepaysdk.utils.MetaDataUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

    /**
     * 下单请求的token：以应用的lepay_appkey为DES密钥，加密"包名|时间戳"，再Base64；失败时为空串
     */
    public static String getToken(Context context) {
        try {
            String appkey = MetaDataUtil.getLePayMetaData("lepay_appkey", context);
            // The millisecond timestamp makes each token different, even for the same package.
            String text = context.getPackageName() + "|" + System.currentTimeMillis();
            // DESKeySpec uses the first 8 bytes of the key. A missing appkey or one shorter than 8
            // bytes throws here, and the token is then empty.
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(appkey.getBytes("utf-8")));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
