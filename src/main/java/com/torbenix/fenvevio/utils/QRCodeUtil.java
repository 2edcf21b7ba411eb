/*
 * Turns a string into a QR code bitmap and shows it in a dialog on the activity returned by
 * FenveVio. showQRCode reads "content" from its JSON argument and returns without showing anything
 * when that key is missing or encoding fails. It then places the bitmap in a wrap-content
 * ImageView inside a Dialog using the platform Theme. createCode encodes the string at a 250 dp
 * square and paints each matrix cell opaque black or white.
 */
package com.torbenix.fenvevio.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.browser.BrowserUtils;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.BarcodeFormat;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.MultiFormatWriter;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.WriterException;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.common.BitMatrix;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeUtil {

    public static void showQRCode(JSONObject jsonParam) {
        LogUtil.i("showQRCode: " + jsonParam.toString());

        String content = "";
        try {
            // getString throws when "content" is absent, which ends the call before any dialog is
            // created.
            content = jsonParam.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Activity ctx = FenveVio.getInstance().getCtx();
        // 创建对话框
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme);

        // 创建二维码
        Bitmap bitmap = null;
        try {
            // Encoding fails before the dialog is shown, so no empty dialog appears.
            bitmap = createCode(ctx, content);
        } catch (WriterException e) {
            e.printStackTrace();
            return;
        }

        // 创建布局
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(ctx);
        imageView.setImageBitmap(bitmap);
        layout.addView(imageView, params);

        // 显示对话框
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * 生成二维码
     *
     * @throws WriterException
     */
    public static Bitmap createCode(Context context, String str) throws WriterException {
        Bitmap bitmap = null;
        // The requested size is 250 dp converted to pixels for both sides, so the bitmap grows
        // with screen density.
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, BrowserUtils.dp2px(context, 250.0F), BrowserUtils.dp2px(context, 250.0F));
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        // Pixels are stored row by row at index y * width + x. For example, with width 500, cell
        // (3, 2) lands at index 1003.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Set cells become opaque black and clear cells opaque white, both with full
                    // alpha.
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array holds rows back to back with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
