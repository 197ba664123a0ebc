/*
 * Logs in to the exchange's web site with direct HTTP requests and returns the text of the user's
 * order data scraped from a market page. queryMyOrders reuses the cookie string stored through
 * SessionUtil. Only when that is empty does it fetch the home page for a CSRF token, post the
 * login form with it, and take the joined Set-Cookie headers. fetchMyOrders then sends only the
 * session and XSRF cookie values with a GET of the market page and pulls out the gon.my_orders
 * assignment. A page that does not contain the user name is treated as logged out.
 */
package com.brilazo.cloundcoin.data;

import android.text.TextUtils;

import com.brilazo.cloundcoin.MyApplication;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YunbiSession {

    private static String fetchCsrfToken() throws IOException {
        String html = NetworkHelper.httpGet("https://yunbi.com/", "");
        return extractCsrfToken(html);
    }

    /**
     * 每次连接Yunbi的WEB服务器时,都要
     * 处理一次csrf-token
     */
    private static String extractCsrfToken(String content) {
        // The tag must have content before name, with exactly this spacing. group() returns the
        // whole match, and the two substring steps keep the text between its first two double
        // quotes, so <meta content="abc" name="csrf-token" /> gives abc. No match returns null.
        String pattern = "<meta content=\"(.*)?\" name=\"csrf-token\" />";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(content);
        String target = null;
        if (m.find( )) {
            // 笨方法提取
            target = m.group();
            target = target.substring(target.indexOf("\"") + 1);
            target = target.substring(0, target.indexOf("\""));
        }

        return target;
    }

    /**
     * Reads cookies in the form joinSetCookies produces, one Set-Cookie line per "\n". Each line
     * is cut at its first ';', if any, and split on '='. Only a pair with exactly two parts counts,
     * and names match case-insensitively, so "XSRF-TOKEN=abc; path=/" gives abc for "XSRF-TOKEN".
     * Empty input returns "", no match returns null, and the first match wins.
     */
    private static String findCookieValue(String cookieName, String allCookiesRaw) {
        if (TextUtils.isEmpty(allCookiesRaw)) {
            return "";
        } else {
            String found = null;
            String[] lines = allCookiesRaw.split("\n");
            for (String line : lines) {
                if (line.length() > 0) {
                    String kv = line.contains(";") ? line.substring(0, line.indexOf(";")) : line;
                    if (kv.contains("=") ) {
                        // Java's split drops trailing empty strings, so a line such as name= gives
                        // one part and is skipped, and a=b=c gives three parts and is skipped too.
                        String[] pair = kv.split("=");
                        if (pair != null && pair.length == 2) {
                            String name = pair[0];
                            String value = pair[1];
                            if (name.equalsIgnoreCase(cookieName)) {
                                found = value;
                                break;
                            }
                        }
                    }
                }
            }
            return found;
        }
    }

    /**
     * Returns the orders text, null when no gon.my_orders assignment is found, "relogin" when the
     * page lacks the user name, or "faild" on an IOException. A cookie obtained by logging in here
     * is used for this call only; this method does not store it.
     */
    public static String queryMyOrders(String userName, String password, String marketCategory) {
        String result;
        try {
            String cookies = SessionUtil.getCookie(MyApplication.getInstance().getApplicationContext());
            if (TextUtils.isEmpty(cookies)) {
                String csrf = fetchCsrfToken();
                cookies = login(csrf, userName, password);
            }
            result = fetchMyOrders(cookies,userName, marketCategory);
        } catch (IOException e) {
            e.printStackTrace();
            result = "faild";
        }
        return result;
    }

    private static String postForm(String path, Map<String, String> params) {
        String BOUNDARY = UUID.randomUUID().toString();
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Redirects are not followed, so the Set-Cookie headers read below come from the login
            // response itself rather than from the page it redirects to.
            conn.setInstanceFollowRedirects(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            StringBuilder dataBuilder = new StringBuilder();
            for (Map.Entry entry : params.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // Keys are written as given, and values are encoded with the one-argument
                // URLEncoder.encode, which uses the platform default charset. A null value, such
                // as a missing CSRF token, throws here, and the catch below turns that into a null
                // result.
                dataBuilder.append(key + "=" + URLEncoder.encode(value) + "&");
            }
            // Removes the trailing '&'. With an empty map there is nothing to remove, so the
            // negative index throws, which also ends in null.
            dataBuilder.delete(dataBuilder.length() - 1, dataBuilder.length());

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            String result = dataBuilder.toString();
            dos.write(result.getBytes());

            dos.close();
            // The status is only printed; whatever its value, the result is the joined cookies, or
            // null when the response set none.
            int code = conn.getResponseCode();
            System.out.println("状态码:" + code);
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            return joinSetCookies(headerFields);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 连接所有的cookies
     */
    private static String joinSetCookies(Map<String, List<String>> headerFields) {
        List<String> cookies = headerFields.get("Set-Cookie");
        String result = null;
        if (cookies != null) {
            StringBuffer sb = new StringBuffer();
            for (String cookie : cookies
                    ) {
                // The "\n" separator is what findCookieValue splits on.
                sb.append(cookie + "\n");
            }
            result = sb.toString();
        }
        return result;
    }

    private static String extractMyOrders(String content) {
        // The greedy .* runs to the last ';' on the line, and the substring steps then keep only
        // the text from the first '=' up to the next ';'. gon.my_orders=[1,2];gon.x=3; gives
        // [1,2]. A ';' inside the value would end it at that point.
        String pattern = "gon.my_orders=(.*)?;";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(content);
        String target = null;
        if (m.find( )) {
            target = m.group();
            target = target.substring(target.indexOf("=") + 1);
            target = target.substring(0, target.indexOf(";"));
        }

        return target;
    }

    private static String login(String csrf, String userName, String password) {

        Map<String,String> params = new HashMap<String,String>();
        params.put("utf8", "✓");
        params.put("authenticity_token", csrf);
        params.put("auth_key", userName);
        params.put("password", password);
        params.put("commit", "登陆");
        String path = "https://yunbi.com/auth/identity/callback";
        return postForm(path, params);
    }
    private static String fetchMyOrders(String cookies, String userName, String marketCategory) throws IOException {
        // Only these two cookie values are sent back. A name that is not found is written into the
        // header as the text null.
        String session = findCookieValue("_peatio_session", cookies);
        String xsrfToken = findCookieValue("XSRF-TOKEN", cookies);
        String marketUrl = String.format("https://yunbi.com/markets/%s", marketCategory);
        String marketCookies = "XSRF-TOKEN" + "=" + xsrfToken + "; _peatio_session=" + session;
        String marketBody = NetworkHelper.httpGet(marketUrl, marketCookies);
        String myOrders = extractMyOrders(marketBody);
        // A page containing the user name counts as logged in. Otherwise the login flag is cleared
        // and "relogin" is returned in place of the orders, even if some were extracted.
        if (marketBody.contains(userName)) {
            System.out.println("Success");
        } else {
            System.out.println("需要重新登陆");
            // 强制退下线并清除登陆信息
            SessionUtil.setLoggedIn(MyApplication.getInstance().getApplicationContext(),false);

            return "relogin";
        }
        return myOrders;
    }
}
