/*
 * Parses app URLs by plain string slicing. The scheme is the text before "://", the path is the
 * text between "://" and the first '?', and query pairs are split on '&' and on the first '='.
 * parseShareParams fills a Bundle from the query. For the rst share link it keeps everything after
 * webUrl whole, so a nested URL with its own '&' stays in one value. The is...Url checks combine
 * getUrlScheme and getUrlPath and compare the first one or two path segments to fixed names.
 * getFileExtension and parseQueryParams each work on the whole URL on their own.
 */
package cn.sydano.bsbase.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    /**
     * 分享过程中 取一个字符串，得到字符串中的所有参数，并存到bundle中。
     *
     * @param bundle 存放的bundle
     * @param path   有参数的字符串
     * @return bundle
     */
    public static Bundle parseShareParams(Bundle bundle, String path) {
        // A null bundle is replaced with a new one, so callers can pass null and use the return
        // value.
        if (bundle == null) {
            bundle = new Bundle();
        }

        String param = getQueryString(path);
        // With no query, the bundle comes back unchanged, without a webUrl key even for a share
        // link.
        if (param == null) return bundle;
        String[] paramArray = null;
        //这一步专门为webUrl开设一个规则
        if (path.contains("rst://rstsocial/share")) {
            try {
                // webUrl may also be the first parameter, or be missing
                String query = "&" + param;
                int webUrlAt = query.indexOf("&webUrl");
                //先把webUrl之前的参数截取出来
                String paramStr = webUrlAt < 0 ? param : query.substring(1, Math.max(webUrlAt, 1));
                //再把最后的webUrl截出来
                String webUrlStr = webUrlAt < 0 ? "webUrl=" : query.substring(webUrlAt + 1);
                paramArray = paramStr.split("[&]");
                //去掉 "webUrl=" 前缀
                String urlStr = (String) webUrlStr.subSequence(7, webUrlStr.length());
                //截取后长度大于1才认为存在
                if (urlStr.length() > 1) {
                    bundle.putString("webUrl", urlStr);
                } else {
                    bundle.putString("webUrl", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            paramArray = param.split("[&]");
        }
        if (paramArray == null) return bundle;
        //把其余参数逐个存入bundle
        for (String p : paramArray) {
            // kv[1] is the rest after the first '='; for example, "k=a=b" stores "a=b". "k=" stores
            // an empty string.
            String[] kv = p.split("[=]", 2);
            //有值就保存在对应key中，没有值就保存一个空字符串
            if (kv.length > 1) {
                // A duplicate key overwrites the earlier value, and a pair in the loop can also
                // overwrite the webUrl stored above.
                bundle.putString(kv[0], kv[1]);
            } else {
                if (!kv[0].equals("")) {
                    bundle.putString(kv[0], "");
                }
            }
        }
        return bundle;
    }

    /**
     * 截取链接中协议之后、参数之前的部分
     *
     * @param url 完整连接
     * @return 路径部分
     */
    public static String getUrlPath(String url) {
        String urlPath = "";
        if (url.contains("?")) {
            if (url.contains("://")) {
                urlPath = url.substring(url.indexOf("://") + 3, url.indexOf("?"));
            }
        } else {
            if (url.contains("://")) {
                urlPath = url.substring(url.indexOf("://") + 3);
            }
        }
        return urlPath;
    }

    /**
     * 截取连接开头
     *
     * @param url 完整连接
     * @return 连接开头
     */
    public static String getUrlScheme(String url) {
        String urlScheme = "";
        if (url.contains("://")) {
            urlScheme = url.substring(0, url.indexOf("://"));
        }
        return urlScheme;
    }

    private static String getQueryString(String path) {
        String queryString = null;
        path = path.trim();
        //如果包含这个字段
        if (path.contains("rst://rstsocial/share")) {
            // Everything after the first '?' is the query, so a nested URL with its own '?' stays
            // inside it. With no '?', indexOf gives -1 and the whole trimmed path is taken.
            queryString = path.substring(path.indexOf("?") + 1, path.length());
            //参数部分长度不大于1视为没有参数
            if (queryString.length() <= 1) {
                queryString = null;
            }
        } else {
            // Only the part between the first and second '?' is used. split drops trailing empty
            // pieces, so "a?" gives one piece and a null result.
            String[] strs = path.split("[?]");
            //存在"?"之后的部分才取出作为参数
            if (path.length() > 1 && strs.length > 1) {
                if (strs[1] != null) {
                    queryString = strs[1];
                } else {
                    queryString = null;
                }
            } else {
                queryString = null;
            }
        }
        return queryString;
    }

    /**
     * 截取URL中的文件后缀
     *
     * @param url URL链接
     * @return 文件后缀
     */
    public static String getFileExtension(String url) {
        String fileType = "";
        //定义样式
        Pattern p = Pattern
                .compile("[\\w]+[\\.](avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|txt|html|zip|java|doc|pdf|PDF)");
        Matcher matcher = p.matcher(url);
        try {
            // Each match overwrites the previous one, so the last match wins: "a.jpg/b.png" gives
            // "png". Matching is case-sensitive except for PDF. A name like "x.mp4v" still yields
            // "mp4", because nothing ends the match.
            while (matcher.find()) {
                fileType = matcher.group(1);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return fileType;
    }

    /**
     * 截取URL中的参数列表
     *
     * @param url 完整的URL
     * @return 参数列表
     */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (url.contains("?")) {
            // Example: "x?a=1&b" gives {a=1, b=""}; a later duplicate key replaces the earlier
            // one.
            String queryParams = url.substring(url.indexOf("?") + 1);
            // A pair without a value after '=' gets an empty string.
            if (url.contains("&")) {
                String[] queryParamsArray = queryParams.split("&");
                for (int i = 0; i < queryParamsArray.length; i++) {
                    String[] value = queryParamsArray[i].split("=", 2);
                    params.put(value[0], value.length > 1 ? value[1] : "");
                }
            } else {
                String[] queryParamsArray = queryParams.split("=", 2);
                params.put(queryParamsArray[0], queryParamsArray.length > 1 ? queryParamsArray[1] : "");
            }
        }

        return params;
    }

    /**
     * 是否是分享的url
     *
     * @param path 完整的URL
     * @return boolean
     */
    public static Boolean isShareUrl(String path) {
        Boolean shareUrl = false;
        String scheme = getUrlScheme(path);
        String[] strings = getUrlPath(path).split("/");
        if ("dalviza".equals(scheme) && strings.length > 1) {
            String host = strings[0];
            String action = strings[1];
            if ("shysocial".equals(host) && "share".equals(action)) {
                shareUrl = true;
            }
        }
        return shareUrl;
    }

    /**
     * 是否是获取用户信息的接口的url
     *
     * @param path 完整的URL
     * @return boolean
     */
    public static Boolean isAuthUrl(String path) {
        Boolean authUrl = false;
        String scheme = getUrlScheme(path);
        // Same check as isShareUrl, with "auth" as the required second segment.
        String[] strings = getUrlPath(path).split("/");
        if ("dalviza".equals(scheme) && strings.length > 1) {
            String host = strings[0];
            String action = strings[1];
            if ("shysocial".equals(host) && "auth".equals(action)) {
                authUrl = true;
            }
        }
        return authUrl;
    }

    /**
     * 是否是定位的url
     * @param path 完整的URL
     * @return boolean
     */
    public static Boolean isLocationUrl(String path) {
        Boolean locationUrl = false;
        String scheme = getUrlScheme(path);
        String[] strings = getUrlPath(path).split("/");
        if ("dalviza".equals(scheme) && strings.length > 0) {
            String host = strings[0];
            if ("shylocation".equals(host)) {
                locationUrl = true;
            }
        }
        return locationUrl;
    }
}
