/*
 * Wraps UTF-8 URL encoding and decoding, and builds cloud-play links. `hasStartUrl` matches a URL
 * against a string-array resource. `getYunBoUrl` prefixes a URL using a comma-separated server
 * list from `SettingParameter`.
 */
package com.dorbevik.linksoft.util;

import android.content.Context;
import android.text.TextUtils;

import com.dorbevik.linksoft.R;
import com.dorbevik.linksoft.db.SettingParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class UrlUtil {

	private static final String ENCODE = "UTF-8";

	/**
	 * Returns an empty string for null input or on a decoding failure, such as a malformed '%'
	 * escape.
	 */
	public static String getURLDecoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
		try {
			result = URLDecoder.decode(str, ENCODE);
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
		}
        return result;
	}

    public static String getURLEncoderString(String str) {
		String result = "";
        if (null == str) {
			return "";
		}
		try {
            result = URLEncoder.encode(str, ENCODE);
		} catch (UnsupportedEncodingException e) {
            e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断url是否包含云播起始网址
	 */
	public static boolean hasStartUrl(Context context, String url) {
		String[] startUrls = context.getResources().getStringArray(R.array.yunStartUrl);
        for (String sUrl : startUrls) {
			// Plain substring test, so a start URL anywhere in the link counts.
			if (url.contains(sUrl)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 为云播链接提供云播网址前缀
	 * @param url
	 * @return
     */
	public static String getYunBoUrl(Context context, String url) {
        String urlPrev = "";
        SettingParameter httpData = new SettingParameter();
        String yunBos = httpData.getYunBos();

        if (!TextUtils.isEmpty(yunBos)) {
            // Only the first comma-separated entry becomes the prefix; the loop just logs the
            // others. For example, "a,b" makes the result "a" followed by the URL.
            List<String> list = Arrays.asList(yunBos.split(","));
            if (null != list && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String serverUrl = list.get(i);
                    if (i == 0) {
                        urlPrev = serverUrl;
                    }
                    TagUtil.TagDebug(" serverUrl = " + serverUrl);
                }
            }

            // When the first entry is empty, for example with a leading comma, a fixed search
            // address is used instead. When the setting is empty, the URL is returned unchanged.
            if(!TextUtils.isEmpty(urlPrev)) {
                url = urlPrev + url;
            } else {
                url = "https://www.4ktt.cn/vod/search.html?wd=" + url;
            }
        }

		return url;
	}
}
