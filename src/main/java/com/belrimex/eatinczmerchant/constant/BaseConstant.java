/*
 * Holds static helpers shared across screens: a login check against locally stored user info,
 * two-decimal money formatting, an 11-digit mobile number test, a money input filter, a bottom
 * wheel picker dialog and a blocking multipart upload. The only mutable shared state is the static
 * index field, which has no synchronization. updatePic blocks on the network, so it has to run off
 * the main thread, where Android forbids network calls.
 */
package com.belrimex.eatinczmerchant.constant;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.util.FileUtils;
import com.belrimex.volley.net.VolleyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class BaseConstant {
    /**
     * 主界面当前选中的 tab
     */
    public static int index = 0;

    /**
     * Passed through VolleyUtil.rewriteUrl on every upload, never used directly.
     */
    private static final String UPLOAD_URL = "https://www.merchant.example/api/web/index.php/site/upload";

    /**
     * 是否已登录（保存了带 token 的登录信息）
     */
    public static boolean isLogin() {
        UserInfo userInfo = LocalData.getInstance().getUserInfo();
        // A missing user info, a null token and an empty token all count as logged out.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getToken());
    }

    /**
     * 金额保留两位小数，非数字原样返回
     */
    public static String format2Bit(String value) {
        // Null or "" gives "0.00", but whitespace only is not empty here: it trims to "",
        // BigDecimal throws, and the original spaces come back.
        if (TextUtils.isEmpty(value)) {
            return "0.00";
        }
        try {
            // HALF_UP rounding gives "12.345" → "12.35" and "3" → "3.00"; toPlainString keeps
            // "1E3" from printing in exponent form, giving "1000.00".
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            // Non-numeric text such as "abc" is returned unchanged rather than replaced by zero.
            return value;
        }
    }

    public static boolean isCellphone(String phone) {
        // Needs exactly 11 digits, a leading 1 and a second digit from 3 to 9; it does not trim,
        // so spaces or a country prefix fail.
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /**
     * 金额输入：只能输入数字，最多两位小数
     */
    public static class EditInputFilter implements InputFilter {
        /**
         * Accepts "", "12", "12.", ".5" and "12.34", and rejects "12.345", "-1" and a second dot.
         */
        private static final Pattern MONEY = Pattern.compile("^\\d*(\\.\\d{0,2})?$");
        public EditInputFilter(EditText editText) {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would read after the edit: the part before dstart, the
            // incoming characters, then the part after dend.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            if (MONEY.matcher(result).matches()) {
                // Returning null tells the framework to accept the edit as typed.
                return null;
            }
            // Returning the slice being replaced keeps the old text, so the edit is dropped;
            // typing "4" after "1.23" returns "" (dstart equals dend), and nothing is inserted.
            return dest.subSequence(dstart, dend);
        }
    }

    public interface OnWheelViewClick {
        /**
         * position is the picker index, which is also the index into the list passed to
         * alertBottomWheelOption.
         */
        void onClick(View view, int position);
    }

    /**
     * 底部滚轮选择框，确定后回调选中的位置
     */
    public static void alertBottomWheelOption(Context context, ArrayList<String> list, final OnWheelViewClick click) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        TextView tv_cancel = new TextView(context);
        tv_cancel.setText("取消");
        tv_cancel.setPadding(40, 30, 40, 30);
        TextView tv_ok = new TextView(context);
        tv_ok.setText("确定");
        tv_ok.setPadding(40, 30, 40, 30);
        tv_ok.setGravity(Gravity.RIGHT);
        bar.addView(tv_cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(tv_ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        // The list must not be empty: size 0 gives a maximum of -1, which NumberPicker rejects.
        picker.setMaxValue(list.size() - 1);
        // Displayed values must cover every index from 0 to size-1; the array built from the list
        // meets that exactly.
        picker.setDisplayedValues(list.toArray(new String[list.size()]));
        picker.setWrapSelectorWheel(false);
        // Blocks the picker's inner text field, so tapping it does not open the keyboard or allow
        // typed values.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        layout.addView(bar);
        layout.addView(picker);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // v is the OK TextView, not the picker; the chosen index is read from the picker
                // after the dismiss.
                click.onClick(v, picker.getValue());
            }
        });
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // Gravity and layout are set after setContentView so that the dialog sits full width at
        // the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 上传文件（字段 file），阻塞执行，返回服务器应答 {status, res_url}，失败返回 null
     */
    public static String updatePic(String path) {
        // The boundary is unique per call only to the millisecond; it must match the header set
        // below and the delimiter that writeMultipart writes.
        String boundary = "----" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            File file = new File(path);
            conn = (HttpURLConnection) new URL(VolleyUtil.rewriteUrl(UPLOAD_URL)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // Sends no extra form fields and a single file part under the name "file".
            VolleyUtil.writeMultipart(out, boundary, Collections.<String, String>emptyMap(), "file", Collections.singletonList(file));
            // Closing the stream ends the body; the request is then sent when getResponseCode is
            // read.
            out.close();
            // Any non-200 status returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileUtils.copy(is, bos);
            is.close();
            // Returns the raw reply text, decoded as UTF-8; the caller parses it.
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null return, so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }
}
